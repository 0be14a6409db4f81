/*
 * Shows two lists in one GridView: nearby stores, which can be filtered by merchant type, and
 * current discounts. Each data request is queued as a Task on MainService.taskList, keyed by this
 * fragment's toString(). The replies come back through refresh(Message), chosen by msg.what, and
 * either replace the adapter's list or append to it. The shared fields tabChoose, page and tag
 * record which tab is active, which page is loaded and which filter applies. A Baidu location fix
 * stored in myLocation supplies the distance column on store rows. Pulling the header reloads page
 * 1 of the active tab, and pulling the footer requests the next page.
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.sollefen.common.GoogleMapConverUtils;
import com.sollefen.common.GridViewUtils;
import com.sollefen.common.StringUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.custome.PopMenu;
import com.sollefen.custome.PullToRefreshView;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.SellerType;
import com.sollefen.greentea.model.Tag;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.arroundSeller.Store;
import com.sollefen.greentea.model.storeDetail.DiscountInfos;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentAroundStore extends MyFragmentSliding implements
		ActivityFrame, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		View.OnClickListener {
	/**
	 * Inflated once in onCreate and handed back by every onCreateView call, so the same view tree
	 * is reused when the view is recreated.
	 */
	private View root;
	TextView navtitle;
	TextView tagView;
	LinearLayout background;
	TextView note;
	GridView gridView;
	MyAdapter<Store> shopListAdapter;
	MyAdapter<DiscountInfos> salesAdapter;
	List<DiscountInfos> saleslist = new ArrayList<DiscountInfos>();// 特惠数据
	List<Store> shopList = new ArrayList<Store>();// 商家数据
	List<Tag> tagList = new ArrayList<Tag>();
	/**
	 * false means the store tab is active and true means the discount tab. It decides which list
	 * the footer refresh extends and which list a grid click indexes into.
	 */
	boolean tabChoose = false;
	private PopMenu popMenu;
	ImageView arrow;
	/**
	 * The default "all" filter. Its merchant type id "-1" is sent as an empty merchant_type_id. It
	 * is also the first entry of tagList, so it sits at pop menu position 0.
	 */
	Tag tag = new Tag(true, "全部商家", "-1");
	private PullToRefreshView pullToRefreshView;
	/**
	 * Stays null until a location with a non-null address arrives. While it is null, store rows
	 * show fallback text instead of a distance.
	 */
	BDLocation myLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// root outlives any single container, so it may still be attached to the previous parent.
		// Detaching it first avoids the exception Android throws when a view that already has a
		// parent is added again.
		if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		root.findViewById(R.id.menu).setOnClickListener(this);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The location callback calls shopListAdapter, which is only assigned further down in this
		// method.
		initLocation();
		root = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_around_seller, null);
		background = (LinearLayout) root.findViewById(R.id.background);
		navtitle = (TextView) root.findViewById(R.id.navtitle);
		navtitle.setText("新品优惠");
		navtitle.setVisibility(View.GONE);
		root.findViewById(R.id.tagWrapper).setVisibility(View.VISIBLE);
		note = (TextView) root.findViewById(R.id.note);
		tagView = (TextView) root.findViewById(R.id.tag);
		tagView.setText(tag.getName());
		pullToRefreshView = (PullToRefreshView) root
				.findViewById(R.id.pull_refresh_list);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		gridView = (GridView) root.findViewById(R.id.indexGridView);
		GridViewUtils.setScrollListener(gridView, shopListAdapter);
		// Seller types returned for GET_SELLER_TYPE are appended after this default tag.
		tagList.add(tag);
		popMenu = new PopMenu(getActivity());
		arrow = (ImageView) root.findViewById(R.id.tag_arrow);
		// 请求门店类型
		Task task = new Task(toString(), Task.GET_SELLER_TYPE, null,
				null);
		MainService.taskList.add(task);
		/* 相关按钮的点击事件 */
		root.findViewById(R.id.shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initAround();
				int color_shop = getResources().getColor(
						R.color.color_background_shop);
				background.setBackgroundColor(color_shop);
				navtitle.setVisibility(View.GONE);
				root.findViewById(R.id.tagWrapper).setVisibility(View.VISIBLE);
				tabChoose = false;
				gridView.setNumColumns(1);
			}
		});

		// Discount tab: loads page 1 of discounts, hides the tag filter and shows the title
		// instead.
		root.findViewById(R.id.youhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
				int color_youhui = getResources().getColor(
						R.color.color_background_news);
				background.setBackgroundColor(color_youhui);
				root.findViewById(R.id.tagWrapper).setVisibility(View.GONE);
				navtitle.setVisibility(View.VISIBLE);
				gridView.setNumColumns(1);
				tabChoose = true;
			}
		});
		salesAdapter = new MyAdapter<DiscountInfos>(saleslist,
				getActivity(), new MyAdapter.OnGetItemViewListener<DiscountInfos>() {
					// 特惠
					Drawable defaultDrawable = getResources().getDrawable(R.drawable.no_pic_building);
					public View getView(List<DiscountInfos> list,
							Context context, int position, View itemView,
							ViewGroup parent, boolean isBusy) {
						// A fresh holder is created on every call, but it is kept only when a new
						// row is inflated. Recycled rows take the holder stored in their tag.
						ViewHolderOnSale viewHolderOnSale = new ViewHolderOnSale();
						DiscountInfos discountInfos = list.get(position);
						if (itemView == null) {
							itemView = getActivity().getLayoutInflater()
									.inflate(R.layout.item_store_onsale_around,
											null);
							viewHolderOnSale.youhui_shop_name = (TextView) itemView
									.findViewById(R.id.youhui_shop_name);
							viewHolderOnSale.content = (TextView) itemView
									.findViewById(R.id.content);
							viewHolderOnSale.img = (ImageView) itemView
									.findViewById(R.id.img);
							viewHolderOnSale.title = (TextView) itemView
									.findViewById(R.id.title);
							itemView.setTag(viewHolderOnSale);
						} else {
							viewHolderOnSale = (ViewHolderOnSale) itemView
									.getTag();
						}
						salesAdapter.imageLoader.loadImage(discountInfos.getPicture_url(),
								viewHolderOnSale.img, null, isBusy, false);
						viewHolderOnSale.title.setText(discountInfos.getTitle());
						// Four leading spaces indent the first line of the content text.
						viewHolderOnSale.content.setText("    "+discountInfos.getContent());
						viewHolderOnSale.youhui_shop_name.setText(discountInfos.getStore_name());
						return itemView;
					}

					class ViewHolderOnSale {
						TextView title;
						TextView content;
						ImageView img;
						TextView youhui_shop_name;
					}
				});

		shopListAdapter = new MyAdapter<Store>(shopList,
				getActivity(), new MyAdapter.OnGetItemViewListener<Store>() {
					public View getView(List<Store> list, Context context,
							int position, View itemView, ViewGroup parent,
							boolean isBusy) {
						ViewHolderStore viewHolderStore = new ViewHolderStore();
						Store store = list.get(position);
						if (itemView == null) {
							itemView = LayoutInflater.from(context).inflate(
									R.layout.item_index_body_store, null);
							viewHolderStore.name = (TextView) itemView.findViewById(R.id.name);
							viewHolderStore.lei_bie = (TextView) itemView.findViewById(R.id.lei_bie);
							viewHolderStore.address = (TextView) itemView.findViewById(R.id.address);
							viewHolderStore.distance = (TextView) itemView.findViewById(R.id.distance);
							viewHolderStore.pic = (ImageView) itemView.findViewById(R.id.pic);
							viewHolderStore.shop_tag = (ImageView) itemView.findViewById(R.id.shop_tag);
							itemView.setTag(viewHolderStore);
						} else {
							viewHolderStore = (ViewHolderStore) itemView.getTag();
						}
						// Both points are passed as longitude, then latitude. The store's
						// coordinates are strings parsed with Double.valueOf, so a non-numeric
						// value throws NumberFormatException.
						if(myLocation !=null){
							double distance = GoogleMapConverUtils.getLongDistance
									(myLocation.getLongitude(), myLocation.getLatitude(),Double.valueOf(store.getLongitude()), Double.valueOf(store.getLatitude()));
							viewHolderStore.distance.setText(StringUtils.getDistanceText(distance));
						}else{
							viewHolderStore.distance.setText("无法定位");
						}
						// Visibility is set in both branches because a recycled row keeps whatever
						// state it had for its previous store.
						if(store.isIs_new_or_preference() == true){
							viewHolderStore.shop_tag.setVisibility(View.VISIBLE);
						}else{
							viewHolderStore.shop_tag.setVisibility(View.GONE);
						}
						viewHolderStore.lei_bie.setText(store.getMerchant_type().getName());
						viewHolderStore.name.setText(store.getName());
						viewHolderStore.address.setText(store.getAddress());
						shopListAdapter.imageLoader.loadImage(store.getIcon_url(), viewHolderStore.pic, null, isBusy, false);
						return itemView;
					}
				});
		/* gridView点击事件 */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Both branches open ActivityStoreDetails with a "store_id" extra. On the store
				// tab it is the store's own id; on the discount tab it is the discount's store_id.
				if (!tabChoose) {
					bundle.putSerializable("store_id",
							shopList.get(position).getId());
					Intent intent = new Intent(getActivity(),
							ActivityStoreDetails.class);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				} else {
					bundle.putSerializable("store_id",
							saleslist.get(position).getStore_id());
					Intent intent = new Intent(getActivity(),
							ActivityStoreDetails.class);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		});
		initAround();
		super.onCreate(savedInstanceState);
	}

	/**
	 * A non-null location with an address is stored and announced in a toast. A non-null location
	 * without an address only gets a failure toast. Either way the store list is redrawn so the
	 * distance column updates, while a null location is ignored.
	 */
	private void initLocation() {
		/* 百度地图设置定位 */
		GoogleMapConverUtils.getLocation(getActivity().getApplicationContext(), new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					if (location.getAddrStr() != null) {
						ToastUtil.showMessage(getActivity(),"您当前的位置在: \n" + location.getAddrStr());
						myLocation = location;
					} else {
						ToastUtil.showMessage(getActivity(),"无法定位您的位置");
					}
					shopListAdapter.notifyDataSetChanged();
				}
			}
			public void onReceivePoi(BDLocation location) {
			}

		});
	}

	// 特惠
	@Override
	public void init(Object... obj) {
		// Switches the grid to the discount adapter, stops any running refresh animation and asks
		// for page 1 with 10 items per page. The reply arrives as GET_STORE_SALES.
		page = 1;
		GridViewUtils.setScrollListener(gridView, salesAdapter);
		gridView.setAdapter(salesAdapter);
		pullToRefreshView.onFooterRefreshComplete();
		pullToRefreshView.onHeaderRefreshComplete();
		Map<String, Object> getParam = new HashMap<String, Object>();
		getParam.put("neighborhood_id", "1");// 暂时写的假数据
		getParam.put("per_page", "10");
		getParam.put("page", page + "");
		Task task = new Task(toString(), Task.GET_STORE_SALES, getParam,
				null);
		MainService.taskList.add(task);
	}

	// 门店
	public void initAround() {
		// Same as init but for stores, with 6 per page. For example, the default tag sends
		// merchant_type_id "" and a seller type with id "3" sends "3".
		page = 1;
		GridViewUtils.setScrollListener(gridView, shopListAdapter);
		gridView.setAdapter(shopListAdapter);
		pullToRefreshView.onFooterRefreshComplete();
		pullToRefreshView.onHeaderRefreshComplete();
		Map<String, Object> getParam = new HashMap<String, Object>();
		getParam.put("neighborhood_id", "1");
		getParam.put("per_page", "6");
		getParam.put("page", page + "");
		getParam.put("merchant_type_id","-1".equals(tag.getMerchant_type_id()) ? "": tag.getMerchant_type_id());
		Task task = new Task(toString(), Task.GET_AROUND_SELLER_REFRESH, getParam, null);
		MainService.taskList.add(task);
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_STORE_SALES:// 特惠
			// The discount list is rebuilt from only those replies whose discount status id is 1.
			// The note shows when that filtered list is empty, even if the server did return
			// items.
			List<DiscountInfos> replyList = (ArrayList<DiscountInfos>) msg.obj;
			saleslist = new ArrayList<DiscountInfos>();
			if (replyList.size() != 0) {
				for (DiscountInfos d : replyList) {
					if (d.getDiscount_status().getId() == 1) {
						saleslist.add(d);
					}
				}
			}
			// An empty reply lowers page, for example from 1 to 0 after a header refresh.
			if (replyList.size() == 0) {
				page = page - 1;
			}
			salesAdapter.setList(saleslist);
			salesAdapter.notifyDataSetChanged();
			if (saleslist.size() == 0) {
				note.setVisibility(View.VISIBLE);
			} else {
				note.setVisibility(View.GONE);
			}
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			break;
		case Task.GET_STORE_SALES_MORE:// 特惠,获取更多
			// Discounts are filtered the same way but appended. saleslist is then pointed at the
			// adapter's combined list, so the next footer request takes the created_at of the true
			// last item.
			List<DiscountInfos> moreReplyList = (ArrayList<DiscountInfos>) msg.obj;
			List<DiscountInfos> moreSales = new ArrayList<DiscountInfos>();
			if (moreReplyList.size() != 0) {
				for (DiscountInfos d : moreReplyList) {
					if (d.getDiscount_status().getId() == 1) {
						moreSales.add(d);
					}
				}
			}
			// Lowering page on an empty reply undoes the increment made in onFooterRefresh.
			if (moreReplyList.size() == 0) {
				page = page - 1;
			}
			salesAdapter.addMoreData(moreSales);
			saleslist = salesAdapter.getList();
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			break;

		case Task.GET_SELLER_TYPE:// 门店类型，用于筛选
			// Each seller type becomes an unselected tag after the default one. The tag wrapper's
			// click listener is installed only here, so the filter menu cannot open before types
			// arrive.
			ArrayList<SellerType> list = (ArrayList<SellerType>) msg.obj;
			for (SellerType temp : list) {
				tagList.add(new Tag(false, temp.getName(), temp.getId()));
			}
			popMenu.addItems(tagList);
			popMenu.setOnItemClickListener(popmenuItemClickListener);
			root.findViewById(R.id.tagWrapper).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popMenu.showAsDropDown(v);
						}
					});
			break;
		case Task.GET_AROUND_SELLER_REFRESH:
			// The reply replaces both shopList and the adapter's list, so a filter change or
			// header pull discards earlier pages.
			shopList = (ArrayList<Store>) msg.obj;
			shopListAdapter.setList(shopList);
			shopListAdapter.notifyDataSetChanged();
			if (shopList.size() == 0) {
				note.setVisibility(View.VISIBLE);
			} else {
				note.setVisibility(View.GONE);
			}
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			break;
		case Task.GET_AROUND_SELLER_MORE:
			// The reply is appended to the adapter, and shopList is then set to the adapter's full
			// list, so click positions and the footer's size check cover every loaded page. For
			// example, a footer pull moves page from 2 to 3; an empty reply sets it back to 2, so
			// the next pull asks for page 3 again.
			shopList = (ArrayList<Store>) msg.obj;
			if (shopList.size() == 0) {
				page = page - 1;
			}
			shopListAdapter.addMoreData(shopList);
			shopList = shopListAdapter.getList();
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * Selecting a filter marks only the chosen tag as showing, updates the label, reloads page 1
	 * of stores with the new merchant type and closes the menu.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			page = 1;
			// The loop variable hides the field only inside the loop. The assignment after it sets
			// the field that initAround reads.
			for (Tag tag : tagList) {
				tag.setShowing(false);
			}
			tag = tagList.get(position);
			tagView.setText(tag.getName());
			tagList.get(position).setShowing(true);
			initAround();
			popMenu.dismiss();
		}

	};

	@Override
	public void onDestroy() {
		// Both adapters own an image loader, and each is cleared before the fragment is destroyed.
		salesAdapter.imageLoader.clearOnExit();
		shopListAdapter.imageLoader.clearOnExit();
		super.onDestroy();
	}

	/**
	 * 1-based page of the active tab. init, initAround, header refresh and a filter change reset
	 * it to 1. A footer pull increments it, and an empty reply decrements it again.
	 */
	private int page = 1;

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Discounts page by the "time" of the last loaded item's created_at rather than by page
		// number, though page is still incremented. With nothing loaded, only the footer animation
		// is stopped.
		if (tabChoose) {
			if (saleslist.size() > 0) {
				page++;
				System.out.println(page + "page");
				Map<String, Object> getParam = new HashMap<String, Object>();
				getParam.put("neighborhood_id", "1");// 暂时写的假数据
				getParam.put("per_page", "10");
				getParam.put("time", saleslist.get(saleslist.size() - 1)
						.getCreated_at());
				Task task = new Task(toString(),
						Task.GET_STORE_SALES_MORE, getParam, null);
				MainService.taskList.add(task);
			} else {
				pullToRefreshView.onFooterRefreshComplete();
			}
		} else {
			// Stores page by number with the current merchant type filter. An empty list only
			// stops the footer animation.
			if (shopList.size() > 0) {
				page++;
				Map<String, Object> getParam = new HashMap<String, Object>();
				getParam.put("neighborhood_id", "1");
				getParam.put("per_page", "6");
				getParam.put("page", page + "");
				getParam.put("merchant_type_id","-1".equals(tag.getMerchant_type_id()) ? "": tag.getMerchant_type_id());
				Task task = new Task(toString(),
						Task.GET_AROUND_SELLER_MORE, getParam, null);
				MainService.taskList.add(task);
			} else {
				pullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads the active tab from the first page. init and initAround also set page to 1
		// themselves.
		page = 1;
		if (tabChoose) {
			init();
		} else {
			initAround();
		}
	}

}
