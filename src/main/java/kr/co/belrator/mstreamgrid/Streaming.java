/*
 * Java side of the native mstreamgrid library: getInstance keeps one Streaming per host in a
 * lazily created static map, and each instance's native methods start, pause, resume, stop and
 * query a stream or call convertVTT. StartCode and StateCode map the library's integer codes to
 * enum constants.
 */
package kr.co.belrator.mstreamgrid;

import java.util.HashMap;
import java.util.Map;

public class Streaming {

    private static Map<String, Streaming> streamings = null;
    private boolean isAvailable = false;

    public enum StartCode {
        UnKnown(-999),
        Ok(0),
        ErrAlreadyFileExist(-1),
        ErrParameter(-2),
        ErrWrite(-3),
        ErrSpaceLack(-4),
        ErrDirectoryError(-5),
        ErrWorking(-6);


        public int value;

        private StartCode(int v) {
            this.value = v;
        }

        public int value() {
            return this.value;
        }

        /**
         * Linear scan over the eight constants: -4 gives ErrSpaceLack, and a value with no match,
         * such as 7, gives UnKnown.
         */
        public static StartCode valueOfNum(int num) {
            StartCode[] codes = StartCode.values();

            for (int i = 0; i < 8; i++) {
                if (codes[i].value() == num) return codes[i];
            }
            return UnKnown;
        }

        public boolean equals(StartCode code) {
            if (this.value() == code.value()) return true;

            return false;
        }
    }

    public enum StateCode {
        UnKnown(-999),
        Ready(0),
        Connectiong(1),
        Sending(2),
        Complete(3),
        Abort(4),
        Error(5),
        ErrorNetwork(6);
        public int value;

        private StateCode(int v) {
            this.value = v;
        }

        public int value() {
            return this.value;
        }

        public static StateCode valueOfNum(int num) {
            StateCode[] codes = StateCode.values();

            for (int i = 0; i < 8; i++) {
                if (codes[i].value() == num) return codes[i];
            }
            return UnKnown;
        }

        /**
         * Compares numeric values only, so StateCode.Ready.equals(StartCode.Ok) is true because
         * both are 0.
         */
        public boolean equals(StartCode code) {
            if (this.value() == code.value()) return true;

            return false;
        }

    }

    /**
     * A failed load exits the process, so once the constructor returns normally isAvailable is
     * already true.
     */
    public Streaming() {
        try {
            System.loadLibrary("mstreamgrid");
            isAvailable = true;
        } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                System.exit(1);
            } catch (Exception e) {
                System.exit(1);
            }
    }

    /**
     * Synchronized on the class, so two threads cannot both create the map or both add an entry
     * for the same host.
     */
    public static synchronized Streaming getInstance(String host) {

        if (streamings == null) {
            streamings = new HashMap<String, Streaming>();
        }

        if (streamings.containsKey(host) == false) {
            Streaming streaming = new Streaming();
            if (streaming.isAvailable == false) return null;
            streamings.put(host, streaming);
        }

        return streamings.get(host);
    }

    /**
     * Synchronized per instance: native calls on one host's object run one at a time, while other
     * hosts' objects proceed independently.
     */
    public synchronized native String startStreaming(int nVersion, String info);

    public synchronized native int pauseStreaming();

    public synchronized native int resumeStreaming();

    public synchronized native int stopStreaming();

    public synchronized native String getStreamingInfo();

    public synchronized native int convertVTT(String path, String targetname);

}
