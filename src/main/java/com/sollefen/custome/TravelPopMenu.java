package com.sollefen.custome;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * The page picker of the travel screens: a narrow PopMenu of page labels in the travel colours.
 */
public class TravelPopMenu extends PopMenu {

	public TravelPopMenu(Context context) {
		super(context);
		// 90 dp turned into pixels and truncated: at a density of 1.5 this gives 135 px.
		popupWindow.setWidth((int) (90 * context.getResources().getDisplayMetrics().density));
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xE05C4630));
	}
}
