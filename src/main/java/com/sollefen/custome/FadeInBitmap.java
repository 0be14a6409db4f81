package com.sollefen.custome;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sollefen.common.BMapApiDemoApp;

/**
 * A cached bitmap with its own one-shot entry animation; ImageLoader plays it the first time the
 * bitmap is shown and then drops it.
 */
public class FadeInBitmap {

	private Bitmap bitmap;
	private Animation anim;

	public FadeInBitmap(Bitmap bitmap, int animResId) {
		this.bitmap = bitmap;
		// Uses the application context, so BMapApiDemoApp.app must be set before any FadeInBitmap
		// is made.
		this.anim = AnimationUtils.loadAnimation(BMapApiDemoApp.app, animResId);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Animation getAnim() {
		return anim;
	}

	/**
	 * Null leaves only the bitmap, with no animation to play.
	 */
	public void setAnim(Animation anim) {
		this.anim = anim;
	}
}
