// Stand-in for the Egret runtime's bridge to the game's JavaScript, which does not run here:
// callFromJS stands for the game's side, and what Java sends to the game is logged.
package org.egret.java.externalinterface;

import android.util.Log;

import java.util.HashMap;

public class ExternalInterface {
    private static final String TAG = "ExternalInterface";

    private final HashMap<String, IExternalInterface> callbacks = new HashMap<String, IExternalInterface>();

    private boolean running;

    public void run() {
        running = true;
        Log.d(TAG, "run");
    }

    public void addCallback(String name, IExternalInterface callback) {
        callbacks.put(name, callback);
        Log.d(TAG, "addCallback " + name);
    }

    public void call(String name, String value) {
        Log.d(TAG, "call " + name + " " + value);
    }

    /** The game's JavaScript sends message under name. */
    public void callFromJS(String name, String message) {
        IExternalInterface callback = callbacks.get(name);
        if (running && callback != null) {
            callback.call(message);
        }
    }
}
