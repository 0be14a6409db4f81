/*
 * Every touch is fed to a GestureDetector before the Gallery's own handling, so taps are
 * recognised alongside normal paging. While the selected MyImageView has scaleX above 1, scroll
 * gestures pan that image and flings are refused, so paging stops until the image is zoomed back.
 */
package com.sollefen.custome;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Gallery;

/**
 * Full-screen gallery of MyImageViewer: a single tap fades out and hides the viewer's layer, a
 * double tap zooms the current image in or back, and a zoomed image is panned instead of paging.
 */
public class MyGallery extends Gallery {

	private View alphaLayer;
	private OnAnimationEnd onAnimationEnd;
	/**
	 * A single tap fades out the alpha layer, and a double tap toggles the zoom about the touch
	 * point.
	 */
	private final GestureDetector tapDetector;

	public MyGallery(Context context) {
		super(context);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				hideLayer();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Only a selected child that is a MyImageView can zoom; a double tap on anything
				// else is consumed without effect.
				MyImageView image = zoomable();
				if (image != null) {
					float rate = image.getScaleRate();
					// zoomTo divides by getScaleRate, so passing rate gives factor 1 and rate*2
					// gives factor 2. Example: with rate 0.5, the target is 1.0 and the view
					// scales to 2×.
					image.zoomTo(image.getScaleX() > 1 ? rate : rate * 2, e.getRawX(), e.getRawY(), 300);
				}
				return true;
			}
		});
	}

	public void setAlphaLayer(View alphaLayer) {
		this.alphaLayer = alphaLayer;
	}

	public void setOnAnimationEnd(OnAnimationEnd onAnimationEnd) {
		this.onAnimationEnd = onAnimationEnd;
	}

	private MyImageView zoomable() {
		View view = getSelectedView();
		return view instanceof MyImageView ? (MyImageView) view : null;
	}

	private boolean zoomed() {
		MyImageView image = zoomable();
		// The zoom state is read from the view's scaleX, not stored here, so it also counts a zoom
		// animation that is still running.
		return image != null && image.getScaleX() > 1;
	}

	private void hideLayer() {
		if (alphaLayer == null) {
			return;
		}
		AlphaAnimation fade = new AlphaAnimation(1, 0);
		fade.setDuration(300);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Without fillAfter the view would snap back to opaque when the animation ends, so
				// it is set GONE and made non-clickable to stop it taking touches.
				alphaLayer.setVisibility(View.GONE);
				alphaLayer.setClickable(false);
				if (onAnimationEnd != null) {
					onAnimationEnd.OnAnimationEnd();
				}
			}
		});
		alphaLayer.startAnimation(fade);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's return value is ignored; the Gallery handles every event too.
		tapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (zoomed()) {
			MyImageView image = zoomable();
			// Gallery's distances are previous position minus current, so subtracting them moves
			// the image with the finger; zoomTo resets the translation to 0.
			image.setTranslationX(image.getTranslationX() - distanceX);
			image.setTranslationY(image.getTranslationY() - distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// While zoomed, the fling returns false without reaching Gallery, so it does not page to
		// the next image.
		return !zoomed() && super.onFling(e1, e2, velocityX, velocityY);
	}

	public interface OnAnimationEnd {
		void OnAnimationEnd();
	}
}
