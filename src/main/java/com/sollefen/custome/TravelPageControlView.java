/*
 * Shows one dot per page in a horizontal row and highlights the dot at current. It keeps its own
 * current, size and list state apart from any other indicator. Each of next, before and move first
 * repaints all size dots with the plain bitmap and then highlights one. size comes from the
 * myAttrs_size attribute, or 5.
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

/**
 * Same dot indicator as PageControlView, but the bitmaps come from the travel_point drawables,
 * which init also sets as the initial image.
 */
public class TravelPageControlView extends LinearLayout {

	private int current;
	private List<ImageView> list;

	private int size = 5;

	private Bitmap point;
	private Bitmap point_hl;
	
	private boolean isCycle;
	public TravelPageControlView(Context context) {
		super(context);
		current = 0;
		isCycle=false;
		point = BitmapFactory.decodeResource(context.getResources(), R.drawable.travel_point);
		point_hl = BitmapFactory.decodeResource(context.getResources(), R.drawable.travel_point_hl);
		init(size);
	}

	public TravelPageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		current = 0;
		size=5;
		isCycle=false;
		
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.myAttrs);
			// getDimension returns a float; the cast truncates it, and 5 is used when the
			// attribute is missing.
			size = (int) a.getDimension(R.styleable.myAttrs_size, 5);
			a.recycle();
		}

		point = BitmapFactory.decodeResource(context.getResources(), R.drawable.travel_point);
		point_hl = BitmapFactory.decodeResource(context.getResources(), R.drawable.travel_point_hl);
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
	 * Recreates every dot and spacer and starts again at the first dot, so current never points
	 * past a reduced size.
	 */
	public TravelPageControlView init(int size) {
		current = 0;
		list = new ArrayList<ImageView>();
		list.clear();
		removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(getContext());
			// The resource image is only the starting look; later moves use the decoded bitmaps.
			img.setImageResource(R.drawable.travel_point);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(img, param);
			list.add(img);

			TextView textView = new TextView(getContext());
			textView.setText(" ");
			// The spacer after each dot is a TextView holding a single space.
			addView(textView, param);
		}
		return this;
	}

	public void next() {
		// Iterates up to size, which setSize and the constructors keep equal to the number of dots
		// built.
		for (int i = 0; i < size; i++) {
			list.get(i).setImageBitmap(point);
		}
		current++;
		// Clamps at size-1 rather than wrapping around to the first dot.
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
		// Clamps at 0 rather than wrapping to the last dot.
		if (current < 0) {
			current = 0;
		}
		list.get(current).setImageBitmap(point_hl);

	}

	/**
	 * Cycle mode treats the ends as wrap-around duplicates: 0 becomes size-2 and size-1 becomes 1.
	 * Invalid j falls back to 0 before that mapping.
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
		// Example with size 4: move(0) gives 2, move(3) gives 1, and move(-1) becomes 0 and then
		// 2.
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
		// Calls init so the row is rebuilt for the new size and the highlight starts over from dot
		// 0.
		init(size);
	}

}
