/*
 * Gives a GridView the same busy-while-scrolling listener that ListViewUtils builds for lists.
 */
package com.sollefen.common;

import android.widget.GridView;

import com.sollefen.custome.MyAdapter;

public class GridViewUtils {
	public static void setScrollListener(GridView gv, MyAdapter<?> adapter) {
		gv.setOnScrollListener(ListViewUtils.busyListener(adapter));
	}
}
