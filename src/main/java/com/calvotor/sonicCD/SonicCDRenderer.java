package com.calvotor.sonicCD;

import android.opengl.GLSurfaceView;

import com.christianwhitehead.rsdk.RetroEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the game on the GL thread: the surface's creation starts the engine, and each frame
 * polls the external controller and runs one engine frame.
 */
class SonicCDRenderer implements GLSurfaceView.Renderer {
    private final SonicCDActivity mActivity;
    private boolean mEngineStarted = false;

    public SonicCDRenderer(SonicCDActivity activity) {
        mActivity = activity;
    }

    /** Starts the engine once; later calls do nothing. */
    public void InitRetroEngine() {
        if (mEngineStarted) {
            return;
        }
        mEngineStarted = true;
        RetroEngine.initEngine();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        InitRetroEngine();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mActivity.ReadPowerAController();
        RetroEngine.runFrame();
    }
}
