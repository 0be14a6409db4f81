/*
 * Shows a fixed set of pages, each a picture with a title and text and its own dot row, in a
 * ViewPager. A drop-down menu of the titles jumps to the matching page, and the back button
 * finishes the screen with a slide animation. The content comes from instance fields read in
 * onCreate, so a subclass replaces them in an instance initializer, which runs while the object is
 * constructed and before onCreate. Nothing is requested from the service, so init and refresh stay
 * empty.
 */
package com.sollefen.greentea.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollefen.common.ShowBigBitmap;
import com.sollefen.custome.TravelPageControlView;
import com.sollefen.custome.TravelPopMenu;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区博物馆: fixed pages of picture, title and text; ids, titles and contents share the index.
 * ActivityKeTing and ActivityDaXiong are this page with their own name, pictures and texts.
 */
public class ActivityMuseum extends Activity implements ActivityFrame {

	/**
	 * Package-visible and not final so that subclasses can assign their own values before onCreate
	 * reads them.
	 */
	String name = "社区博物馆";
	int[] ids = { R.drawable.image_museum01, R.drawable.image_museum02, R.drawable.image_museum03 };
	String[] titles = { "(一)序厅", "(二)民俗展厅", "(三)书画展厅" };
	String[] contents = {
			"    博物馆位于社区中心，免费向居民开放，这里收藏着小镇的老照片和旧物件，记录着这片土地的变迁。",
			"    民俗展厅陈列着农具、织布机和老家具，讲述着过去人们的日常生活。",
			"    书画展厅定期展出居民和本地艺术家的作品，周末还有书画体验课。" };
	private ViewPager myViewPager;
	private List<View> mListViews = new ArrayList<View>();
	private TravelPopMenu travelPopMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel);
		((TextView) findViewById(R.id.navtitle)).setText(name);
		travelPopMenu = new TravelPopMenu(this);
		// A menu position equals the page index, because the titles and the pages are in the same
		// order.
		travelPopMenu.addItems(titles);
		travelPopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				myViewPager.setCurrentItem(position);
				travelPopMenu.dismiss();
			}
		});
		findViewById(R.id.head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				travelPopMenu.showAsDropDown(v);
			}
		});
		// The length of ids sets the page count; titles and contents must be at least as long, or
		// indexing them throws.
		for (int j = 0; j < ids.length; j++) {
			View itemView = getLayoutInflater().inflate(R.layout.item_index_body_travel, null);
			ImageView travel_image = (ImageView) itemView.findViewById(R.id.travel_image);
			TravelPageControlView travelPageControlView = (TravelPageControlView) itemView.findViewById(R.id.travelPageControlView);
			// Each page carries its own dot row with dot j selected, so no page-change listener is
			// needed.
			travelPageControlView.setSize(ids.length);
			travelPageControlView.move(j);
			travel_image.setBackgroundResource(ids[j]);
			((TextView) itemView.findViewById(R.id.title)).setText(titles[j]);
			((TextView) itemView.findViewById(R.id.content)).setText(contents[j]);
			// Copied into a final local so the click listener captures this page's picture.
			final int resourceId = ids[j];
			travel_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picture resource is expected to load as a BitmapDrawable; its bitmap is
					// shown full size.
					BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(resourceId);
					ShowBigBitmap.showImg(ActivityMuseum.this, bmpDraw.getBitmap());
				}
			});
			mListViews.add(itemView);
		}
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		myViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mListViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mListViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(mListViews.get(position), 0);
				// The same prebuilt view is added and returned, matching the identity check in
				// isViewFromObject.
				return mListViews.get(position);
			}
		});
		findViewById(R.id.pei_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish() so that the closing animation replaces the default
				// one.
				overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_out1);
			}
		});
	}

	@Override
	public void init(Object... obj) {
	}

	@Override
	public void refresh(Message msg, Object... obj) {
	}
}
