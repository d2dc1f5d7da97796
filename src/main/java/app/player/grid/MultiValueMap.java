package app.player.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A HashMap that keeps repeated nested maps under one key instead of replacing them.
 */
public class MultiValueMap extends HashMap implements Serializable {

    public String getString(String key) {
        if (this.containsKey(key)) {
            return this.get(key).toString();
        } else {
            return "";
        }
    }


    /**
     * A MultiValueMap stored over an existing MultiValueMap turns the slot into a List of both.
     * Over an existing List it is appended in place. Any other value simply replaces the old one.
     */
    @Override
    public synchronized Object put(Object key, Object value) {
        if (value == null) {
            value = null;
        }

        if (value instanceof MultiValueMap) {
            Object currentValue = this.get(key);

            if (currentValue != null) {
                List list;
                if (currentValue instanceof MultiValueMap) {
                    list = new ArrayList();
                    list.add(currentValue);
                } else if (currentValue instanceof List) {
                    list = (List) currentValue;

                } else {
                    list = new ArrayList();
                }

                list.add(value);
                return super.put(key, list);
            }
        }

        return super.put(key, value);
    }
}
