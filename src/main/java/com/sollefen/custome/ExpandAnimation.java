package com.sollefen.custome;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Animates views inside a LinearLayout by sliding their bottomMargin between -height and 0. The
 * current view opens while the previously opened view collapses.
 */
public class ExpandAnimation extends Animation {
	private View mCurrentOpening;
	private View mPreviewOpened;
	private int previewMarginStart, previewMarginEnd;
	private int currentMarginStart, currentMarginEnd;
	private boolean currentVisibleAfter = false;
	private boolean previewVisibleAfter = false;
	private LinearLayout.LayoutParams currentOpeningViewLayoutParams;
	private LinearLayout.LayoutParams previewOpenedViewLayoutParams;
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View previewOpened, View currentOpening, int duration) {
		this.setDuration(duration);
		mCurrentOpening = currentOpening;

		// Views must have LinearLayout.LayoutParams and a fixed height; with a wrap or match
		// height the margins come from a negative constant.
		currentOpeningViewLayoutParams = (LinearLayout.LayoutParams) currentOpening.getLayoutParams();
		if (previewOpened != null) {
			mPreviewOpened = previewOpened;
			previewOpenedViewLayoutParams = (LinearLayout.LayoutParams) previewOpened.getLayoutParams();
		}
		// Passing the same view twice means toggle closed: it collapses from margin 0 to -height
		// and ends GONE. This assumes it is non-null.
		if (previewOpened == currentOpening) {
			previewVisibleAfter = false;
			currentVisibleAfter = false;
			previewMarginStart = 0;
			previewMarginEnd = -previewOpenedViewLayoutParams.height;
			previewOpened.setVisibility(View.VISIBLE);
		} else {
			if (previewOpened != null) {
				previewVisibleAfter = false;
				previewMarginStart = 0;
				previewMarginEnd = -previewOpenedViewLayoutParams.height;
				previewOpened.setVisibility(View.VISIBLE);
			}
			previewVisibleAfter = false;
			currentVisibleAfter = true;
			currentMarginStart = -currentOpeningViewLayoutParams.height;
			currentMarginEnd = 0;
			// The view starts fully hidden, at -height, before being made visible, so the first
			// frame shows no jump.
			currentOpeningViewLayoutParams.bottomMargin = -currentOpeningViewLayoutParams.height;
			currentOpening.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Intermediate frames interpolate linearly, e.g. with height 200 at t=0.5 the opening view
		// is at margin -100.
		if (interpolatedTime < 1.0f) {
			if (mPreviewOpened == mCurrentOpening) {
				previewOpenedViewLayoutParams.bottomMargin = previewMarginStart
						+ (int) ((previewMarginEnd - previewMarginStart) * interpolatedTime);
				mPreviewOpened.requestLayout();
			} else {
				if (mPreviewOpened != null) {
					previewOpenedViewLayoutParams.bottomMargin = previewMarginStart
							+ (int) ((previewMarginEnd - previewMarginStart) * interpolatedTime);
					mPreviewOpened.requestLayout();
				}
				currentOpeningViewLayoutParams.bottomMargin = currentMarginStart
						+ (int) ((currentMarginEnd - currentMarginStart) * interpolatedTime);
				mCurrentOpening.requestLayout();
			}
		} else if (!mWasEndedAlready) {
			if (currentVisibleAfter) {
				mCurrentOpening.setVisibility(View.VISIBLE);
				currentOpeningViewLayoutParams.bottomMargin = 0;
				mCurrentOpening.requestLayout();
			} else {
				mCurrentOpening.requestLayout();
				mCurrentOpening.setVisibility(View.GONE);
				currentOpeningViewLayoutParams.bottomMargin = -currentOpeningViewLayoutParams.height;
			}
			if (mPreviewOpened != null && previewVisibleAfter) {
				mPreviewOpened.setVisibility(View.VISIBLE);
				previewOpenedViewLayoutParams.bottomMargin = 0;
				mPreviewOpened.requestLayout();
			} else if (mPreviewOpened != null) {
				mPreviewOpened.setVisibility(View.GONE);
				previewOpenedViewLayoutParams.bottomMargin = -previewOpenedViewLayoutParams.height;
				mPreviewOpened.requestLayout();
			}
			mWasEndedAlready = true;
		}
	}
}
