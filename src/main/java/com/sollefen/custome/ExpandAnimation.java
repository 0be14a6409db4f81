/*
 * Animates a LinearLayout child open or shut by moving its bottom margin between minus its height
 * and zero, collapsing a previously opened view at the same time. The constructor fixes start and
 * end margins and visibility flags. applyTransformation interpolates the margins on each frame
 * and, on reaching the end, applies final visibility and margins once. Passing the same view twice
 * collapses it, and a null previous view just expands the current one.
 */
package com.sollefen.custome;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {
	private View mCurrentOpening;
	private View mPreviousOpened;
	private int previousMarginStart, previousMarginEnd;
	private int currentMarginStart, currentMarginEnd;
	private boolean currentVisibleAfter = false;
	private boolean previousVisibleAfter = false;
	private LinearLayout.LayoutParams currentOpeningViewLayoutParams;
	private LinearLayout.LayoutParams previousOpenedViewLayoutParams;
	/**
	 * Guards the end-state block so repeated calls at time 1.0 apply it only once.
	 */
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View previousOpened, View currentOpening, int duration) {
		this.setDuration(duration);
		mCurrentOpening = currentOpening;

		// Both views need LinearLayout.LayoutParams whose height is a pixel size, since that
		// height is the distance the margin moves.
		currentOpeningViewLayoutParams = (LinearLayout.LayoutParams) currentOpening.getLayoutParams();
		if (previousOpened != null) {
			mPreviousOpened = previousOpened;
			previousOpenedViewLayoutParams = (LinearLayout.LayoutParams) previousOpened.getLayoutParams();
		}
		if (previousOpened == currentOpening) {
			previousVisibleAfter = false;
			currentVisibleAfter = false;
			previousMarginStart = 0;
			previousMarginEnd = -previousOpenedViewLayoutParams.height;
			previousOpened.setVisibility(View.VISIBLE);
		} else {
			if (previousOpened != null) {
				previousVisibleAfter = false;
				previousMarginStart = 0;
				previousMarginEnd = -previousOpenedViewLayoutParams.height;
				previousOpened.setVisibility(View.VISIBLE);
			}
			previousVisibleAfter = false;
			currentVisibleAfter = true;
			currentMarginStart = -currentOpeningViewLayoutParams.height;
			currentMarginEnd = 0;
			// Pulling the current view up by its full height before making it visible means it
			// starts hidden and grows downward.
			currentOpeningViewLayoutParams.bottomMargin = -currentOpeningViewLayoutParams.height;
			currentOpening.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The margins are blended linearly: with height 200 at time 0.25, the opening view sits at
		// -200 + 50 = -150 and the closing one at 0 - 50 = -50.
		if (interpolatedTime < 1.0f) {
			if (mPreviousOpened == mCurrentOpening) {
				previousOpenedViewLayoutParams.bottomMargin = previousMarginStart
						+ (int) ((previousMarginEnd - previousMarginStart) * interpolatedTime);
				mPreviousOpened.requestLayout();
			} else {
				if (mPreviousOpened != null) {
					previousOpenedViewLayoutParams.bottomMargin = previousMarginStart
							+ (int) ((previousMarginEnd - previousMarginStart) * interpolatedTime);
					mPreviousOpened.requestLayout();
				}
				currentOpeningViewLayoutParams.bottomMargin = currentMarginStart
						+ (int) ((currentMarginEnd - currentMarginStart) * interpolatedTime);
				mCurrentOpening.requestLayout();
			}
		} else if (!mWasEndedAlready) {
			// An expanded view ends VISIBLE with margin 0; a collapsed one ends GONE with its
			// margin kept at minus its height.
			if (currentVisibleAfter) {
				mCurrentOpening.setVisibility(View.VISIBLE);
				currentOpeningViewLayoutParams.bottomMargin = 0;
				mCurrentOpening.requestLayout();
			} else {
				mCurrentOpening.requestLayout();
				mCurrentOpening.setVisibility(View.GONE);
				currentOpeningViewLayoutParams.bottomMargin = -currentOpeningViewLayoutParams.height;
			}
			if (mPreviousOpened != null && previousVisibleAfter) {
				mPreviousOpened.setVisibility(View.VISIBLE);
				previousOpenedViewLayoutParams.bottomMargin = 0;
				mPreviousOpened.requestLayout();
			} else if (mPreviousOpened != null) {
				mPreviousOpened.setVisibility(View.GONE);
				previousOpenedViewLayoutParams.bottomMargin = -previousOpenedViewLayoutParams.height;
				mPreviousOpened.requestLayout();
			}
			mWasEndedAlready = true;
		}
	}
}
