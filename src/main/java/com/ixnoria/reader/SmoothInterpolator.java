/*
 * Remaps animation progress t from 0..1 through the quintic ease-out curve (t-1)^5+1, so 0.5
 * becomes 0.96875.
 */
package com.ixnoria.reader;

import android.view.animation.Interpolator;

class SmoothInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1;
    }
}
