// Stand-in for the external game controller's library (com.bda.controller.Controller), which is
// not served by any registry. No device is here: a new controller is not connected, its keys are
// up (1; 0 means pressed) and its axes are at 0. A run plays the device with setState, setKeyCode
// and setAxisValue.
package com.bda.controller;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Controller {
    public static final int STATE_CONNECTION = 1;
    public static final int ACTION_DISCONNECTED = 0;
    public static final int ACTION_CONNECTED = 1;
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;

    private final Map<Integer, Integer> mStates = new HashMap<>();
    private final Map<Integer, Integer> mKeyCodes = new HashMap<>();
    private final Map<Integer, Float> mAxes = new HashMap<>();

    private Controller(Context context) {
    }

    public static Controller getInstance(Context context) {
        return new Controller(context);
    }

    public boolean init() {
        return true;
    }

    public void exit() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public int getState(int state) {
        Integer value = mStates.get(state);
        return value == null ? ACTION_DISCONNECTED : value;
    }

    public float getAxisValue(int axis) {
        Float value = mAxes.get(axis);
        return value == null ? 0f : value;
    }

    public int getKeyCode(int keyCode) {
        Integer value = mKeyCodes.get(keyCode);
        return value == null ? ACTION_UP : value;
    }

    /** Device side: connects (STATE_CONNECTION, ACTION_CONNECTED) or sets another state. */
    public void setState(int state, int value) {
        mStates.put(state, value);
    }

    /** Device side: ACTION_DOWN presses the key, ACTION_UP releases it. */
    public void setKeyCode(int keyCode, int action) {
        mKeyCodes.put(keyCode, action);
    }

    /** Device side: moves an axis, -1 to 1. */
    public void setAxisValue(int axis, float value) {
        mAxes.put(axis, value);
    }
}
