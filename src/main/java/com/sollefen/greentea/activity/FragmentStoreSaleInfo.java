/*
 * Lists a store's discount offers, read from the detail held by the host ActivityStoreDetails
 * rather than fetched here. Pulling is turned off, so the list only changes when setValue swaps in
 * getDiscount_infos(). That happens from init() at creation if the detail is already loaded, or
 * from refresh on a GET_STORE_DETAIL message. An empty result shows the empty-state header; a
 * non-empty one collapses it.
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.ListViewUtils;
import com.sollefen.custome.MyAdapter;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.storeDetail.DiscountInfos;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentStoreSaleInfo extends Fragment implements ActivityFrame {
	View root;
	ListView listView;
	ActivityStoreDetails parent;
	MyAdapter<DiscountInfos> adapter;
	List<DiscountInfos> list = new ArrayList<DiscountInfos>();
	private PullToRefreshListView mPullRefreshListView;
	TextView noData;// 暂无数据
	/**
	 * 30 scaled pixels in pixels: with scaledDensity 1.5 the header is 45 px tall when shown.
	 */
	private int noDataHeight = (int) (30 * BMapApiDemoApp.displayMetrics.scaledDensity);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the single root built in onCreate, after detaching it from any earlier parent,
		// since a view can have only one parent.
		if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		return root;
	}

	@Override
	public void onResume() {
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views and the adapter are built once here; onCreateView, onResume and onDestroy all use
		// them and so must run after this.
		root = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_store_details_tab_sale_info, null);
		mPullRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setFilterTouchEvents(true);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		listView = mPullRefreshListView.getRefreshableView();
		parent = (ActivityStoreDetails) getActivity();
		// 关闭下拉+上拉
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 初始添加暂无数据
		noData = new TextView(getActivity());
		noData.setText("暂无动态");
		noData.setGravity(Gravity.CENTER);
		noData.setTextColor(Color.BLACK);
		noData.setTextSize(14);
		noData.setVisibility(View.GONE);
		noData.setHeight(0);
		// The header is added before setAdapter with height 0 and GONE; setValue toggles its
		// visibility and height together.
		listView.addHeaderView(noData);

		adapter = new MyAdapter<DiscountInfos>(list, getActivity(),
				new MyAdapter.OnGetItemViewListener<DiscountInfos>() {
					Drawable defaultDrawable = getResources().getDrawable(
							R.drawable.no_pic_building);

					class ViewHolderOnSale {
						ImageView img;
						TextView title;
						TextView content;
					}

					@Override
					public View getView(List<DiscountInfos> list,
							Context context, int position, View convertView,
							ViewGroup parent, boolean isBusy) {
						ViewHolderOnSale viewHolderOnSale = new ViewHolderOnSale();
						DiscountInfos discountInfos = list.get(position);
						// A new row is inflated and its three views kept in its tag; a recycled
						// row reads them back from the tag.
						if (convertView == null) {
							convertView = getActivity().getLayoutInflater()
									.inflate(R.layout.item_store_onsale, null);
							viewHolderOnSale.img = (ImageView) convertView
									.findViewById(R.id.img);
							viewHolderOnSale.title = (TextView) convertView
									.findViewById(R.id.title);
							viewHolderOnSale.content = (TextView) convertView
									.findViewById(R.id.content);
							convertView.setTag(viewHolderOnSale);
						} else {
							viewHolderOnSale = (ViewHolderOnSale) convertView
									.getTag();
						}
						// 加载图片
						adapter.imageLoader.loadImage(discountInfos
								.getPicture().getUrl(), viewHolderOnSale.img, null, isBusy, false);
						// 加载标题
						viewHolderOnSale.title.setText(discountInfos.getTitle());
						// 加载描述
						viewHolderOnSale.content.setText(discountInfos
								.getContent());
						return convertView;
					}
				});
		ListViewUtils.setScrollListener(listView, adapter);
		listView.setAdapter(adapter);
		// Called from onCreate, so the offers are shown right away if the host already holds the
		// detail.
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init(Object... obj) {
		// Data may not be ready at creation time. In that case refresh with code 112 calls
		// setValue once the detail is available.
		if (parent.getStoreDetail() != null) {
			setValue();
		}
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_STORE_DETAIL:
			setValue();
			break;
		default:
			break;
		}
	}

	private void setValue() {
		// The list field is replaced by the detail's discount list, and the adapter is set to it,
		// so both refer to the same list from here on.
		list = parent.getStoreDetail().getDiscount_infos();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// 提示暂无数据
		if (list.size() == 0) {
			// An empty offer list shows the header at noDataHeight; otherwise it collapses to 0 so
			// no blank row stays above the offers.
			noData.setVisibility(View.VISIBLE);
			noData.setHeight(noDataHeight);
		} else {
			noData.setVisibility(View.GONE);
			noData.setHeight(0);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the adapter's image loader and removes this fragment from
		// MainService.activityFrameList before the fragment is destroyed.
		adapter.imageLoader.clearOnExit();
		MainService.activityFrameList.remove(this);
		super.onDestroy();
	}

}
