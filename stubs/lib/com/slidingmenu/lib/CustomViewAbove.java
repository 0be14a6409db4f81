// Replacement of the SlidingMenu library (own code, only what the app calls): the content frame above the menus.
package com.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class CustomViewAbove extends FrameLayout {

	public CustomViewAbove(Context context) {
		super(context);
	}

	/** Told the content's horizontal offset in px on every change: positive while the right menu shows. */
	public interface SlidingListener {
		void onSlidingListener(float value);
	}
}
