/*
 * Shows a three-page swipeable gallery in which each page pairs a drawable image with a numbered
 * title and a description, all built once in onCreate from the parallel arrays ids, titles and
 * contents. onCreate inflates one view per image into mListViews, and MyPagerAdapter then hands
 * those views to the ViewPager. A drop-down menu opened from the header jumps straight to a page
 * by its index. Tapping a page's image opens its bitmap full-size through ShowBigBitmap, and the
 * back control closes the activity with a custom exit animation.
 */
package com.sollefen.greentea.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollefen.common.ShowBigBitmap;
import com.sollefen.custome.MyImageViewer;
import com.sollefen.custome.TravelPageControlView;
import com.sollefen.custome.TravelPopMenu;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.homebook.Picture;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityZhouTan extends Activity implements ActivityFrame {
	Context context;
	String str_url = "http://media.example//uploadfile//upload//10017c13f8355a86e-7f5e" +
	 		"//voice//file//2013-07-01//58adcb0e-4b7f-40e3-b9f4-25f76999f901.mp3";
	/**
	 * The number of entries here sets the page count, and titles and contents are read at the same
	 * index, so each of them must hold at least as many entries.
	 */
	int[] ids = {R.drawable.image_meilizhou01,R.drawable.image_meilizhou002,R.drawable.image_meilizhou03};
	String [] titles = {"(一)","(二)","(三)"};
	String [] contents;
	String content1 = "    简单明快的休憩空间全木结构建筑，保留了木材特有的香味和纹理；大块玻璃幕将天光引进来，营造出一种宁静祥和的氛围。";
	String content2 = "    有文学、宗教、哲学、历史、艺术、经济、管理、商贸、生活、社会等类书籍1000余册。可免费借阅。";
	String content3 = "    室外景观透过落地窗融入室内空间，有“花园教堂”之美誉。";
	MyImageViewer<Picture> imageViewer;
	private List<View> mListViews;
	private ViewPager myViewPager;
	private MyPagerAdapter myAdapter;
	private LayoutInflater mInflater;
	private TravelPopMenu travelPopMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Page descriptions in page order, so index j here goes with ids[j] and titles[j].
    	contents = new String[] { content1,content2,content3};
		setContentView(R.layout.activity_travel);
        TextView navtitle = (TextView) findViewById(R.id.navtitle);
        navtitle.setText("美丽洲堂");
        context = this;
        travelPopMenu = new TravelPopMenu(ActivityZhouTan.this);
        // Labels are listed in page order because the clicked item position is passed straight to
        // setCurrentItem as the page index.
        travelPopMenu.addItems(new String[] { "(一)","(二)","(三)"});
        travelPopMenu.setOnItemClickListener(popmenuItemClickListener);
        findViewById(R.id.head).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				travelPopMenu.showAsDropDown(v);
 			}
 		});
        myAdapter = new MyPagerAdapter();
        myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        myViewPager.setAdapter(myAdapter);
        mListViews = new ArrayList<View>();
        mInflater = getLayoutInflater();
        // Each pass builds one fully populated page, inflated with no parent because the pager
        // attaches it later in instantiateItem.
        for (int j = 0; j < ids.length; j++) {
    		View view = mInflater.inflate(R.layout.item_index_body_travel, null);
    		TextView content = (TextView) view.findViewById(R.id.content);
    		TextView title = (TextView) view.findViewById(R.id.title);
    		ImageView travel_image = (ImageView) view.findViewById(R.id.travel_image);
    		TravelPageControlView travelPageControlView = (TravelPageControlView) view.findViewById(R.id.travelPageControlView);
    		// Every page carries its own indicator, sized to the total and moved to this page's
    		// position; for example, page 2 of 3 gets setSize(3) and move(1).
    		travelPageControlView.setSize(ids.length);
    		travelPageControlView.move(j);
    		travel_image.setBackgroundResource(ids[j]);
    		content.setText(contents[j]);
    		title.setText(titles[j]);
    		// Captured separately on each iteration so that each listener opens the image of its
    		// own page.
    		final int resourceId = ids[j];
    		travel_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		          		// The cast holds only if the resource decodes to a BitmapDrawable; any
		          		// other drawable type throws here when the image is tapped.
		          		BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(resourceId);
		          		Bitmap b = bmpDraw.getBitmap();
		          		ShowBigBitmap.showImg(context,b);
					}
			});
    		mListViews.add(view);
        }
        // The list was filled after setAdapter, so the pager must be told that its page count
        // changed before it shows page 0.
        myAdapter.notifyDataSetChanged();
        myViewPager.setCurrentItem(0);
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.d("k", "onPageSelected - " + position);
				View currView = mListViews.get(position);
				myViewPager.setCurrentItem(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			    Log.d("k", "onPageScrolled - " + position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d("k", "onPageScrollStateChanged - " + state);
			}
		});
		findViewById(R.id.pei_back).setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
                    finish();
                    // Called right after finish so that leaving the screen uses these animations
                    // instead of the default ones.
                    overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_out1);
            	}
        });
	}
    /**
     * The position clicked in the menu is used as the page index, and then the menu is closed.
     */
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1,int index, long id) {
			myViewPager.setCurrentItem(index);
			travelPopMenu.dismiss();
			
		}
    };
	/**
	 * Serves the prebuilt views from mListViews, so pages are only attached and detached and are
	 * never recreated.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Detaches the page from the pager but keeps it in mListViews, so instantiateItem can
		 * attach the same view again when the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}
		@Override
		public int getCount() {
			return mListViews.size();
		}
		/**
		 * Returns the page view itself as the key object, which is why isViewFromObject compares
		 * by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			Log.d("k", "instantiateItem");
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			Log.d("k", "isViewFromObject");
			return view == object;
		}
	}

	@Override
	public void init(Object... params) {
		
	}
	@Override
	public void refresh(Message msg, Object... params) {
		
	}
}
