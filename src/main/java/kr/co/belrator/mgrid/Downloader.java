/*
 * Loads the native "mgrid" library and exposes its download engine through synchronized native
 * calls on one shared instance per key. getInstance creates each instance lazily and keeps it in a
 * static map, but only when the library loaded, so a failed load is retried on the next call.
 * Because every native method is synchronized on the instance, calls from different threads on the
 * same Downloader run one at a time. StartCode and StateCode turn the engine's integer results
 * back into named constants.
 */
package kr.co.belrator.mgrid;

import java.util.HashMap;
import java.util.Map;

public class Downloader {
    /**
     * Set true only after System.loadLibrary returns without an UnsatisfiedLinkError.
     */
    public boolean isAvailable = false;

    public Downloader(){
        try{
            System.loadLibrary("mgrid");
            isAvailable = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
    public static Map<String,Downloader> downloaders = null;
    /**
     * Returns null, and stores nothing, when the library cannot load. The method is synchronized
     * on the class, so two threads asking for a new key cannot both create an entry.
     */
    public static synchronized Downloader getInstance(String key){
        if(downloaders == null)
            downloaders = new HashMap<>();
        if(!downloaders.containsKey(key)){
            Downloader downloader = new Downloader();
            if(!downloader.isAvailable)
                return null;
            downloaders.put(key, downloader);
        }

        return downloaders.get(key);

    }

    public synchronized native String getDownInfo();
    public synchronized native String startDownload(int nVersion,String json);
    public synchronized native int pauseDownload();
    public synchronized native int resumeDownload();
    public synchronized native int stopDownload();
    /**
     * Returns the bytes the engine holds from the given offset onward.
     */
    public synchronized native byte[] readBlock(long startPosition);

    public enum StartCode{
        UnKnown(-999),
        Ok(0),
        ErrAlreadyFileExist(-1),
        ErrParameter(-2),
        ErrWrite(-3),
        ErrSpaceLack(-4),
        ErrDirectoryError(-5),
        ErrWorking(-6);

        public int value;
        StartCode(int _value){
            value = _value;
        }

        /**
         * Linear search over the constants; a number with no match, such as 7, gives UnKnown
         * rather than null.
         */
        public static StartCode valueOfNum(int num) {
            for (StartCode code : values()) {
                if (code.value() == num) return code;
            }
            return UnKnown;
        }

        public boolean equals(StartCode other){
            return  value() == other.value();
        }

        public int value(){
            return value;
        }
    }

    public enum StateCode{
        UnKnown(-999),
        Ready(0),
        Connectiong(1),
        Sending(2),
        Complete(3),
        Abort(4),
        Error(5),
        ErrorNetwork(6);

        public int value;
        StateCode(int _value){
            value = _value;
        }

        /**
         * Same lookup as StartCode.valueOfNum; for example, 4 gives Abort and 42 gives UnKnown.
         */
        public static StateCode valueOfNum(int num) {
            for (StateCode code : values()) {
                if (code.value() == num) return code;
            }
            return UnKnown;
        }

        public boolean equals(StartCode other){
            return  value() == other.value();
        }

        public int value(){
            return value;
        }
    }
}
