/*
 * Builds and runs the left panel of a sliding menu: a header with the logged-in user's avatar and
 * name above a list of menu entries that swap the main content fragment. onActivityCreated fills
 * two lists that share indexes: `list` feeds the adapter, and `listClass` holds for each position
 * a LeftMenuItem, a List of sub-items, or null for the exit entry. onItemClick reads `listClass`
 * at the tapped position to choose among exiting, expanding a sub-list, or calling changeView.
 * changeView reuses fragments cached in `listFragment` under keys such as "3" or "5#2", or creates
 * them by reflection, and hands them to the hosting ActivityBase. `selectedView` and
 * `selectedView_leftMenuItem` track the highlighted row, so its normal look can be restored when
 * another row is tapped.
 */
package com.sollefen.greentea.activity.index;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.LogUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.common.UiUtils;
import com.sollefen.custome.ExpandAnimation;
import com.sollefen.custome.MyAdapter;
import com.sollefen.greentea.activity.ActivityCardLogin;
import com.sollefen.greentea.activity.ActivityIntroduction;
import com.sollefen.greentea.activity.ActivitySetting;
import com.sollefen.greentea.activity.FragmentAroundStore;
import com.sollefen.greentea.activity.FragmentCardInfo;
import com.sollefen.greentea.activity.FragmentComNotication;
import com.sollefen.greentea.activity.FragmentCommunity;
import com.sollefen.greentea.activity.FragmentComplaint;
import com.sollefen.greentea.activity.FragmentConvenience;
import com.sollefen.greentea.activity.FragmentHomeBook;
import com.sollefen.greentea.activity.FragmentMain;
import com.sollefen.greentea.activity.FragmentSetting;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on ListView positions matching indexes in both `list` and `listClass`, which holds only
 * while every entry is added to both lists in the same order.
 */
