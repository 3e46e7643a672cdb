/*
 * Stand-in for the iFlytek voice wake-up helper, which no package registry serves. It keeps only
 * whether the engine is set up and receiving; it has no engine and no microphone, so it hears
 * nothing and never calls the listener.
 */
package com.ifly.engine;

public class IflyWmHelper {

    /** Receives the wake-up engine's results. */
    public interface IflyWmListener {
        void onShowResult(int wordId);

        void onShowLogResult(String result);

        void onShowError(String error);
    }

    private boolean initialized;
    private boolean receiving;

    public IflyWmHelper(IflyWmListener listener) {
    }

    public void initWm() {
        initialized = true;
    }

    public void startWmReceive() {
        receiving = initialized;
    }

    public void stopWmReceive() {
        receiving = false;
    }

    public void uninitWm() {
        initialized = false;
        receiving = false;
    }
}
