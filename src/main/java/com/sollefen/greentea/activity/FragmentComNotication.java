/*
 * Shows a screen with two tabs, community broadcasts and notifications, in one pull-to-refresh
 * list, swapping which adapter the list uses depending on tabChoose. Loads are not fetched here:
 * each refresh or page request is queued as a Task on MainService.taskList, tagged with this
 * fragment's toString(). The result comes back through refresh(Message), where msg.what picks
 * between replacing the list (INFO_REFRESH) and appending to it (INFO_MORE). The result goes to
 * whichever tab tabChoose names at that moment. The view tree is inflated once in onCreate, and
 * onCreateView hands back that same tree.
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.ShowBigBitmap;
import com.sollefen.common.StringUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.common.UiUtils;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.model.info.Picture;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentComNotication extends MyFragmentSliding implements ActivityFrame {

	/**
	 * Inflated once in onCreate and returned by every onCreateView call, so its listeners and list
	 * state survive when the fragment's view is recreated.
	 */
	private View root;

	MyAdapter<NewestInfo> communityListAdapter;

	ListView communityListView;

	MyAdapter<NewestInfo> notificationListAdapter;

	/**
	 * Replaced by each INFO_REFRESH result for the community tab; after INFO_MORE it is pointed at
	 * the adapter's full accumulated list.
	 */
	List<NewestInfo> communityList = new ArrayList<NewestInfo>();

	List<NewestInfo> notificationList = new ArrayList<NewestInfo>();

	private PullToRefreshListView mPullRefreshListView;

	ListView listView;

	/**
	 * A header row shown in place of items when the current tab's list is empty; while hidden it
	 * is also given zero height so it takes no space in the list.
	 */
	TextView noData;

	/**
	 * Height of the empty-list header in pixels, scaled for the display: for example, a
	 * scaledDensity of 3.0 gives 30 × 3.0 = 90 px.
	 */
	private int noDataHeight = (int) (30 * BMapApiDemoApp.displayMetrics.scaledDensity);

	// true while the community tab is selected, false for the notification tab
	boolean tabChoose = true;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Because root outlives any one view hierarchy, an earlier container may still hold it,
		// and Android rejects adding a view that already has a parent.
		if (root.getParent() != null)
			((ViewGroup) root.getParent()).removeView(root);
		root.findViewById(R.id.menu).setOnClickListener(this);
		((TextView) root.findViewById(R.id.navtitle)).setText("社区广播");
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Inflated without a parent so onCreateView can attach the same tree to whatever container
		// it gets.
		root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_community_noti, null);

		root.findViewById(R.id.community).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Switching to the community tab sets the adapter and blocks pull-up until a
				// result arrives. It then shows the refresh indicator and queues a type-4
				// INFO_REFRESH, but only when a user is logged in.
				tabChoose = true;

				listView.setAdapter(communityListAdapter);
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
				mPullRefreshListView.setRefreshing();
				Map<String, Object> getParam = new HashMap<String, Object>();
				if (MainService.usersInfo != null) {
					getParam.put("neighborhood_id", "1");
					getParam.put("info_type_id", "4");
					getParam.put("top", "5");
					Task task = new Task(FragmentComNotication.this.toString(), Task.INFO_REFRESH, getParam, null);
					MainService.taskList.add(task);
				}
			}
		});
		// The notification tab's listener is attached only if a user is logged in at creation
		// time; otherwise a "please log in first" toast is shown and the tab does nothing when
		// tapped.
		if (MainService.usersInfo != null)
			root.findViewById(R.id.notification).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					tabChoose = false;

					listView.setAdapter(notificationListAdapter);
					mPullRefreshListView.setMode(Mode.BOTH);
					initNotification();
				}
			});
		else
			ToastUtil.showMessage(getActivity(), "请先登录");

		// The click handlers above read mPullRefreshListView and listView only when tapped, so
		// assigning them here is early enough; init() at the end of onCreate needs both set.
		mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setFilterTouchEvents(true);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		listView = mPullRefreshListView.getRefreshableView();

		noData = new TextView(getActivity());
		noData.setText("暂无动态");
		noData.setGravity(Gravity.CENTER|Gravity.CENTER);
		noData.setTextColor(Color.BLACK);
        noData.setTextSize(14);
        noData.setVisibility(View.GONE);
        noData.setHeight(0);
		
		// Header views are added before the adapter is set further down, an order that older
		// Android versions require for ListView headers.
		listView.addHeaderView(noData);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// Pull-down reloads the visible tab from its first page.
				if (tabChoose)
					init();
				else
					initNotification();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging reads the last item of the current tab's adapter; an empty list ends the
				// refresh at once without sending a request.
				MyAdapter<NewestInfo> adapter = tabChoose ? communityListAdapter : notificationListAdapter;
				if(adapter.getList().size() > 0)
				{
					Map<String, Object> getParam = new HashMap<String, Object>();
					getParam.put("neighborhood_id", "1");
					// The created_at value of the last loaded item is sent as the paging cursor,
					// so the request continues from where the current list ends.
					getParam.put("time", adapter.getList().get(adapter.getList().size()-1).getCreated_at());
					if (tabChoose)
						getParam.put("info_type_id", "4");
					else
						getParam.put("info_type_id", "5");
					getParam.put("top", "5");
					Task task = new Task(FragmentComNotication.this.toString(), Task.INFO_MORE, getParam, null);
					MainService.taskList.add(task);
				}
				else
					mPullRefreshListView.onRefreshComplete();
			}
		});

		communityListAdapter = new MyAdapter<NewestInfo>(communityList, getActivity(), new MyAdapter.OnGetItemViewListener<NewestInfo>() {

			// Target image width is the screen width minus 34 scaled pixels of margin; for
			// example, 1080 px at scaledDensity 3.0 gives 1080 − 102 = 978 px.
			int width = (int) (BMapApiDemoApp.displayMetrics.widthPixels - 34 * BMapApiDemoApp.displayMetrics.scaledDensity);
			ViewHolderCommunity viewHolderCommunity;

			@Override
			public View getView(List<NewestInfo> list, Context context, int position, View itemView, ViewGroup parent, boolean isBusy) {

				// A fresh holder is filled only when a new row is inflated; for a recycled row it
				// is replaced by the holder stored in that row's tag.
				viewHolderCommunity = new ViewHolderCommunity();
				final NewestInfo newestInfo = list.get(position);
				if (itemView == null) {
					itemView = LayoutInflater.from(context).inflate(R.layout.item_index_body_community, null);
					viewHolderCommunity.title = (TextView) itemView.findViewById(R.id.title);
					viewHolderCommunity.houseImage = (ImageView) itemView.findViewById(R.id.houseImage);
					viewHolderCommunity.headImage = (ImageView) itemView.findViewById(R.id.headImage);
					viewHolderCommunity.time = (TextView) itemView.findViewById(R.id.time);
					viewHolderCommunity.tag = (TextView) itemView.findViewById(R.id.tag);
					viewHolderCommunity.commentCount = (TextView) itemView.findViewById(R.id.commentCount);
					viewHolderCommunity.loveCount = (TextView) itemView.findViewById(R.id.loveCount);

					itemView.setTag(viewHolderCommunity);
				} else {
					viewHolderCommunity = (ViewHolderCommunity) itemView.getTag();
				}

				Bitmap bitmapCom = BitmapFactory.decodeResource(getResources(), R.drawable.manger);
				Bitmap bCom = UiUtils.getRoundedCornerBitmap(bitmapCom, 55f);
				viewHolderCommunity.headImage.setImageBitmap(bCom);

				viewHolderCommunity.title.setText(newestInfo.getTitle());
				viewHolderCommunity.commentCount.setText(newestInfo.getComment_count() + "");
				viewHolderCommunity.loveCount.setText(newestInfo.getFavorite_count() + "");
				viewHolderCommunity.time.setText(StringUtils.transDateCommunity(newestInfo.getCreated_at()));
				viewHolderCommunity.tag.setText("小区广播");

				// The picture block is shown only when the first picture has a non-empty URL.
				// Otherwise its parent container is hidden, so a recycled row cannot keep showing
				// an earlier item's image.
				if (newestInfo.getReal_estate_info().getPictures().size() > 0 && newestInfo.getReal_estate_info().getPictures().get(0).getUrl() != null
						&& !"".equals(newestInfo.getReal_estate_info().getPictures().get(0).getUrl())) {
					// Height follows the picture's height-to-width ratio, capped at 350 px. For
					// example, ratio 0.5 × 978 = 489, which is capped to 350.
					int height = (int) (newestInfo.getReal_estate_info().getPictures().get(0).getRate_height_width() * width);
					LayoutParams layoutParams = viewHolderCommunity.houseImage.getLayoutParams();
					layoutParams.height = height > 350 ? 350 : height;
					communityListAdapter.imageLoader.loadImage(newestInfo.getReal_estate_info().getPictures().get(0).getUrl(), viewHolderCommunity.houseImage, null,isBusy, false);
					viewHolderCommunity.houseImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ShowBigBitmap.showImgUrl(getActivity(), newestInfo
									.getReal_estate_info().getPictures().get(0)
									.getUrl());
						}
					});
					((View) viewHolderCommunity.houseImage.getParent()).setVisibility(View.VISIBLE);
				}
                else
                	((View) viewHolderCommunity.houseImage.getParent()).setVisibility(View.GONE);
				return itemView;
			}

		});

		notificationListAdapter = new MyAdapter<NewestInfo>(notificationList, getActivity(), new MyAdapter.OnGetItemViewListener<NewestInfo>() {
			int okColor = getResources().getColor(R.color.solved);
			int notOkColor = getResources().getColor(R.color.unsolved);

			@Override
			public View getView(List<NewestInfo> list, Context context, int position, View itemView, ViewGroup parent, boolean isBusy) {

				ViewHolderNotification viewHolderNotification = new ViewHolderNotification();
				final NewestInfo notification = list.get(position);

				if (itemView == null) {
					itemView = LayoutInflater.from(context).inflate(R.layout.item_index_body_notification, null);
					viewHolderNotification.title = (TextView) itemView.findViewById(R.id.title);
					viewHolderNotification.headImage = (ImageView) itemView.findViewById(R.id.headImage);
					viewHolderNotification.time = (TextView) itemView.findViewById(R.id.time);
					viewHolderNotification.tag = (TextView) itemView.findViewById(R.id.tag);
					viewHolderNotification.marked = (TextView) itemView.findViewById(R.id.marked);
					viewHolderNotification.loveCount = (TextView) itemView.findViewById(R.id.loveCount);
					viewHolderNotification.commentCount = (TextView) itemView.findViewById(R.id.commentCount);
					itemView.setTag(viewHolderNotification);
				} else {
					viewHolderNotification = (ViewHolderNotification) itemView.getTag();
				}

				Bitmap bitmapCom = BitmapFactory.decodeResource(getResources(), R.drawable.manger);
				Bitmap bCom = UiUtils.getRoundedCornerBitmap(bitmapCom, 55f);
				viewHolderNotification.headImage.setImageBitmap(bCom);

				// The status label gets the solved colour only when the status id equals
				// MainService.INFO_STATE_NOTIFICATION_WAIT_SEND; every other status gets the
				// unsolved colour.
				if (notification.getNotification_info().getNotification_status().getId() == MainService.INFO_STATE_NOTIFICATION_WAIT_SEND)
					viewHolderNotification.marked.setBackgroundColor(okColor);
				else
					viewHolderNotification.marked.setBackgroundColor(notOkColor);

				viewHolderNotification.marked.setText(notification.getNotification_info().getNotification_status().getName());
				viewHolderNotification.title.setText(notification.getTitle());
				viewHolderNotification.tag.setText(notification.getNotification_info().getNotification_type().getName());
				viewHolderNotification.time.setText(StringUtils.transDateCommunity(notification.getCreated_at()));
				viewHolderNotification.commentCount.setText(notification.getComment_count() + "");
				viewHolderNotification.loveCount.setText(notification.getFavorite_count() + "");

				return itemView;
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An id of -1 marks a row outside the adapter's data, such as the noData header,
				// and is ignored. Any other id is used directly as the index into the list of the
				// currently selected tab.
				if (id != -1) {
					Bundle bundle = new Bundle();
					if (tabChoose)
						bundle.putInt("info_id", communityListAdapter.getList().get((int) id).getId());
					else
						bundle.putInt("info_id", notificationListAdapter.getList().get((int) id).getId());
					Intent intent = new Intent(getActivity(), ActivityInfoDetail.class);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		});

		// The community tab is the default, matching tabChoose's initial true, and init() starts
		// its first load once every view and adapter above exists.
		listView.setAdapter(communityListAdapter);
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init(Object... obj) {

		// Loads the first community page whichever tab is showing. PULL_FROM_START disables
		// pull-up until refresh() restores BOTH, so no page request can go out before the first
		// page arrives.
		mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setRefreshing();

		Map<String, Object> getParam = new HashMap<String, Object>();
		getParam.put("neighborhood_id", "1");
		getParam.put("info_type_id", "4");
		getParam.put("top", "5");
		Task task = new Task(this.toString(), Task.INFO_REFRESH, getParam, null);
		MainService.taskList.add(task);
	}

	private void initNotification() {

		// Unlike init(), this leaves the pull mode alone; the notification tab's click handler
		// sets it first. The request carries the user's token and is queued only when a user is
		// logged in.
		mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
		mPullRefreshListView.setRefreshing();
		Map<String, Object> getParam = new HashMap<String, Object>();
		if (MainService.usersInfo != null) {
			getParam.put("top", "5");
			getParam.put("token", MainService.usersInfo.getToken());
			getParam.put("info_type_id", "5");
			getParam.put("neighborhood_id", "1");
			Task task = new Task(FragmentComNotication.this.toString(), Task.INFO_REFRESH, getParam, null);
			MainService.taskList.add(task);
		}
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		// Each result is applied to the tab selected when it arrives, and the noData header is
		// sized to match that tab's list.
		switch (msg.what) {
		case Task.INFO_REFRESH:
			if (tabChoose) {
				// A refresh result replaces the community list wholesale and is handed to the
				// adapter.
				communityList = (ArrayList<NewestInfo>) msg.obj;
				communityListAdapter.refreshData(communityList);
				if (communityList.size() == 0)
				{
					noData.setVisibility(View.VISIBLE);
		            noData.setHeight(noDataHeight);
				}
				else
				{
					noData.setVisibility(View.GONE);
		            noData.setHeight(0);
				}
			}
			else {
				notificationList = (ArrayList<NewestInfo>) msg.obj;
				notificationListAdapter.refreshData(notificationList);
				if (notificationList.size() == 0)
				{
					noData.setVisibility(View.VISIBLE);
		            noData.setHeight(noDataHeight);
				}
				else
				{
					noData.setVisibility(View.GONE);
		            noData.setHeight(0);
				}
			}

			// After any refresh, scrolling is re-enabled, pulling from both ends is allowed so
			// paging can start, and the refresh indicator is closed.
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			mPullRefreshListView.setMode(Mode.BOTH);
			mPullRefreshListView.onRefreshComplete();
			break;
		case Task.INFO_MORE:
			if (tabChoose) {
				// A page result is appended to the adapter. The field is then re-read from the
				// adapter so it, and the empty check below, cover the whole accumulated list
				// rather than only the new page.
				communityList = (ArrayList<NewestInfo>) msg.obj;
				communityListAdapter.addMoreData(communityList);
				communityList = communityListAdapter.getList();
				if (communityList.size() == 0)
				{
					noData.setVisibility(View.VISIBLE);
		            noData.setHeight(noDataHeight);
				}
				else
				{
					noData.setVisibility(View.GONE);
		            noData.setHeight(0);
				}
			} else {
				// Same append-then-re-read sequence as the community branch, for the notification
				// list.
				notificationList = (ArrayList<NewestInfo>) msg.obj;
				notificationListAdapter.addMoreData(notificationList);
				notificationList = notificationListAdapter.getList();
				if (notificationList.size() == 0)
				{
					noData.setVisibility(View.VISIBLE);
		            noData.setHeight(noDataHeight);
				}
				else
				{
					noData.setVisibility(View.GONE);
		            noData.setHeight(0);
				}
			}
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			mPullRefreshListView.setMode(Mode.BOTH);
			mPullRefreshListView.onRefreshComplete();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Both adapters own image loaders, and each is cleared before the fragment is torn down.
		communityListAdapter.imageLoader.clearOnExit();
		notificationListAdapter.imageLoader.clearOnExit();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Each resume reloads the list of the tab that is showing.
		if (tabChoose) init(); else initNotification();
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
}
