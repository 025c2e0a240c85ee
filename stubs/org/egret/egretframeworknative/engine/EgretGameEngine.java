// Stand-in for the Egret runtime's game engine, a renderer not rebuilt here:
// it logs what reaches it and its view shows one solid colour.
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class EgretGameEngine {
    private static final String TAG = "EgretGameEngine";

    private View view;

    public void game_engine_set_options(HashMap<String, Object> options) {
        for (Map.Entry<String, Object> option : options.entrySet()) {
            Log.d(TAG, "option " + option.getKey() + " = " + option.getValue());
        }
    }

    public void game_engine_init(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.rgb(0x20, 0x60, 0xa0));
        Log.d(TAG, "init");
    }

    public View game_engine_get_view() {
        return view;
    }

    public void game_engine_onPause() {
        Log.d(TAG, "pause");
    }

    public void game_engine_onResume() {
        Log.d(TAG, "resume");
    }

    public void game_engine_onStop() {
        Log.d(TAG, "stop");
    }
}
