/*
 * Shows a store's comments in a pull-to-refresh list, lets a logged-in user post a new one, and
 * hides the input bar when the server says the user may not post. Requests are not made here:
 * onCreate, init and the pull handlers add Task objects to MainService.taskList. The replies are
 * handled in refresh(Message), which switches on the task type in msg.what. The list field and the
 * adapter carry the loaded comments, and the last item's created_at is the time cursor for loading
 * more. onCreate builds root and adapter, so it must run before onCreateView, onResume and
 * onDestroy.
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.ListViewUtils;
import com.sollefen.common.MedalUtil;
import com.sollefen.common.StringUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Forbidden_Info;
import com.sollefen.greentea.model.StoreComment;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentStoreComment extends MyFragmentSliding implements ActivityFrame {
	View root;
	ListView listView;
	List<StoreComment> list = new ArrayList<StoreComment>();
	MyAdapter<StoreComment> adapter;
	private PullToRefreshListView mPullRefreshListView;
	EditText comment;
	RelativeLayout bottom;
	ActivityStoreDetails parent;
	int replyId = -1;
	TextView noData;// 暂无数据
	/**
	 * 30 scaled pixels converted to pixels for the empty-state header: with scaledDensity 2.0 the
	 * header is 60 px tall when shown.
	 */
	private int noDataHeight = (int) (30 * BMapApiDemoApp.displayMetrics.scaledDensity);
	/**
	 * Latest posting-permission reply, set in refresh on FORBIDDEN_INFO; it stays null while no
	 * user is logged in, because init then never requests it.
	 */
	Forbidden_Info forbidden_Info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same root, inflated once in onCreate, is returned every time, so it is first
		// detached from any earlier parent; a view can have only one parent, and adding it to a
		// second one throws.
		if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		return root;
	}

	@Override
	public void onResume() {
		// Rebinds the visible rows each time the fragment comes back to the foreground.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole tree is inflated here once with a null parent and reused by onCreateView;
		// every field below depends on it.
		root = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_store_details_tab_comment, null);
		// The host must be ActivityStoreDetails, or this cast throws; its getStore_id() supplies
		// the store for every request this fragment queues.
		parent = (ActivityStoreDetails) getActivity();
		mPullRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setFilterTouchEvents(true);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		// The header and the adapter go on the inner ListView that the pull-to-refresh wrapper
		// exposes, not on the wrapper itself.
		listView = mPullRefreshListView.getRefreshableView();
		comment = (EditText) root.findViewById(R.id.comment);
		bottom = (RelativeLayout) root.findViewById(R.id.bottom);
		// 发送评论信息
		root.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: login first, then text; only an exactly empty string is
				// rejected, so text of spaces alone is posted.
				if (MainService.usersInfo == null) {
					//先登录再发表评论
					ToastUtil.showMessage(getActivity(), "请先登录");
				} else if ("".equals(comment.getText().toString())) {
					// 评论内容不能为空
					ToastUtil.showMessage(getActivity(),"请输入内容");
				} else {
					// The token, the store id as a string and the typed text are read before the
					// field is cleared.
					Map<String, Object> postParam = new HashMap<String, Object>();
					postParam.put("token", MainService.usersInfo.getToken());
					postParam.put("store_id", parent.getStore_id()+"");
					postParam.put("content", comment.getText().toString());
					comment.setText("");

					// The reply arrives in refresh as SEND_STORE_COMMENT, which puts the returned
					// comment at the top of the list.
					Task task = new Task(getActivity().toString(),
							Task.SEND_STORE_COMMENT, null, postParam);
					MainService.taskList.add(task);
					// 清空输入内容
					comment.setText("");
				}
			}
		});
				
		// 初始添加暂无数据
		noData = new TextView(getActivity());
		noData.setText("暂无动态");
		noData.setGravity(Gravity.CENTER);
		noData.setTextColor(Color.BLACK);
		noData.setTextSize(14);
		noData.setVisibility(View.GONE);
		noData.setHeight(0);
		// The header is added before setAdapter, hidden with height 0; refresh sets visibility and
		// height together, noDataHeight when the list is empty and 0 otherwise.
		listView.addHeaderView(noData);

		// 下拉刷新函数
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down stamps the current date and time as the last-updated label,
						// then init() queues the permission check and the first page of 10 again.
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						mPullRefreshListView.setLastUpdatedLabel(label);
						init();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多数据
						if (list.size() > 0) {
							// A pull-up asks for 10 more comments, using the created_at of the
							// last loaded item as the time cursor.
							Map<String, Object> getParam = new HashMap<String, Object>();
							getParam.put("neighborhood_id", "1");
							getParam.put("store_id", parent.getStore_id() + "");
							getParam.put("time",
									list.get(list.size() - 1).getCreated_at());
							getParam.put("top", "10");

							Task task = new Task(getActivity().toString(),
									Task.GET_STORE_COMMENT_MORE, getParam,
									null);
							MainService.taskList.add(task);
						} else {
							// With nothing loaded there is no cursor, so the indicator is closed
							// at once; no request is queued and so no reply will close it.
							mPullRefreshListView.onRefreshComplete();
						}
					}

				});
		// 设置默认适配器
		adapter = new MyAdapter<StoreComment>(list, getActivity(),
				new MyAdapter.OnGetItemViewListener<StoreComment>() {
					// One default avatar drawable is loaded when the listener is made and shared
					// by all rows while their real avatars load.
					Drawable defaultDrawable = getResources().getDrawable(
							R.drawable.avatar_mini_default);

					class ViewHolderStoreComment {
						ImageView imageView;
						TextView name;
						TextView content;
						TextView time;
					}

					@Override
					public View getView(List<StoreComment> list,
							Context context, int position, View itemView,
							ViewGroup parent, boolean isBusy) {
						ViewHolderStoreComment viewHolder = new ViewHolderStoreComment();
						StoreComment temp = list.get(position);
						// A new row is inflated and its four views looked up once, then kept in
						// the row's tag; a recycled row takes its views from that tag.
						if (itemView == null) {
							itemView = LayoutInflater.from(context).inflate(
									R.layout.item_info_detail_comment, null);
							viewHolder.imageView = (ImageView) itemView
									.findViewById(R.id.headImage);
							viewHolder.name = (TextView) itemView
									.findViewById(R.id.name);
							viewHolder.content = (TextView) itemView
									.findViewById(R.id.content);
							viewHolder.time = (TextView) itemView
									.findViewById(R.id.time);
							itemView.setTag(viewHolder);
						} else {
							viewHolder = (ViewHolderStoreComment) itemView
									.getTag();
						}
						// 加载头像
						adapter.imageLoader.loadImage(temp.getUser()
								.getAvatar_url(), viewHolder.imageView,
								defaultDrawable, isBusy, true);
						// 加载姓名
						viewHolder.name.setText(temp.getUser().getName());
						// 加载内容
						viewHolder.content.setText(temp.getContent());
						// 加载时间
						viewHolder.time
								.setText(StringUtils.transUpdateTime(temp
										.getCreated_at()));
						return itemView;
					}
				});
		ListViewUtils.setScrollListener(listView, adapter);
		listView.setAdapter(adapter);
		// Called from onCreate, so the first page and the permission check are queued as soon as
		// the fragment is created.
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init(Object... obj) {
		//获取当前用户发表评论的资格
		if (MainService.usersInfo != null){
			// The permission check is only queued for a logged-in user; for a guest no
			// FORBIDDEN_INFO reply comes, and the input bar keeps its layout visibility.
			Map<String, Object> getParam = new HashMap<String, Object>();
			getParam.put("token", MainService.usersInfo.getToken());
			Task task = new Task(toString(),
					Task.FORBIDDEN_INFO,getParam,null);
			MainService.taskList.add(task);
		}
		
		// 下载首页数据
		Map<String, Object> getParam = new HashMap<String, Object>();
		// First page: the store id from the host, top 10 and no time cursor; the
		// GET_STORE_COMMENT_REFRESH reply replaces the whole list.
		getParam.put("neighborhood_id", "1");
		getParam.put("store_id", ((ActivityStoreDetails) getActivity())
				.getStore_id() + "");
		getParam.put("top", "10");
		Task task = new Task(getActivity().toString(),
				Task.GET_STORE_COMMENT_REFRESH, getParam, null);
		MainService.taskList.add(task);
	}

	/** 刷新消息 */
	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_STORE_COMMENT_REFRESH:
			// msg.obj is cast without a check, so this task's reply must be an ArrayList of
			// StoreComment.
			list = (ArrayList<StoreComment>) msg.obj;
			adapter.refreshData(list);
			// 提示暂无评论
			if (list.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				noData.setHeight(noDataHeight);
			} else {
				noData.setVisibility(View.GONE);
				noData.setHeight(0);
			}
			// After each list reply both pull directions are enabled and the indicator closed, so
			// another pull can start.
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullRefreshListView.onRefreshComplete();

			break;
		case Task.GET_STORE_COMMENT_MORE:
			// This reply holds only the new page. It is appended with addMoreData, then list is
			// pointed at the adapter's full list so the next cursor is the last item overall: 10
			// loaded plus 10 more gives 20, and the cursor is item 19's created_at.
			list = (ArrayList<StoreComment>) msg.obj;
			adapter.addMoreData(list);
			adapter.notifyDataSetChanged();
			list = adapter.getList();
			if (list.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				noData.setHeight(noDataHeight);
			} else {
				noData.setVisibility(View.GONE);
				noData.setHeight(0);
			}
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullRefreshListView.onRefreshComplete();
			break;
		case Task.SEND_STORE_COMMENT:
			// A non-null msg.obj means the post went through; a TRIGGER_BEHAVIOR request for a
			// "comment" behaviour is queued first, then the comment is shown.
			if (msg.obj != null) {
				try {
					Map<String, Object> getParam = new HashMap<String, Object>();
					getParam.put("app_key", "YOUR_APP_KEY");
					getParam.put("uid", MainService.usersInfo.getPlayer_uid());
					getParam.put("behavior_name", "comment");
					// The timestamp is whole seconds since the epoch narrowed to int:
					// 1,700,000,000,123 ms becomes 1,700,000,000.
					Date now = new Date();
					Long seconds = now.getTime() / 1000;
					int timestamp = new Long(seconds).intValue();
					getParam.put("timestamp", timestamp);
					// 以请求方法、路径、behavior_name和timestamp签名生成token
					StringBuilder stringBuilder = new StringBuilder();
					// The signed string is
					// POST&/api/v1/players/<uid>/behaviors&behavior_name=comment&timestamp=<timestamp>.
					// The same timestamp value must go in both the string and the parameters.
					stringBuilder.append("POST&/api/v1/players/").append(
							MainService.usersInfo.getPlayer_uid() + "/")
							.append("behaviors&behavior_name=")
							.append("comment").append("&timestamp=")
							.append(timestamp);
					String secretKey = "YOUR_SECRET_KEY";
					String str = stringBuilder.toString();
					// The token is MedalUtil.sha1's result with its last character dropped, so a
					// result "abc1" gives "abc"; an empty result would make substring throw, which
					// the catch below absorbs.
					String result = MedalUtil.sha1(str, secretKey);
					String token = result.substring(0, result.length() - 1);
					getParam.put("token", token);

					Task task = new Task(toString(),
							Task.TRIGGER_BEHAVIOR, getParam, null);
					MainService.taskList.add(task);

				} catch (Exception e) {
					// A failure while building or queuing the behaviour task is only printed; the
					// success toast and the list update below still run.
					e.printStackTrace();
				}
				ToastUtil.showMessage(getActivity(), "评论成功");
				// The returned comment gets the logged-in user's avatar bitmap and is inserted at
				// index 0, so it shows first without a reload.
				StoreComment comment = (StoreComment) msg.obj;
				// 将本人头像赋给评论
				comment.getUser().setBitmap(MainService.usersInfo.getAvatar());
				list.add(0, comment);
					adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showMessage(getActivity(), "评论失败");
			}
			break;
		case Task.FORBIDDEN_INFO:
			// isIs_forbidden() returns a string compared with "true". A forbidden user loses the
			// input bar and is shown the remaining minutes from getRemain_time(); any other value
			// shows the bar, and a null reply changes nothing.
			forbidden_Info = (Forbidden_Info) msg.obj;
			if (forbidden_Info != null) {
				if (forbidden_Info.isIs_forbidden().equals("true")) {
					bottom.setVisibility(View.GONE);
					String remain_time = forbidden_Info.getRemain_time();
					ToastUtil
							.showPhoMessage(getActivity(), "亲，您暂时不能发言，\n"
									+ remain_time + "分钟后再试试吧",
									2000);
				} else {
					bottom.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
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
