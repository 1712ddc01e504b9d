package com.calvotor.f2fextension.utils;

/**
 * A function handed to Android_Utils.runOnUiThread with its parameters.
 */
public interface F2F_Func<P, R> {
    R call(P param);
}