public class FragmentLeftMenu extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Reports the host activity to Umeng analytics; pairs with the onPause call below so the page
	 * time can be measured.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());

	}

	/**
	 * Closes the analytics session that onResume opened for the same activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());

	}

	/**
	 * 缓存所有Fragment
	 */
	Map<String, Fragment> listFragment = new HashMap<String, Fragment>();
	/**
	 * 设置按钮
	 */
	View config;
	/**
	 * listView上显示的兄弟类。
	 */
	public List<Object> listClass = new ArrayList<Object>();
	/**
	 * 当期那显示的兄弟类
	 */
	View currentShowingItem = null;
	/**
	 * ListView上需要显示的内容条目
	 */
	List<LeftMenuItem> list = new ArrayList<FragmentLeftMenu.LeftMenuItem>();
	/**
	 * 列表展示的view
	 */
	ListView listView;
	/**
	 * 已选中的Item的View对象
	 */
	View selectedView = null;
	/**
	 * The item behind `selectedView`; its `iconRes` is needed to put back the normal icon when the
	 * highlight moves to another row.
	 */
	LeftMenuItem selectedView_leftMenuItem=null;
	/**
	 * 适配器
	 */
	LeftMenuAdapter<LeftMenuItem> adapter;
	/**
	 * 默认的上一个右侧页面
	 */
	public Fragment currentFragment = ActivityBase.baseActivity.mContent;

	/**
	 * The `currentFragment` initializer has already run, so key "0" maps to the content
	 * ActivityBase shows at creation, and the first tap on position 0 reattaches it instead of
	 * creating a new one. This needs `ActivityBase.baseActivity` to be set before this fragment is
	 * constructed.
	 */
	public FragmentLeftMenu() {
		listFragment.put("0", currentFragment);
		/**
		 * 旋转动画
		 */
		rotateAnimation = new RotateAnimation(0, 90,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// fillAfter keeps the arrow turned 90 degrees after the 250 ms run, so it stays pointing
		// down while its group is open.
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(250);
		// Turns the arrow from 90 back to 0 around its centre, for collapsing a group.
		rotateAnimationReverse = new RotateAnimation(90, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimationReverse.setFillAfter(true);
		rotateAnimationReverse.setDuration(250);
	}

	/**
	 * Declared after the constructor but with no initializer, so the animations assigned in the
	 * constructor are kept.
	 */
	RotateAnimation rotateAnimation;
	RotateAnimation rotateAnimationReverse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so that deselected rows can get back the state-dependent text colour after being
		// set to the single highlight colour.
		colorStateList = getResources().getColorStateList(
				R.drawable.toogle_l_page_text);
		LinearLayout leftList = (LinearLayout) inflater.inflate(
				R.layout.frame_left_list, null);
		listView = (ListView) leftList.findViewById(R.id.list);
		RelativeLayout head = (RelativeLayout) inflater.inflate(
				R.layout.frame_left_list_head, null);
		config=head.findViewById(R.id.setting);
		myHeadImageLeftList = (ImageView) head.findViewById(R.id.headImage);
		myNameLeftList = (TextView) head.findViewById(R.id.myName);
		// An avatar URL equal to the default path gets a gender drawable (gender id 1 gives the
		// male picture) with a corner radius of 55; any other URL uses the downloaded avatar
		// bitmap with a radius of 130.
		if (MainService.usersInfo != null) {
			if (MainService.usersInfo.getAvatar_url().equals("/assets/avatar_default.jpg")) {
				Bitmap sex;
				if (MainService.usersInfo.getGender().getId() == 1) {
					sex = BitmapFactory.decodeResource(getResources(),
							R.drawable.user_male);
				} else {
					sex = BitmapFactory.decodeResource(getResources(),
							R.drawable.user_female);
				}
				sex = UiUtils.getRoundedCornerBitmap(sex, 55);
				myHeadImageLeftList.setImageBitmap(sex);
			} else {
				myHeadImageLeftList.setImageBitmap(UiUtils
						.getRoundedCornerBitmap(MainService.usersInfo.getAvatar(), 130));
			}
		}
		// Sets the unrounded avatar and the name. Because this runs after the block above, this
		// setImageBitmap is the image the view ends up showing.
		if (MainService.usersInfo != null) {
			myHeadImageLeftList.setImageBitmap(MainService.usersInfo.getAvatar());
			myNameLeftList.setText(MainService.usersInfo.getName());
		}
		// The header becomes the first child of the outer LinearLayout, not a ListView header, so
		// it does not shift ListView positions.
		leftList.addView(head, 0);
		return leftList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments after the class are bundle, cache, hasChild and hasNotice, then the
		// highlighted and normal icon resources.
		LeftMenuItem temp = new LeftMenuItem("邻里广场", R.drawable.toogle_l_page_wanke,
				FragmentMain.class, null, true, false, false, R.drawable.l_page_wanke_hl,R.drawable.l_page_wanke);
		list.add(temp);
		listClass.add(temp);
		temp = new LeftMenuItem("社区广播", R.drawable.toogle_l_page_xiaozhen,
				FragmentComNotication.class, null, true, false, false,
				R.drawable.l_page_xiaozhen_hl,R.drawable.l_page_xiaozhen);
		list.add(temp);
		listClass.add(temp);
		// 三好卡
		temp = new LeftMenuItem("三好卡", R.drawable.toogle_l_page_cunmin,
				FragmentCardInfo.class, null, false, false, false, R.drawable.lv_icon_card_hl,R.drawable.lv_icon_card);

		// This is the only item built with cache false, so changeView creates a new
		// FragmentCardInfo on each visit.
		list.add(temp);
		listClass.add(temp);
		temp = new LeftMenuItem("社区商业", R.drawable.toogle_l_page_shangjia,
				FragmentAroundStore.class, null, true, false, false,
				R.drawable.l_page_shangjia_hl,R.drawable.l_page_shangjia);
		list.add(temp);
		listClass.add(temp);

		temp = new LeftMenuItem("社区黄页", R.drawable.toogle_l_page_dianhua,
				FragmentConvenience.class, null, true, false, false,
				R.drawable.l_page_dianhua_hl,R.drawable.l_page_dianhua);
		list.add(temp);
		listClass.add(temp);

		temp = new LeftMenuItem("社区配套", R.drawable.toogle_l_page_bowu,
				FragmentCommunity.class, null, true, false, false,
				R.drawable.lv_icon_museum_hl,R.drawable.lv_icon_museum);
		list.add(temp);
		listClass.add(temp);

		// The same drawable serves as the normal, highlighted and unhighlighted icon, so this
		// row's icon does not change on selection.
		temp = new LeftMenuItem("青禾家书", R.drawable.lv_icon_jiashu,
				FragmentHomeBook.class, null, true, false, false,
				R.drawable.lv_icon_jiashu,R.drawable.lv_icon_jiashu);
		list.add(temp);
		listClass.add(temp);
		
		temp = new LeftMenuItem("投诉建议", R.drawable.toogle_l_page_yijian,
				FragmentComplaint.class, null, true, false, false,
				R.drawable.l_page_yijian_hl,R.drawable.l_page_yijian);
		list.add(temp);
		listClass.add(temp);
		
		temp = new LeftMenuItem("设置", R.drawable.toogle_l_page_yijian,
				FragmentSetting.class, null, true, false, false,
				R.drawable.l_page_yijian_hl,R.drawable.l_page_yijian);
		list.add(temp);
		listClass.add(temp);
		
		
		// The settings button in the header is wired only for a logged-in user. Tapping it opens
		// ActivitySetting, and showContent slides the menu closed.
		if (MainService.usersInfo!=null) {
			config.setVisibility(View.VISIBLE);
			config.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						Intent intent = new Intent(getActivity(),ActivitySetting.class);
						startActivity(intent);
						ActivityBase.slidingMenu.showContent();
					
				}
			});
		}else {
			// 未登录时追加"返回"项，其位置在listClass中为null
			temp = new LeftMenuItem("返回", R.drawable.toogle_l_page_exit,
					null, null, false, false, false);
			// This entry passes no class and no icon resources, so its `hl_id` and `unhl_id` stay
			// 0.
			list.add(temp);
			listClass.add(null);
		}
		

		adapter = new LeftMenuAdapter<LeftMenuItem>(list, getActivity(),
				new MyAdapter.OnGetItemViewListener<LeftMenuItem>() {
				// Read once, when the listener is created, and used for the title of whichever row
				// is highlighted.
				private final 	int hl_color=getResources().getColor(R.color.l_page_text_hl);
					// Holds one built row per position. convertView is not used; instead a row is
					// built on its first request and returned from here afterwards, so its
					// highlight state survives scrolling.
					List<View> viewList = new ArrayList<View>();

					@Override
					public View getView(List<LeftMenuItem> list,
							Context context, int position, View convertView,
							ViewGroup parent, boolean isBusy) {
						View tempView;
						// A row is reused only when the list already reaches that index and holds
						// a view there; otherwise a new row is inflated.
						if (viewList.size() > position
								&& viewList.get(position) != null) {
							tempView = viewList.get(position);
						} else {
							final LeftMenuItem leftMenuItem = list
									.get(position);
							// Items tagged "divider" get a plain separator layout with no icon,
							// title or click styling.
							if (leftMenuItem.tag.equals("divider")) {
								tempView = (RelativeLayout) LayoutInflater
										.from(context)
										.inflate(
												R.layout.frame_left_list_item_divider,
												null);
								viewList.add(position, tempView);
							} else {

								tempView = LayoutInflater.from(getActivity())
										.inflate(R.layout.frame_left_list_item,
												null);

								// The arrow shows only for items with children, and the red dot
								// only for items with a notice.
								if (leftMenuItem.hasChild) {
									tempView.findViewById(R.id.arrow)
											.setVisibility(View.VISIBLE);
								} else {
									tempView.findViewById(R.id.arrow)
											.setVisibility(View.GONE);
								}
								if (leftMenuItem.hasNotice) {
									tempView.findViewById(R.id.reddot)
											.setVisibility(View.VISIBLE);
								} else {
									tempView.findViewById(R.id.reddot)
											.setVisibility(View.GONE);
								}
								ImageView icon = (ImageView) tempView
										.findViewById(R.id.row_icon);
								icon.setBackgroundResource(leftMenuItem.iconRes);
								TextView row_title = (TextView) tempView
										.findViewById(R.id.row_title);
								row_title.setText(leftMenuItem.tag);
								// On the first build of position 0, while nothing is selected,
								// that row is highlighted to match the fragment already stored
								// under key "0".
								if(selectedView==null&&selectedView_leftMenuItem==null&&position==0){
									selectedView = tempView;
									selectedView_leftMenuItem = leftMenuItem;
									tempView.setBackgroundResource(R.drawable.l_page_list_bg_hl);
									((TextView) tempView.findViewById(R.id.row_title)).setTextColor(hl_color);
									((ImageView) tempView.findViewById(R.id.row_icon)).setBackgroundResource(leftMenuItem.hl_id);
								}
								viewList.add(position, tempView);
							}
						}
						return tempView;
					}
				});
		// The list itself is the click listener, so every row tap goes through onItemClick.
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

	}

	/**
	 * 替换一个FRAGMENT
	 * 
	 * @param position
	 *            主类的index
	 * @param subPosition
	 *            子类的index
	 */
	private void changeView(int position, int subPosition) {

		// The cache key is the position alone for a top-level item, or "position#sub" for a
		// sub-item. For example, (3, -1) gives "3" and (5, 2) gives "5#2".
		Fragment newContent = listFragment.get(position + ""
				+ (subPosition == -1 ? "" : "#" + subPosition));
		// Sliding is re-enabled and ignored views are cleared on every switch, so settings that
		// belonged to the previous content do not carry over.
		ActivityBase.slidingMenu.setSlidingEnabled(true);
		ActivityBase.slidingMenu.clearIgnoredViews();
		// On a cache miss the fragment is built with the class's no-argument constructor. Any
		// exception is printed, and newContent stays null.
		if (newContent == null) {
			if (subPosition == -1) {
				try {
					LeftMenuItem temp = (LeftMenuItem) listClass.get(position);
					newContent = (Fragment) temp.clazz.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					LeftMenuItem temp = ((List<LeftMenuItem>) listClass
							.get(position)).get(subPosition);
					newContent = (Fragment) temp.clazz.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The new fragment is stored only when the item's `cache` flag is set. Uncached items
			// are built again on their next visit.
			if (listClass.get(position) instanceof LeftMenuItem
					&& ((LeftMenuItem) listClass.get(position)).cache
					|| (listClass.get(position) instanceof List && ((List<LeftMenuItem>) listClass
							.get(position)).get(subPosition).cache))
				listFragment
						.put(position + ""
								+ (subPosition == -1 ? "" : "#" + subPosition),
								newContent);

			// Arguments are set only on freshly created fragments. A cached fragment keeps the
			// arguments it got when it was first built.
			if (listClass.get(position) instanceof LeftMenuItem
					&& ((LeftMenuItem) listClass.get(position)).bundle != null)
				newContent
						.setArguments(((LeftMenuItem) listClass.get(position)).bundle);

			if (listClass.get(position) instanceof List
					&& ((List<LeftMenuItem>) listClass.get(position))
							.get(subPosition).bundle != null)
				newContent
						.setArguments(((List<LeftMenuItem>) listClass
								.get(position)).get(subPosition).bundle);
			// The card position opens the card login screen while no card is logged in, and
			// currentFragment is left unchanged.
			if(position==MainService.LEFTMENU_CARD_POSITION && MainService.countryCard==null){
				Intent intent = new Intent(getActivity(), ActivityCardLogin.class);
				startActivity(intent);
			} else {
				// A newly created fragment goes through replaceContent, while a cached one, in the
				// branch below, goes through attachContent.
				currentFragment = newContent;
				replaceContent(newContent);
			}
		} else {
			currentFragment = newContent;
			attachContent(newContent);
		}
	}

	/**
	 * Adds `opened`, the position of the expanded group, or -1 when no group is expanded;
	 * onItemClick uses it to toggle groups.
	 */
	public class LeftMenuAdapter<T> extends MyAdapter<T> {

		int opened = -1;

		public int getOpened() {
			return opened;
		}

		public void setOpened(int opened) {
			this.opened = opened;
		}

		public LeftMenuAdapter(List<T> list, Context context,
				MyAdapter.OnGetItemViewListener onGetItemViewListener) {
			super(list, context, onGetItemViewListener);
		}

	}

	/**
	 * @param tag
	 *            标题
	 * @param hasChild
	 *            是否存在孩子节点（有，右侧箭头，展开节点。没有：文字置中，直接替换content）
	 * @param clazz
	 *            不存在孩子节点的情况下，替换fragment的类名
	 * @param bundle
	 *            不为空时作为fragment的参数
	 */
	class LeftMenuItem {
		/**
		 * `resourceId` carries the highlighted icon first and the normal icon second.
		 */
		public LeftMenuItem(String tag, int iconRes, Class clazz,
				Bundle bundle, boolean cache, boolean hasChild,
				boolean hasNotice, int... resourceId) {
			this.tag = tag;
			this.iconRes = iconRes;
			this.clazz = clazz;
			this.bundle = bundle;
			this.cache = cache;
			this.hasChild = hasChild;
			this.hasNotice = hasNotice;
			// With fewer than two resources both ids stay 0. For example, the exit entry passes
			// none.
			if(resourceId.length>1){
				hl_id = resourceId[0];
				unhl_id = resourceId[1];
			}
		}

		public int iconRes;
		public String tag;
		public Class clazz;
		public Bundle bundle;
		public boolean hasNotice;
		public boolean cache;
		public boolean hasChild;
		public int hl_id,unhl_id;
	}

	/**
	 * Does nothing once the fragment is detached, since getActivity() then returns null; otherwise
	 * it passes the fragment to ActivityBase.
	 */
	public void attachContent(Fragment newContent) {
		if (getActivity() != null) {
			((ActivityBase) getActivity()).attachContent(newContent);
		}

	}

	/**
	 * Has the same detached-fragment guard as attachContent, but calls the host's replace path for
	 * newly built fragments.
	 */
	public void replaceContent(Fragment newContent) {
		if (getActivity() != null) {
			((ActivityBase) getActivity()).replaceContent(newContent);
		}

	}

	/**
	 * 用户信息展示
	 */
	public static ImageView myHeadImageLeftList;
	ColorStateList colorStateList;
	/**
	 * This field and the avatar view are static, so they point at the views from whichever
	 * instance most recently ran onCreateView.
	 */
	public static TextView myNameLeftList;

	/**
	 * Logs an analytics event for known positions, then acts on what `listClass` holds at the
	 * position: null exits, a List expands or collapses a sub-menu, and a LeftMenuItem is
	 * highlighted and opened.
	 */
	@Override
	public void onItemClick(AdapterView<?> lv, final View view,
			final int position, long id) {
		final int hl_color=getResources().getColor(R.color.l_page_text_hl);
		// Positions 1, 3, 4 and 6 are compared as literals, while the others use MainService
		// constants.
		if (position == MainService.LEFTMENU_MAIN_POSITION)
			MobclickAgent.onEvent(getActivity(), "MainViewPage");
		if (position == 1)
			MobclickAgent.onEvent(getActivity(), "NotificationViewPage");
		if (position == MainService.LEFTMENU_CARD_POSITION)
			MobclickAgent.onEvent(getActivity(), "CardViewPage");
		if (position == 3)
			MobclickAgent.onEvent(getActivity(), "NewSurroundingViewPage");
		if (position == 4)
			MobclickAgent.onEvent(getActivity(), "ConvenienceViewPage");
		if (position == 6)
			MobclickAgent.onEvent(getActivity(), "LetterViewPage");
		if (position == MainService.LEFTMENU_COMPLAINT_POSITION)
			MobclickAgent.onEvent(getActivity(), "ComplainViewPage");
		// The null slot is the exit entry appended only for visitors. The visitor state is
		// cleared, and the introduction screen is opened with CLEAR_TOP.
		if (listClass.get(position) == null) {
			MainService.exitClearVisitor(true);
			Intent intent = new Intent(getActivity(), ActivityIntroduction.class);
			intent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (listClass.get(position) instanceof List) {
			// The menu built in onActivityCreated adds no List entries, so this branch runs only
			// if `listClass` is given sub-item lists.
			final List<LeftMenuItem> list = (List<LeftMenuItem>) listClass
					.get(position);
			LinearLayout hidden = (LinearLayout) view.findViewById(R.id.hidden);
			// Sub-rows are built only the first time, while the hidden container is still empty.
			// Later taps only animate it.
			if (hidden.getChildCount() == 0) {
				hidden.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					final LeftMenuItem temp = list.get(i);
					RelativeLayout subView = (RelativeLayout) LayoutInflater
							.from(getActivity()).inflate(
									R.layout.frame_left_list_item_sub, null);
					TextView row_title = (TextView) subView
							.findViewById(R.id.row_title);
					row_title.setText(temp.tag);
					ImageView icon = (ImageView) subView
							.findViewById(R.id.row_icon);
					icon.setBackgroundResource(temp.iconRes);
					final int subPosition = i;
					// Each sub-row captures its own index, so a click opens the matching fragment
					// under the key "position#sub".
					subView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							changeView(position, subPosition);
						}
					});
					subView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// On press, the row shows the highlighted icon and colour at once,
							// before the selection actually moves on release.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								v.findViewById(R.id.row_icon).setBackgroundResource(temp.hl_id);
								((TextView)v.findViewById(R.id.row_title)).setTextColor(hl_color);
								LogUtils.log("ACTION_DOWN");
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								// On release, the previous selection gets its normal background,
								// icon and colour back, and this sub-row becomes the selection.
								if (selectedView != null &&selectedView!=v){
									selectedView.setBackgroundResource(R.drawable.toogle_l_page_list_bg);
									selectedView.findViewById(R.id.row_icon).setBackgroundResource(selectedView_leftMenuItem.iconRes);
									((TextView)selectedView.findViewById(R.id.row_title)).setTextColor(colorStateList);
								}
								selectedView_leftMenuItem = temp;
								selectedView = v;
								v.setBackgroundResource(R.drawable.l_page_list_bg_hl);
								v.findViewById(R.id.row_icon).setBackgroundResource(temp.hl_id);
								((TextView)v.findViewById(R.id.row_title)).setTextColor(hl_color);
								LogUtils.log("ACTION_UP");
							}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								if (selectedView != null &&selectedView!=v){
									v.setBackgroundResource(R.drawable.toogle_l_page_list_bg_2);
									v.findViewById(R.id.row_icon).setBackgroundResource(temp.iconRes);
									((TextView)v.findViewById(R.id.row_title)).setTextColor(colorStateList);
									LogUtils.log("ACTION_CANCEL");
								}
							}
							// Returning false leaves the event unconsumed, so the click listener
							// above still fires after ACTION_UP.
							return false;
						}
					});
					subView.setTag(Integer.valueOf(i));
					hidden.addView(subView);
				}
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hidden.getLayoutParams();
				// The height is 45 scaled pixels per sub-row. For example, with scaledDensity 2.0
				// and 3 sub-rows it gives 2.0 × 45 × 3 = 270 px.
				params.height = (int) (BMapApiDemoApp.displayMetrics.scaledDensity * 45 * list
						.size());
				hidden.setLayoutParams(params);
			}
			// The animation gets the hidden container of the previously open group, or null if
			// none is open, along with this group's container, over 250 ms.
			ExpandAnimation expandAnim = new ExpandAnimation(
					currentShowingItem == null ? null : currentShowingItem
							.findViewById(R.id.hidden), hidden, 250);
			expandAnim.setInterpolator(AnimationUtils.loadInterpolator(getActivity(),
					android.R.anim.accelerate_decelerate_interpolator));
			hidden.startAnimation(expandAnim);
			// The forward rotation always starts. When this tap closes the already open group, the
			// reverse rotation started next replaces it.
			view.findViewById(R.id.arrow).startAnimation(rotateAnimation);
			if (((LeftMenuAdapter<LeftMenuItem>) lv.getAdapter()).getOpened() == position) {
				((LeftMenuAdapter<LeftMenuItem>) lv.getAdapter()).setOpened(-1);
				view.findViewById(R.id.arrow).startAnimation(
						rotateAnimationReverse);
				currentShowingItem = null;
			} else {
				((LeftMenuAdapter<LeftMenuItem>) lv.getAdapter())
						.setOpened(position);
				currentShowingItem = view;
			}
		} else {
			// Divider items are ignored. For any other item, the old highlight is cleared, the
			// tapped row is highlighted, and the sliding mode is set.
			LeftMenuItem leftMenuItem = (LeftMenuItem) listClass.get(position);
			if (!leftMenuItem.tag.equals("divider")) {
				// A row tapped again while already selected skips the reset and is simply
				// highlighted again.
				if (selectedView != null &&selectedView!=view) {
					selectedView.setBackgroundResource(R.drawable.toogle_l_page_list_bg);
						((TextView)selectedView.findViewById(R.id.row_title)).setTextColor(colorStateList);

					((ImageView)selectedView.findViewById(R.id.row_icon)).setBackgroundResource(selectedView_leftMenuItem.iconRes);
				}
				view.setBackgroundResource(R.drawable.l_page_list_bg_hl);
				((TextView)view.findViewById(R.id.row_title)).setTextColor(hl_color);
				((ImageView)view.findViewById(R.id.row_icon)).setBackgroundResource(leftMenuItem.hl_id);
				selectedView = view;
				selectedView_leftMenuItem=leftMenuItem;
				// 2: 左右两侧菜单, 0: 仅左侧菜单
				if(position==MainService.LEFTMENU_MAIN_POSITION||position==MainService.LEFTMENU_COMPLAINT_POSITION
						){
					ActivityBase.slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
				}else{

				ActivityBase.slidingMenu.setMode(SlidingMenu.LEFT);
				}
				// Positions other than setting, card, complaint and real estate open directly.
				// Those four require a logged-in user.
				if(position!=MainService.LEFTMENU_SETTING_POSITION
						&&position!=MainService.LEFTMENU_CARD_POSITION
						&&position!=MainService.LEFTMENU_COMPLAINT_POSITION
						&&position!=MainService.LEFTMENU_REALESTATE_POSITION){
					changeView(position, -1);
				}else if(MainService.usersInfo==null){
					// A visitor tapping a restricted entry only gets a toast, and the content does
					// not change.
					ToastUtil.showMessage(getActivity(), "请先登录");
				}else if(position==MainService.LEFTMENU_CARD_POSITION){
					// With no card logged in, the card login screen opens and the content does not
					// change.
					if (MainService.countryCard==null) {
						Intent intent = new Intent(getActivity(), ActivityCardLogin.class);
						startActivity(intent);
					}else if(position==MainService.LEFTMENU_SETTING_POSITION){
						System.out.println("111111");
							Intent intent = new Intent(getActivity(), ActivitySetting.class);
							startActivity(intent);
					}else{

						// The card is logged in, so the card fragment opens like any other item.
						changeView(position, -1);
					}
				}else{
					// Setting, complaint and real estate open for logged-in users through the
					// usual path.
					changeView(position, -1);
				}
			}
		}
	}
}
