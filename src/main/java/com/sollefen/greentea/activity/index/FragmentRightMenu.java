/*
 * Right-hand sliding menu fragment with two lists: an upper list of posting shortcuts and a lower
 * list of phone numbers. The lower list shows either the recent or the useful numbers held in
 * FragmentConvenience's static lists, switched by two buttons, and a tap hands the chosen number
 * to the host activity's dialog 2. A tap on an upper row stores the row in the static pos and
 * queues a FORBIDDEN_INFO task on MainService. The answer comes back through refresh(), which
 * either shows how long the user is muted or opens the row's activity. onCreateView must run
 * before onActivityCreated, since the latter reads root.
 */
package com.sollefen.greentea.activity.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.greentea.activity.ActivityAddActivity;
import com.sollefen.greentea.activity.ActivityAddComplaint;
import com.sollefen.greentea.activity.ActivityAddHelp;
import com.sollefen.greentea.activity.ActivityAddMarket;
import com.sollefen.greentea.activity.FragmentConvenience;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Forbidden_Info;
import com.sollefen.greentea.model.InfoSecondType;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.convenience.ConveniencePhone;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentRightMenu extends MyFragmentSliding implements
		ActivityFrame {

	List<Fragment> list = new ArrayList<Fragment>();
	private View root;

	ListView rightDownListView;// 打电话
	List<ConveniencePhone> rightDownList = new ArrayList<ConveniencePhone>();
	/**
	 * Shared by both phone lists; setList swaps which list it shows, so item clicks read whichever
	 * list is current.
	 */
	MyAdapter<ConveniencePhone> rightDownListAdapter;
	/**
	 * Built in onActivityCreated; its order fixes the row positions used for analytics events and
	 * for pos.
	 */
	List<RightMenuItem> rightUpList;//右上角list
	MyAdapter<RightMenuItem> rightUpListAdapter;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity()); // 统计时长
	}

	/**
	 * Must stay paired with the MobclickAgent.onResume call, or the analytics session for this
	 * screen is never closed.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Calls recent first and useful second, so afterwards the adapter shows the useful list; needs
	 * onCreateView to have built rightDownListAdapter.
	 */
	public void refreshBoth() {
		refreshRecentDial();
		refreshUsefulDial();
	}

	private void refreshRecentDial() {
		// Uses FragmentConvenience.recentPhoneList directly, with no null filtering, unlike
		// refreshUsefulDial.
		rightDownListAdapter.setList(FragmentConvenience.recentPhoneList);
		rightDownListAdapter.notifyDataSetChanged();
	}

	private void refreshUsefulDial() {
		// Copies only non-null entries into a fresh list, e.g. a useful list of [A, null, B] shows
		// two rows, A and B, so tap positions match the visible rows.
		List<ConveniencePhone> temp = new ArrayList<ConveniencePhone>();
		for (ConveniencePhone phone : FragmentConvenience.usefulPhoneList) {
			if (phone != null) {
				temp.add(phone);
			}
		}
		rightDownListAdapter.setList(temp);
		rightDownListAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {//界面在被活动首次绘制的时候被调用
		root = inflater.inflate(R.layout.frame_right_layout, null);//返回view

		rightDownListView = (ListView) root.findViewById(R.id.rightDownList);
		// Starts on the recent list, but the end of this method switches it to the useful list
		// before the view is returned.
		rightDownListAdapter = new MyAdapter<ConveniencePhone>(
				FragmentConvenience.recentPhoneList, getActivity(),
				new MyAdapter.OnGetItemViewListener<ConveniencePhone>() {

					@Override
					public View getView(List<ConveniencePhone> list,
							Context context, int position, View convertView,
							ViewGroup parent, boolean isBusy) {
						// Reuses the recycled row when the ListView supplies one, so only the name
						// text is reset.
						if (convertView == null) {
							convertView = LayoutInflater.from(context).inflate(
									R.layout.frame_right_down_list_item, null);
						}
						TextView title = (TextView) convertView
								.findViewById(R.id.name);
						title.setText(list.get(position).getName());
						return convertView;
					}
				});
		rightDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads from the adapter's current list, so a tap resolves against whichever of
				// the two lists is displayed at that moment.
				MyAdapter<ConveniencePhone> adapter = (MyAdapter<ConveniencePhone>) parent
						.getAdapter();
				ConveniencePhone phone = adapter.getList().get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("phone", phone);
				// The phone travels as a Serializable in the bundle; what dialog id 2 shows is
				// decided by the host activity.
				getActivity().showDialog(2, bundle);
			}
		});

		rightDownListView.setAdapter(rightDownListAdapter);

		root.findViewById(R.id.recent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshRecentDial();
					}
				});
		root.findViewById(R.id.useful).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshUsefulDial();
					}
				});

		((RadioButton) root.findViewById(R.id.useful)).setChecked(true);
		// Selects the useful button and loads its list so the checked button and the shown list
		// agree when the menu first appears.
		refreshUsefulDial();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {//当activity已处于创建状态时被调用
		super.onActivityCreated(savedInstanceState);

		// Rebuilt each time the activity is created; the insertion order below is the row order,
		// and both the analytics branches and refresh() depend on indexes 0 to 4.
		rightUpList = new ArrayList<RightMenuItem>();
		rightUpList.add(new RightMenuItem("发起活动",
				R.drawable.toogle_l_page_yezhu, ActivityAddActivity.class, null));
		rightUpList.add(new RightMenuItem("卖东东",
				R.drawable.toogle_l_page_gezi, ActivityAddMarket.class, null));
		rightUpList.add(new RightMenuItem("求助",
				R.drawable.toogle_l_page_qiuzhu, ActivityAddHelp.class, null));

		Bundle bundle = new Bundle();
		int sub_type = -1;
		// No break: if several types are named 拼车, the last one's id wins; the list is read once
		// here, so types loaded later are not picked up.
		for (InfoSecondType type : MainService.activitySecondTypesList) {// 查一下服务器有没有拼车类型
			if (type.getName().equals("拼车")) {
				sub_type = type.getId();
			}
		}

		if (sub_type == -1) {// 仍为-1说明没找到这个类型
			ToastUtil.showMessage(getActivity(), "服务器上没有拼车类型");
		}
		// The carpool row is still added when no type was found, carrying sub_type -1 to
		// ActivityAddActivity.
		bundle.putInt("sub_type", sub_type);
		bundle.putString("name", "拼车");
		// 拼车是一个2级类型，发起activity给他指定成拼车类型就好了
		rightUpList.add(new RightMenuItem("拼车",
				R.drawable.toogle_l_page_pinche, ActivityAddActivity.class,
				bundle));
		rightUpList.add(new RightMenuItem("意见投诉",
				R.drawable.toogle_l_page_wuye, ActivityAddComplaint.class, null));

		((ListView) root.findViewById(R.id.rightUpList))
				.setAdapter(new MyAdapter(rightUpList, getActivity(),
						new MyAdapter.OnGetItemViewListener<RightMenuItem>() {

							@Override
							public View getView(List<RightMenuItem> list,
									Context context, int position,
									View convertView, ViewGroup parent,
									boolean isBusy) {
								// Ignores convertView and inflates a fresh row on every call.
								View item = LayoutInflater.from(getActivity())
										.inflate(
												R.layout.frame_right_up_list_item,
												null);
								item.findViewById(R.id.row_icon)
										.setBackgroundResource(
												list.get(position).iconRes);
								((TextView) item.findViewById(R.id.row_title))
										.setText(list.get(position).tag);
								return item;
							}
						}));
		((ListView) root.findViewById(R.id.rightUpList))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 查询有无禁言

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						// Rows 0 to 2 and row 4 (complaints) send an analytics event; row 3, the
						// carpool entry, has none.
						if (position == 0) {
							MobclickAgent
									.onEvent(getActivity(), "LanchActivityInfo"); // 四个按钮的统计
						}
						if (position == 1) {
							MobclickAgent.onEvent(getActivity(),
									"LanchSecondTradeInfo");
						}
						if (position == 2) {
							MobclickAgent.onEvent(getActivity(),
									"LanchHelpInfo");
						}
						if (position == 4) {
							MobclickAgent.onEvent(getActivity(),
									"LanchComplainInfo");
						}

						// A guest gets a toast and no task is queued, so pos keeps its previous
						// value.
						if (MainService.usersInfo == null) {
							ToastUtil.showMessage(getActivity(), "请先登录");
						} else {
							// pos is static and shared by every instance; refresh() reads it
							// later, so a second tap before the answer arrives changes which
							// activity opens.
							pos = position;
							Map<String, Object> getParam = new HashMap<String, Object>();
							getParam.put("token", MainService.usersInfo
									.getToken());

							// The task only enters MainService's queue here; its result is handled
							// in refresh() under Task.FORBIDDEN_INFO.
							Task task = new Task(FragmentRightMenu.this
									.toString(), Task.FORBIDDEN_INFO,
									getParam, null);
							MainService.taskList.add(task);
						}
					}
				});

	}

	/**
	 * Index into rightUpList of the last row tapped by a logged-in user, read by refresh().
	 */
	static int pos;

	@Override
	public void init(Object... arg0) {

	}

	@Override
	public void refresh(Message msg, Object... param) {
		// Only FORBIDDEN_INFO is acted on; every other message is ignored.
		switch (msg.what) {

		case Task.FORBIDDEN_INFO:

			Forbidden_Info forbiddenInfo = (Forbidden_Info) msg.obj;
			// A null result shows nothing and opens nothing.
			if (forbiddenInfo!=null) {
				// The forbidden flag is a string compared with "true"; any other value, such as
				// "false", lets the user through.
				if (forbiddenInfo.isIs_forbidden().equals("true")) {
					String remainTime=forbiddenInfo.getRemain_time();
					// The remaining time is shown as minutes in a toast with duration 2000.
					ToastUtil.showPhoMessage(getActivity(),"亲，您暂时不能发言，\n"+remainTime+"分钟后再试试吧", 2000);
				} else {
					// Switches the sliding menu back to its content view before the new activity
					// starts.
					ActivityBase.slidingMenu.showContent();
					// For example pos 3 starts ActivityAddActivity with extras sub_type and name
					// 拼车; rows with a null bundle start with no extras.
					Intent intent = new Intent(getActivity(),rightUpList.get(pos).clazz);
					if (rightUpList.get(pos).bundle != null) {
						intent.putExtras(rightUpList.get(pos).bundle);
					}
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * One upper-menu row: label, icon resource, activity class to launch and an optional extras
	 * bundle passed to that launch.
	 */
	private class RightMenuItem { //右菜单项

		public String tag;
		public int iconRes;
		public Class clazz;
		public Bundle bundle;

		public RightMenuItem(String tag, int iconRes, Class clazz, Bundle bundle) {
			this.tag = tag;
			this.iconRes = iconRes;
			this.clazz = clazz;
			this.bundle = bundle;
		}
	}

}
