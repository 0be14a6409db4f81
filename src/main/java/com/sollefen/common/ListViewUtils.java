/*
 * Attaches a scroll listener that marks a MyAdapter busy while its list or grid scrolls. When
 * scrolling stops, the listener clears the flag and redraws. GridViewUtils reuses busyListener.
 */
package com.sollefen.common;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sollefen.custome.MyAdapter;

public class ListViewUtils {
	public static void setScrollListener(ListView lv, MyAdapter<?> adapter) {
		lv.setOnScrollListener(busyListener(adapter));
	}

	// 滚动时 adapter 为忙（只用缓存图片），停下后刷新；adapter 为空时用列表当时的 adapter
	static AbsListView.OnScrollListener busyListener(final MyAdapter<?> adapter) {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With no adapter given, the adapter is looked up at each state change, so one set
				// later is still found. A HeaderViewListAdapter is unwrapped, and any other
				// non-MyAdapter is ignored.
				MyAdapter<?> a = adapter;
				if (a == null) {
					Adapter current = view.getAdapter();
					if (current instanceof HeaderViewListAdapter) {
						current = ((HeaderViewListAdapter) current).getWrappedAdapter();
					}
					if (!(current instanceof MyAdapter)) {
						return;
					}
					a = (MyAdapter<?>) current;
				}
				if (scrollState == SCROLL_STATE_IDLE) {
					a.setBusy(false);
					// Rows built during the scroll got busy=true from MyAdapter.getView; notifying
					// rebuilds them with busy=false.
					a.notifyDataSetChanged();
				} else {
					a.setBusy(true);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}
}
