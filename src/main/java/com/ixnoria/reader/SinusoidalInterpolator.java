/*
 * Maps animation progress onto a sine S-curve: input 0 gives 0, 0.5 gives 0.5, and 1 gives 1.
 */
package com.ixnoria.reader;

import android.view.animation.Interpolator;

class SinusoidalInterpolator implements Interpolator {
	
	@Override
	public float getInterpolation(float input) {
		return (float) (0.5 + 0.5 * Math.sin(Math.PI * input - Math.PI / 2));
	}

}
