// Stand-in for the game engine's Java binding (com.christianwhitehead.rsdk.RetroEngine). The
// native engine is not here and is not rebuilt: this keeps what the game gives it, so that a run
// can read it, and counts the frames it is asked to run.
package com.christianwhitehead.rsdk;

import java.util.HashMap;
import java.util.Map;

public class RetroEngine {
    public static RetroEngineOnline onlineModule = null;
    public static boolean audioCreated = false;

    public static boolean running = false;
    public static boolean audioQueueRunning = false;
    public static int frameCount = 0;
    public static int gameLanguage = -1;
    public static int gameDeviceType = -1;
    public static int bitDepth = -1;
    public static int gameMode = -1;
    public static int gameMessage = -1;
    public static int onlineCapabilities = 0;
    public static int refreshRateRatio = -1;
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    public static String versionNumber = null;
    public static String saveFileName = null;
    public static String apkDirectory = null;
    public static long apkOffset = -1;
    public static long apkLength = -1;
    public static RetroEngineOnline boundOnline = null;
    public static final Map<Integer, Integer> keyData = new HashMap<>();
    public static final Map<Integer, Integer> globalVariables = new HashMap<>();
    /** Touches by pointer id, each {x, y}. */
    public static final Map<Integer, float[]> touches = new HashMap<>();

    /** Starts the engine: it loads its data and creates its audio. */
    public static void initEngine() {
        // Here starting only sets these three flags. No data is loaded and no audio is made, and
        // nothing checks whether the engine is already running.
        running = true;
        audioCreated = true;
        audioQueueRunning = true;
    }

    /** Runs one engine frame. */
    public static void runFrame() {
        // A frame here only adds one to frameCount, and only between initEngine and shutdown.
        // Nothing is drawn, the stored keyData and touches are never read, and no audio is
        // produced.
        if (running) {
            frameCount++;
        }
    }

    public static void shutdown() {
        running = false;
        audioQueueRunning = false;
    }

    public static void stopAudioBufferQueue() {
        audioQueueRunning = false;
    }

    public static void startAudioBufferQueue() {
        audioQueueRunning = true;
    }

    public static void setKeyData(int key, int value) {
        keyData.put(key, value);
    }

    public static int getGlobalVariable(int index) {
        Integer value = globalVariables.get(index);
        return value == null ? 0 : value;
    }

    public static void setGlobalVariable(int index, int value) {
        globalVariables.put(index, value);
    }

    public static void setGameLanguage(int language) {
        gameLanguage = language;
    }

    public static int getOnlineCapabilities() {
        return onlineCapabilities;
    }

    public static void setOnlineCapabilities(int capabilities) {
        onlineCapabilities = capabilities;
    }

    public static void setSaveFileName(String name) {
        saveFileName = name;
    }

    public static void setAPKDirectory(String path, long offset, long length) {
        apkDirectory = path;
        apkOffset = offset;
        apkLength = length;
    }

    public static void setVersionNumber(String version) {
        versionNumber = version;
    }

    public static void addTouch(float x, float y, int id) {
        touches.put(id, new float[] { x, y });
    }

    public static void setTouch(float x, float y, int id) {
        touches.put(id, new float[] { x, y });
    }

    public static void removeTouch(int id) {
        touches.remove(id);
    }

    public static void clearTouchData() {
        touches.clear();
    }

    public static void setScreenDimensions(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void setRefreshRateRatio(int ratio) {
        refreshRateRatio = ratio;
    }

    public static void setGameMode(int mode) {
        gameMode = mode;
    }

    public static void setGameMessage(int message) {
        gameMessage = message;
    }

    public static void setGameDeviceType(int type) {
        gameDeviceType = type;
    }

    public static void setBitDepth(int depth) {
        bitDepth = depth;
    }

    public static void bindJavaObject2JNI(RetroEngineOnline online) {
        boundOnline = online;
    }

    /** Puts the stand-in back as a new process has it (runs share one JVM). */
    public static void reset() {
        onlineModule = null;
        audioCreated = false;
        running = false;
        audioQueueRunning = false;
        frameCount = 0;
        gameLanguage = gameDeviceType = bitDepth = gameMode = gameMessage = refreshRateRatio = -1;
        screenWidth = screenHeight = -1;
        onlineCapabilities = 0;
        versionNumber = saveFileName = apkDirectory = null;
        apkOffset = apkLength = -1;
        boundOnline = null;
        keyData.clear();
        globalVariables.clear();
        touches.clear();
        RetroEngineOnline.vsState = 0;
    }
}
