package com.sollefen.custome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list the caller owns (kept by reference); rows come from the listener, which is
 * told whether the list is scrolling (busy) so images load from cache only.
 */
public class MyAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected Context context;
	private OnGetItemViewListener<T> onGetItemViewListener;
	private boolean busy = false;
	public ImageLoader imageLoader;

	public MyAdapter(List<T> list, Context context, OnGetItemViewListener<T> onGetItemViewListener) {
		this.list = list;
		this.context = context;
		this.onGetItemViewListener = onGetItemViewListener;
		imageLoader = new ImageLoader(context, this);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	// Callers use the row id as the index into getList().
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The whole list is passed; the listener picks the item by position.
		return onGetItemViewListener.getView(list, context, position, convertView, parent, busy);
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		// No redraw here; use refreshData or notifyDataSetChanged.
		this.list = list;
	}

	public void refreshData(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	// Appends a page to the current list (or takes it as the list when there is none yet).
	public void addMoreData(List<T> more) {
		if (more != null) {
			if (list == null) {
				list = more;
			} else {
				// Adds into the caller's own list, so the caller sees the new page too; that list
				// must allow addAll (Arrays.asList does not).
				list.addAll(more);
			}
		}
		// Notifies even when more is null.
		notifyDataSetChanged();
	}

	public void setBusy(boolean busy) {
		// No redraw here; ListViewUtils redraws when scrolling stops.
		this.busy = busy;
	}

	public boolean isBusy() {
		return busy;
	}

	public interface OnGetItemViewListener<T> {
		View getView(List<T> list, Context context, int position, View convertView, ViewGroup parent, boolean isBusy);
	}
}
