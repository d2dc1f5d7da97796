/*
 * HashMap with typed getters and a put that gathers repeated map values. The getters return a
 * default or an empty string for missing keys. put collects nested MultiValueMap values under one
 * key into a List, so repeated child maps are kept rather than overwritten.
 */
package app.player.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiValueMap extends HashMap implements Serializable {

    /**
     * A key mapped to null is contained, so toString throws instead of returning "".
     */
    public String getString(Object key) {
        if (this.containsKey(key)) {
            return this.get(key).toString();
        } else {
            return "";
        }
    }

    public int getInt(String key, int defaultValue) {
        if (!this.containsKey(key)) return defaultValue;
        Object value = this.get(key);
        // Numbers are narrowed directly. Anything else is parsed from its text, so "12" gives 12,
        // while "abc" throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    public long getLong(String key, long defaultValue) {
        if (!this.containsKey(key)) return defaultValue;
        Object value = this.get(key);
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (!this.containsKey(key)) return defaultValue;
        return Boolean.parseBoolean(this.get(key).toString());
    }

    public MultiValueMap putChaining(Object key, Object value) {
        put(key, value);
        return this;
    }


    @Override
    public synchronized Object put(Object key, Object value) {
        // Example: put("a", m1) stores m1; put("a", m2) stores [m1, m2]; put("a", m3) appends to
        // that same list. Values that are not a MultiValueMap overwrite as usual.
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
                    // A current value that is neither a map nor a list is not carried into the new
                    // list.
                    list = new ArrayList();
                }

                list.add(value);
                return super.put(key, list);
            }
        }

        return super.put(key, value);
    }
}
