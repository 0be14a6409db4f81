/*
 * Shows a villager card's number and balance and a paged, pull-to-refresh list of its spending
 * records for a chosen date range. onCreate builds the view once, wires the pull listener and the
 * one-week, one-month and three-month buttons, and each path queues a signed request Task on
 * MainService.taskList. init always asks for page 1, and a pull-up asks for the next page. refresh
 * receives results by msg.what, either replacing the list or appending to it, and restores the
 * pull modes. The range fields, page counter and record list are shared by all these paths.
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.Encryption;
import com.sollefen.common.ListViewUtils;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyAdapter.OnGetItemViewListener;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Consum;
import com.sollefen.greentea.model.CountryCard;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCardInfo extends MyFragmentSliding implements ActivityFrame {
	private View root;
	private TextView card_id, money;
	private PullToRefreshListView mPullRefreshListView;
	TextView noData;
	MyAdapter<Consum> consumListAdapter;
	ListView consumListView;
	/**
	 * Page last requested; init resets it to 1 and each successful pull-up raises it by one before
	 * sending.
	 */
	private Integer pageId = 1;
	CountryCard countryCard;
	/**
	 * Reassigned in refresh; after a load-more it refers to the adapter's combined list, so the
	 * pull-up handler reads the page count from its first element.
	 */
	List<Consum> consumList = new ArrayList<Consum>();
	/**
	 * Range bounds in yyyy-MM-dd format, sent with every request; onCreate starts them at the last
	 * seven days and the range buttons overwrite them before calling init.
	 */
	private String sDate, eDate;
	/**
	 * Pixel height used when the empty-list header is shown, e.g. a scaledDensity of 2 gives 60
	 * px.
	 */
	private int noDataHeight = (int) (30 * BMapApiDemoApp.displayMetrics.scaledDensity);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 务必要加这一行，否则会报错
		if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		root.findViewById(R.id.menu).setOnClickListener(this);
		((TextView) root.findViewById(R.id.navtitle)).setText("村民卡");
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated here, with no parent, so the same views and list keep their state when
		// onCreateView runs again.
		root = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.activity_info_card, null);

		// 获得当前日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date();
		eDate = sdf.format(dt);

		// 默认显示一周
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		// A lenient Calendar carries a negative day back into the previous month, e.g. on the 3rd
		// the day becomes -4 and normalises to a date late in the prior month.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - 7);
		Date week = now.getTime();
		String oneWeek = sdf.format(week);
		sDate = oneWeek;

		// The card must already be set on MainService, since its number, balance, ID and random
		// code are read right away.
		countryCard = MainService.countryCard;

		card_id = (TextView) root.findViewById(R.id.card_id);
		card_id.setText(countryCard.getCard());

		money = (TextView) root.findViewById(R.id.money);
		money.setText(countryCard.getMoney() + "元");

		mPullRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		mPullRefreshListView.setFilterTouchEvents(true);
		consumListView = mPullRefreshListView.getRefreshableView();

		noData = new TextView(getActivity());
		noData.setText("暂无动态");
		noData.setGravity(Gravity.CENTER);
		noData.setTextColor(Color.BLACK);
		noData.setTextSize(14);
		noData.setVisibility(View.GONE);

		// The header stays in the list permanently; zero height plus GONE hides it, and refresh
		// gives it noDataHeight when a result list is empty.
		noData.setHeight(0);

		consumListView.addHeaderView(noData);

		init();
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView
								.setLastUpdatedLabel(DateUtils
										.formatDateTime(getActivity(),
												System.currentTimeMillis(),
												DateUtils.FORMAT_SHOW_TIME
														| DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL));
						init();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page count comes from the first record, e.g. pageNum 3 with pageId 1
						// requests page 2; at page 3 the pull simply completes with no request.
						if (consumList.size() > 0) {
							Integer pageNum = Integer.valueOf(consumList.get(0)
									.getPageNum());
							if (pageId < pageNum) {
								pageId++;
								Map<String, Object> getParam = new HashMap<String, Object>();
								getParam.put("id", countryCard.getID());
								getParam.put("sDate", sDate);
								getParam.put("eDate", eDate);
								getParam.put("pageId", pageId);
								getParam.put("randomCode",
										countryCard.getRandomCode());
								// Signature input joins each parameter name and value in
								// alphabetical key order (eDate, id, pageId, randomCode, sDate),
								// then a fixed suffix; it uses the same order as init.
								String sign = Encryption
										.MD5("eDate"
												+ eDate
												+ "id"
												+ countryCard.getID()
												+ "pageId"
												+ pageId
												+ "randomCode"
												+ countryCard.getRandomCode()
												+ "sDate"
												+ sDate
												+ "YOUR_SIGN_KEY");
								getParam.put("sign", sign);
								Task task = new Task(FragmentCardInfo.this
										.toString(), Task.CONSUM_INFO_MORE,
										getParam, null);
								// The result comes back through refresh under
								// Task.CONSUM_INFO_MORE, which appends it and ends the pull.
								MainService.taskList.add(task);
							} else mPullRefreshListView.onRefreshComplete();
						} else {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
		consumListAdapter = new MyAdapter<Consum>(consumList,getActivity(),new OnGetItemViewListener<Consum>() {

			@Override
			public View getView(List<Consum> list, Context c, int position,
					View view, ViewGroup vg, boolean isBusy) {
				// A fresh row layout is inflated on each call and filled from the record at
				// position.
				ViewHolderCard viewHolderCard = new ViewHolderCard();
				Consum consum = list.get(position);
				view = LayoutInflater.from(c).inflate(
						R.layout.item_index_body_card, null);
				viewHolderCard.consumAim = (TextView) view
						.findViewById(R.id.consumAim);
				viewHolderCard.consumMoney = (TextView) view
						.findViewById(R.id.consumMoney);
				viewHolderCard.consumTime = (TextView) view
						.findViewById(R.id.consumTime);

				viewHolderCard.consumAim.setText(consum.getConsumAim());
				viewHolderCard.consumMoney.setText(consum.getConsumMoney());
				viewHolderCard.consumTime.setText(consum.getConsumTime());

				return view;
			}
		});
		ListViewUtils.setScrollListener(consumListView,
				consumListAdapter);
		consumListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}

				});
		consumListView.setAdapter(consumListAdapter);

		root.findViewById(R.id.oneWeek).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获得当前日期
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date dt = new Date();
						eDate = sdf.format(dt);
						// 显示一周
						Calendar now = Calendar.getInstance();
						now.setTime(new Date());
						now.set(Calendar.DATE, now.get(Calendar.DATE) - 7);
						Date week = now.getTime();
						String oneWeek = sdf.format(week);
						sDate = oneWeek;
						init();
					}

				});

		root.findViewById(R.id.oneMonth).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获得当前日期
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date dt = new Date();
						eDate = sdf.format(dt);
						// 显示一个月
						Calendar now = Calendar.getInstance();
						now.setTime(new Date());
						// In January the month becomes -1, which the lenient Calendar turns into
						// December of the previous year; the three-month button relies on the same
						// roll-over.
						now.set(Calendar.MONTH, now.get(Calendar.MONTH) - 1);
						Date month = now.getTime();
						String oneMonth = sdf.format(month);
						sDate = oneMonth;
						init();
					}

				});

		root.findViewById(R.id.threeMonth).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获得当前日期
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date dt = new Date();
						eDate = sdf.format(dt);
						// 显示三个月
						Calendar now = Calendar.getInstance();
						now.setTime(new Date());
						now.set(Calendar.MONTH, now.get(Calendar.MONTH) - 3);
						Date three = now.getTime();
						String threeMonth = sdf.format(three);
						sDate = threeMonth;
						init();
					}
				});

		init();
	}

	class ViewHolderCard {
		TextView consumAim, consumMoney, consumTime;
	}

	@Override
	public void init(Object... obj) {
		// 重新加载时从第一页开始
		pageId = 1;
		// Only pull-from-start is allowed while page 1 loads, so a pull-up cannot send a load-more
		// against a list about to be replaced; refresh switches back to BOTH.
		mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setRefreshing();
		Map<String, Object> getParam = new HashMap<String, Object>();
		getParam.put("id", countryCard.getID());
		getParam.put("sDate", sDate);
		getParam.put("eDate", eDate);
		getParam.put("pageId", pageId);
		getParam.put("randomCode", countryCard.getRandomCode());
		// Built exactly as in the pull-up handler, but with pageId fixed at 1.
		String sign = Encryption.MD5("eDate" + eDate + "id"
				+ countryCard.getID() + "pageId" + pageId + "randomCode"
				+ countryCard.getRandomCode() + "sDate" + sDate
				+ "YOUR_SIGN_KEY");
		getParam.put("sign", sign);
		// Tagged with this fragment's toString() and queued; the reply is handled in refresh under
		// Task.CONSUM_INFO_REFRESH.
		Task task = new Task(FragmentCardInfo.this.toString(),
				Task.CONSUM_INFO_REFRESH, getParam, null);
		MainService.taskList.add(task);
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.CONSUM_INFO_REFRESH:
			// The result replaces the whole list, so a range change discards earlier pages.
			consumList = (ArrayList) msg.obj;
			consumListAdapter.refreshData(consumList);
			if (consumList.size() == 0) {
				// 没有数据
				noData.setVisibility(View.VISIBLE);
				noData.setHeight(noDataHeight);
			} else {
				noData.setVisibility(View.GONE);
				noData.setHeight(0);
			}
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			mPullRefreshListView.setMode(Mode.BOTH);
			mPullRefreshListView.onRefreshComplete();
			break;

		case Task.CONSUM_INFO_MORE:
			consumList = (ArrayList) msg.obj;
			consumListAdapter.addMoreData(consumList);
			// Points consumList at the combined list so the empty check and the next pull-up see
			// every loaded record, not just the new page.
			consumList = consumListAdapter.getList();
			if (consumList.size() == 0) {
				// 没有数据
				noData.setVisibility(View.VISIBLE);
				noData.setHeight(noDataHeight);
			} else {
				noData.setVisibility(View.GONE);
				noData.setHeight(0);
			}
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			// Re-enabling pull-up here is what lets the user ask for the following page.
			mPullRefreshListView.setMode(Mode.BOTH);
			mPullRefreshListView.onRefreshComplete();
			break;
		}

	}
}
