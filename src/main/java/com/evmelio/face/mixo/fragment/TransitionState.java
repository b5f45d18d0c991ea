package com.evmelio.face.mixo.fragment;

import android.graphics.Matrix;

/**
 * Object that may be used to store generic transition animation 'state' data.
 */
public class TransitionState {

    /**
     * Matrix defining the start position for animating a new image into view.
     */
    public Matrix matrix = new Matrix();

    /**
     * The time at which the animation started, zero by default.
     */
    public long startTime = 0;

    /**
     * The duration to animate the transition state.
     */
    public long durationMs = 400;

    /**
     * Reset the state of the transition to its defaults.
     */
    public void reset() {
        // These values must match the field initializers, so a reset object behaves like a new
        // one: identity matrix, zero start and 400 ms.
        matrix.reset();
        startTime = 0;
        durationMs = 400;
    }
}
