package com.sollefen.custome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sollefen.common.BMapApiDemoApp;

/**
 * A page of MyImageViewer: an image shown fitted to the screen that can be zoomed about a point.
 */
public class MyImageView extends ImageView {

	private final int imageWidth;
	private final int imageHeight;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public Bitmap getImageBitmap() {
		Drawable drawable = getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	// Image pixels to screen pixels when the whole image fits the screen.
	public float getScaleRate() {
		// A 1080×1920 screen and a 2160×1920 image give min(0.5, 1) = 0.5.
		return Math.min((float) BMapApiDemoApp.displayMetrics.widthPixels / imageWidth,
				(float) BMapApiDemoApp.displayMetrics.heightPixels / imageHeight);
	}

	// Animates to the given image scale about a screen point; getScaleRate() restores the fit.
	public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Pivot is in view coordinates, so the screen point is offset by the view's position on
		// screen.
		setPivotX(centerX - location[0]);
		setPivotY(centerY - location[1]);
		// View scale is relative to the fitted image: scale equal to getScaleRate() gives factor
		// 1, twice it gives 2.
		float factor = scale / getScaleRate();
		// Translation goes back to 0, which undoes any pan made by MyGallery.
		animate().scaleX(factor).scaleY(factor).translationX(0).translationY(0).setDuration((long) durationMs);
	}
}
