/*
 * Presents a five-page swipeable guide, each page an image with a title and a paragraph of text,
 * plus a header popup menu that jumps to a page. onCreate builds every page view up front into
 * mListViews from the parallel arrays ids, titles and contents, and MyPagerAdapter hands those
 * prebuilt views to the ViewPager by position. Tapping a page's image shows its bitmap through
 * ShowBigBitmap, and the back button finishes with a slide animation. init and refresh do nothing,
 * so this screen loads no data.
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

public class ActivityYuDao extends Activity implements ActivityFrame {

	private ViewPager myViewPager;
	private List<View> mListViews;
	private LayoutInflater mInflater;
	MyImageViewer<Picture> imageViewer;
	private MyPagerAdapter myAdapter;
	private TravelPopMenu travelPopMenu;

	String str_url = "http://media.example//uploadfile//upload//10017c13f8355a86e-7f5e//voice//file//2013-07-01//58adcb0e-4b7f-40e3-b9f4-25f76999f901.mp3";
	/**
	 * ids, titles and contents are read by the same index j, so they must stay the same length;
	 * the page count comes from ids.length.
	 */
	int[] ids = { R.drawable.image_yuniao001, R.drawable.image_yuniao002, R.drawable.image_yuniao003, R.drawable.image_yuniao004,
			R.drawable.image_yuniao005 };
	String[] titles = { "(一)", "(二)", "(三)", "(四)", "(五)" };
	String content1 = "    这里是玉鸟流苏，是小镇的文化休闲和娱乐中心区域。怀旧的、时尚的、前卫的、精致的氛围，丰富的、个性的空间形式，精致的街灯、路面石头等各种微小细节，在此将形成了多彩的“夜杭州”。";
	String content2 = "    小尺度的广场，游客与居民在这里聚集，散坐在喷泉与雕塑间的椅子上，观望时常小型演出和露天表演，还有为游人手绘肖像的读画者，在安静的记录安逸祥和的表情。";
	String content3 = "    在暖暖的午后阳光中，懒散的漫步在同样闲事的步行街上，浏览着来自世界各地的美食茶坊和精致餐厅，或许坐在大玻璃窗前，点一杯咖啡，饮入一腔山水风景。";
	String content4 = "    在这个充满创造力的地方，如果没有原创性的艺术工房，那或许是一种遗憾吧。还好，在这里，我可以看到那些为艺术为生的纯粹的人们，寄身在这片延续文明的土地上。";
	String content5 = "    晚饭后的闲暇，那些同样怀揣理想的人们，不约而同的聚集在文化沙龙上，这时候可以充当一个倾听者，心里不由感慨，“百家争鸣”是否就是这样的场景。在这里，还将是引领世界潮流的个性商店，特殊自助家庭旅馆、主题旅馆。。。。。。在这里，商业和艺术融合，多姿多彩的生活，让人忘记时间的流逝，不自觉的徜徉于其间。";
	String contents[];

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contents is assembled here from the five text fields, so a new page needs an image id, a
		// title and a text field added here too.
		contents = new String[] { content1, content2, content3, content4, content5 };
		setContentView(R.layout.activity_travel);
		((TextView) findViewById(R.id.navtitle)).setText("玉鸟流苏");
		context = this;
		travelPopMenu = new TravelPopMenu(this);
		// Menu positions are used directly as page indexes by popmenuItemClickListener, so these
		// items must stay in page order.
		travelPopMenu.addItems(new String[] { "(一)", "(二)", "(三)", "(四)", "(五)" });
		travelPopMenu.setOnItemClickListener(popmenuItemClickListener);
		findViewById(R.id.head).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				travelPopMenu.showAsDropDown(v);
			}
		});

		myAdapter = new MyPagerAdapter();
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		// The adapter is attached while mListViews is still null; the pager is told of the pages
		// once the list is filled below.
		myViewPager.setAdapter(myAdapter);
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		for (int j = 0; j < ids.length; j++) {
			View itemView = mInflater.inflate(R.layout.item_index_body_travel, null);
			TextView content = (TextView) itemView.findViewById(R.id.content);
			TextView title = (TextView) itemView.findViewById(R.id.title);
			ImageView travel_image = (ImageView) itemView.findViewById(R.id.travel_image);
			TravelPageControlView travelPageControlView = (TravelPageControlView) itemView.findViewById(R.id.travelPageControlView);
			// Each page carries its own indicator, given the page count and this page's index; the
			// third page gets setSize(5) and move(2).
			travelPageControlView.setSize(ids.length);
			travelPageControlView.move(j);
			travel_image.setBackgroundResource(ids[j]);
			content.setText(contents[j]);
			title.setText(titles[j]);
			// A final copy per iteration, so each image's listener opens its own page's picture.
			final int resourceId = ids[j];

			travel_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The cast requires every image resource to load as a BitmapDrawable; any
					// other drawable type throws ClassCastException.
					BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(resourceId);
					Bitmap bitmap = bmpDraw.getBitmap();
					ShowBigBitmap.showImg(context, bitmap);
				}
			});
			mListViews.add(itemView);
		}
		myAdapter.notifyDataSetChanged();
		myViewPager.setCurrentItem(0);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				Log.d("k", "onPageSelected - " + arg0);
				View view = mListViews.get(arg0);
				myViewPager.setCurrentItem(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.d("k", "onPageScrolled - " + arg0);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.d("k", "onPageScrollStateChanged - " + arg0);

			}
		});

		findViewById(R.id.pei_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so these animations replace the default exit transition.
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

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			Log.d("k", "isViewFromObject");
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		/**
		 * Only detaches the view from the pager; it stays in mListViews, so instantiateItem can
		 * add the same view back when that page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			Log.d("k", "instantiateItem");
			((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}
	}

	/**
	 * Set to this activity in onCreate and used by the image click listeners.
	 */
	Context context;
	/**
	 * Created with the activity, before onCreate runs; it reads myViewPager and travelPopMenu only
	 * on a click, when both are already set.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			myViewPager.setCurrentItem(position);
			travelPopMenu.dismiss();
		}
	};

}
