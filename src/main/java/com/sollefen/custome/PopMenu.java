/*
 * Hosts a ListView in a focusable PopupWindow 140 dp wide. An inline adapter shows each item as a
 * centred TextView with the Tag name, or String.valueOf for any other item. Items are replaced
 * wholesale, and showAsDropDown re-notifies the adapter before showing, so changed showing flags
 * are drawn.
 */
package com.sollefen.custome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollefen.greentea.model.Tag;
import com.sollefen.greentea.vanke.R;

import java.util.Arrays;
import java.util.List;

/**
 * Drop-down list of labels under a title-bar view; the click position is the index in the items
 * given, and a Tag whose isShowing() is true is highlighted. A touch outside dismisses it.
 */
public class PopMenu {

	protected PopupWindow popupWindow;
	protected ListView listView;
	/**
	 * Starts as an empty list, so the adapter reports 0 rows before any addItems call.
	 */
	private List<?> items = Arrays.asList();
	/**
	 * Converts dp to pixels; e.g. density 2 gives 24 px row padding and a 280 px window.
	 */
	private final float density;

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter only ever creates TextViews, so the cast holds for any recycled row it
			// gets back.
			TextView text = (TextView) convertView;
			if (text == null) {
				text = new TextView(parent.getContext());
				text.setGravity(Gravity.CENTER);
				text.setTextSize(16);
				int padding = (int) (12 * density);
				text.setPadding(padding, padding, padding, padding);
			}
			Object item = items.get(position);
			// A showing Tag is drawn in R.color.index_color; every other row is white.
			boolean showing = item instanceof Tag && ((Tag) item).isShowing();
			text.setText(item instanceof Tag ? ((Tag) item).getName() : String.valueOf(item));
			text.setTextColor(showing ? parent.getResources().getColor(R.color.index_color) : Color.WHITE);
			return text;
		}
	};

	public PopMenu(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		listView = new ListView(context);
		listView.setAdapter(adapter);
		// The last argument makes the window focusable, so it takes key and touch input while
		// open.
		popupWindow = new PopupWindow(listView, (int) (140 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow dismisses on outside touches only when a background drawable is set, which
		// is why this is set together with setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xE0333333));
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] items) {
		// Arrays.asList is a fixed-size view backed by the caller's array, so later changes to
		// array elements show on the next redraw.
		this.items = Arrays.asList(items);
		adapter.notifyDataSetChanged();
	}

	// Keeps the caller's list, so later changes of its tags' showing flags are drawn.
	public void addItems(List<Tag> tags) {
		this.items = tags;
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	// Centred below the anchor.
	public void showAsDropDown(View anchor) {
		adapter.notifyDataSetChanged();
		// The x offset centres the popup under the anchor, e.g. anchor 360 px and popup 280 px
		// give 40 px. A narrower anchor gives a negative offset, shifting the popup left.
		popupWindow.showAsDropDown(anchor, (anchor.getWidth() - popupWindow.getWidth()) / 2, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
