/*
 * A horizontal row of page dots in which one highlighted dot marks the current page. init builds
 * one ImageView per page, each followed by a blank TextView spacer, and keeps the dots in list.
 * next, before and move each reset every dot to the plain bitmap and then highlight the dot at
 * current. Cycle mode treats the two end slots as wrap-around copies of inner pages.
 */
package com.sollefen.custome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.List;

public class PageControlView extends LinearLayout {

	private int current;
	private List<ImageView> list;

	private int size = 5;

	private Bitmap point;
	private Bitmap point_hl;
	
	private boolean isCycle;
	public PageControlView(Context context) {
		super(context);
		current = 0;
		isCycle=false;
		point = BitmapFactory.decodeResource(context.getResources(), R.drawable.point);
		point_hl = BitmapFactory.decodeResource(context.getResources(), R.drawable.point_hl);
		init(size);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		current = 0;
		size=5;
		isCycle=false;
		
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.myAttrs);
			// Read as a dimension and truncated to int; it defaults to 5 when the attribute is
			// absent.
			size = (int) a.getDimension(R.styleable.myAttrs_size, 5);
			a.recycle();
		}

		point = BitmapFactory.decodeResource(context.getResources(), R.drawable.point);
		point_hl = BitmapFactory.decodeResource(context.getResources(), R.drawable.point_hl);
		init(size);
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public List<ImageView> getList() {
		return list;
	}

	public void setList(List<ImageView> list) {
		this.list = list;
	}

	/**
	 * Rebuilds all dots and spacers from scratch and starts again at the first dot, so current
	 * never exceeds a smaller new size.
	 */
	public PageControlView init(int size) {
		current = 0;
		list = new ArrayList<ImageView>();
		list.clear();
		removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(getContext());
			// Starts as the plain resource image; no dot is highlighted until next, before or move
			// runs.
			img.setImageResource(R.drawable.point);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(img, param);
			list.add(img);

			TextView textView = new TextView(getContext());
			textView.setText(" ");
			// The one-space TextView adds the gap between dots and shares the dot's WRAP_CONTENT
			// params.
			addView(textView, param);
		}
		return this;
	}

	public void next() {
		for (int i = 0; i < size; i++) {
			list.get(i).setImageBitmap(point);
		}
		current++;
		// Stops at the last dot instead of wrapping: with size 5 and current 4, next leaves
		// current at 4.
		if (current >= size) {
			current = size - 1;
		}
		list.get(current).setImageBitmap(point_hl);
	}

	public void before() {
		for (int i = 0; i < size; i++) {
			list.get(i).setImageBitmap(point);
		}

		current--;
		// Stops at the first dot; before at 0 stays at 0.
		if (current < 0) {
			current = 0;
		}
		list.get(current).setImageBitmap(point_hl);

	}

	/**
	 * In cycle mode the first and last slots are wrap-around copies, so 0 maps to size-2 and
	 * size-1 maps to 1; an out-of-range j counts as 0 first.
	 */
	public void move(int j) {
		for (int i = 0; i < size; i++) {
			list.get(i).setImageBitmap(point);
		}
		if (j >= 0 && j < size) {
			current = j;
		} else {
			current = 0;
		}
		// Worked example with size 6: move(0) highlights 4, move(5) highlights 1, and move(9)
		// first becomes 0 and then 4.
		if(isCycle){
			if(current==0){
				current=size-2;
			}else if(current==size-1){
				current=1;
			}
		}
		list.get(current).setImageBitmap(point_hl);

	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
		// Rebuilds the row so the number of dots matches the new size and current goes back to 0.
		init(size);
	}

}
