/*
 * Lists phone numbers grouped by type, with a pop-menu filter and a tab for the user's saved
 * ("useful") numbers. onCreate runs once: it builds the type tags and a map from type id to phones
 * out of the static conveniencePhoneList, then wires both lists and the tabs. onCreateView only
 * hands back that prebuilt root. Tapping a row opens MyAlertDialogFragment, which can call the
 * number or toggle it in usefulPhoneList. The toggle happens at once when no user is logged in.
 * Otherwise it queues a Task on MainService, and refresh applies the change when the reply
 * arrives.
 */
package com.sollefen.greentea.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyAdapter.OnGetItemViewListener;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.custome.PopMenu;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Tag;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.convenience.ConveniencePhone;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConvenience extends MyFragmentSliding implements ActivityFrame, OnScrollListener,OnItemClickListener, OnHeaderClickListener {
	private StickyListHeadersListView phoneListView;//全部电话
	private LinearLayout phoneListLayout;//全部电话

	private ListView usefulListView;//常用电话列表
	private LinearLayout usefulListViewLayout;//常用电话列表

	private View root;
	private PopMenu popMenu;
	StickyListAdapter adapterPhoneList;

	/**
	 * Maps a type id (or ALL) to that type's phones; the ALL entry is conveniencePhoneList itself,
	 * not a copy.
	 */
	Map<String, List<ConveniencePhone>> map;

	// 常用电话、最近电话
	public static List<ConveniencePhone> usefulPhoneList = new ArrayList<ConveniencePhone>();
	/**
	 * These lists are static and shared with MyAlertDialogFragment and other screens;
	 * conveniencePhoneList must be filled before onCreate, since tags and groups are built from it
	 * only there.
	 */
	public static List<ConveniencePhone> recentPhoneList = new ArrayList<ConveniencePhone>();

	// 全部电话
	public static List<ConveniencePhone> conveniencePhoneList = new ArrayList<ConveniencePhone>();
	public static String ALL = "ALL";
	ImageView arrow;
	TextView tagView;
	List<Tag> tagList;
	/**
	 * The currently selected tag; its name is what the title shows before any pop-menu choice.
	 */
	Tag tag = new Tag(true, "社区黄页", "-1");

	/**
	 * Set by onScroll and used by setSelection in onCreate to restore the scroll position.
	 */
	private int firstVisible;

	/**
	 * The view tree is built in onCreate and reused here, so list state survives view recreation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 复用root前，先从原父布局中移除
		if (root.getParent() != null)
			((ViewGroup) root.getParent()).removeView(root);
		// 设置点击菜单动作
		root.findViewById(R.id.tagWrapper).setVisibility(View.VISIBLE);
		root.findViewById(R.id.menu).setOnClickListener(this);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflated with no parent; onCreateView attaches it later.
		root = getActivity().getLayoutInflater().inflate(R.layout.fragment_convenience, null);
		popMenu = new PopMenu(getActivity());
		arrow = (ImageView) root.findViewById(R.id.tag_arrow);
		tagView = (TextView) root.findViewById(R.id.tag);
		tagView.setText(tag.getName());

		// 数据初始化：全部电话，再按电话类型分组
		tagList = new ArrayList<Tag>();
		Tag tagAll = new Tag(true, "全部电话", ALL);
		tagList.add(tagAll);

		// Example: phones of types 3, 3, 5 give tagList [ALL, type 3, type 5] and map keys ALL,
		// "3", "5"; a type gets an empty list only when tagList.contains finds no equal Tag.
		map = new HashMap<String, List<ConveniencePhone>>();
		map.put(ALL, conveniencePhoneList);
		for (ConveniencePhone temp : conveniencePhoneList) {
			Tag tag = new Tag(false, temp.getConvenience_type().getName(), "" + temp.getConvenience_type().getId());
			if (!tagList.contains(tag)) {
				tagList.add(tag);
				map.put(tag.getMerchant_type_id(), new ArrayList<ConveniencePhone>());
			}
		}

		popMenu.addItems(tagList);
		popMenu.setOnItemClickListener(popmenuItemClickListener);

		root.findViewById(R.id.tagWrapper).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});

		// Fills each type's list in conveniencePhoneList order. For the ALL key, no numeric type
		// id string equals "ALL", so the shared list is never appended to while it is being
		// iterated.
		for (String merchantTypeId : map.keySet()) {
			List<ConveniencePhone> list = map.get(merchantTypeId);
			for (ConveniencePhone temp : conveniencePhoneList) {
				if (merchantTypeId.equals("" + temp.getConvenience_type().getId())) {
					list.add(temp);
				}

			}
		}


		// 全部电话列表
		phoneListView = (StickyListHeadersListView) root.findViewById(R.id.phoneList);
		phoneListLayout =(LinearLayout) root.findViewById(R.id.phoneListLayout);
		// The scroll listener keeps firstVisible current so the position can be restored.
		phoneListView.setOnScrollListener(this);
		phoneListView.setOnItemClickListener(this);
		phoneListView.setOnHeaderClickListener(this);

		adapterPhoneList = new StickyListAdapter(getActivity(), conveniencePhoneList);
		phoneListView.setAdapter(adapterPhoneList);

		// 恢复位置
		phoneListView.setSelection(firstVisible);
		// 列表滑动时，标题下方的效果
		phoneListView.setDrawingListUnderStickyHeader(true);

		// The position is looked up in the adapter's current list, so after a pop-menu filter it
		// maps into the filtered group, not conveniencePhoneList.
		phoneListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDialog(adapterPhoneList.getPhoneList().get(position));
			}
		});

		
		usefulListView =(ListView) root.findViewById(R.id.usefulList);
		usefulListViewLayout =(LinearLayout) root.findViewById(R.id.usefulListLayout);
		
		// Rows of the useful tab show only the name and reuse the sticky_body layout and
		// ViewHolder of the full list.
		adapterUseful = new MyAdapter<ConveniencePhone>(usefulPhoneList, getActivity(), new OnGetItemViewListener<ConveniencePhone>() {
			@Override
			public View getView(List<ConveniencePhone> objects, Context context, int position, View convertView, ViewGroup parent, boolean isBusy) {
				ViewHolder holder;
				// check to see if we have a View to use, if not, then inflate
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.sticky_body, parent, false);
					holder.text = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				}
				// if we already have a View that was created from a previous
				// call
				// to getView(), then use that...it's faster that way! :)
				else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Reads the static list directly rather than the objects argument; adapterUseful
				// is built on that same list.
				holder.text.setText(usefulPhoneList.get(position).getName());

				return convertView;
			}
		});
		usefulListView.setAdapter(adapterUseful);
		usefulListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDialog(usefulPhoneList.get(position));
			}
		});
		// The two tabs only swap visibility of the two layouts; both lists stay bound.
		root.findViewById(R.id.tabPhoneList).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneListLayout.setVisibility(View.VISIBLE);
				usefulListViewLayout.setVisibility(View.GONE);
			}
		});
		
		root.findViewById(R.id.tabUsefulList).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneListLayout.setVisibility(View.GONE);
				usefulListViewLayout.setVisibility(View.VISIBLE);
			}
		});
		
		super.onCreate(savedInstanceState);
	}

	private void showDialog(ConveniencePhone conveniencePhone) {
		// One dialog is kept under the tag "dialog". When it still exists (a quick second tap), it
		// is dismissed and a new one shows the conveniencePhone passed in.
		MyAlertDialogFragment temp = (MyAlertDialogFragment) this.getFragmentManager().findFragmentByTag("dialog");
		if (temp == null) {
			// this.toString() travels to the dialog and becomes the Task's first argument when a
			// logged-in user changes favourites.
			MyAlertDialogFragment newFragment = MyAlertDialogFragment.newInstance(R.layout.dialog_convenience, this.toString(), conveniencePhone);
			newFragment.show(this.getFragmentManager(), "dialog");
		} else {
			temp.dismiss();
			MyAlertDialogFragment.newInstance(R.layout.dialog_convenience, this.toString(), conveniencePhone).show(this.getFragmentManager(), "dialog");
		}
	}

	/**
	 * Static so the static dialog class can refresh the useful list after a local change.
	 */
	static MyAdapter<ConveniencePhone> adapterUseful;

	/**
	 * Static nested fragment, so it reaches the outer screen's data only through static fields and
	 * its argument bundle.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {

		TextView title;
		TextView changeFav;
		ImageView favIcon;
		TextView phone1;
		String hashCode;

		ConveniencePhone conveniencePhone;

		/**
		 * Needs the views found in onCreateDialog, so it may run only after them, as at the end of
		 * onCreateDialog. The star and label reflect whether usefulPhoneList.contains the phone,
		 * which relies on ConveniencePhone's equals.
		 */
		public void setConveniencePhone(ConveniencePhone conveniencePhone) {
			this.conveniencePhone = conveniencePhone;
			this.title.setText(conveniencePhone.getName());
			this.phone1.setText(conveniencePhone.getPhone_number());

			if (usefulPhoneList.contains(conveniencePhone)) {
				this.favIcon.setImageResource(R.drawable.like_mini_hl);
				this.changeFav.setText("从  \"常用电话\"删除");
			} else {
				this.favIcon.setImageResource(R.drawable.like_mini);
				this.changeFav.setText("添加到  \"常用电话\"");
			}
		}

		/**
		 * Values go into the arguments bundle so the system can rebuild the dialog; the phone must
		 * be Serializable for putSerializable.
		 */
		public static MyAlertDialogFragment newInstance(int viewId, String hashCode, ConveniencePhone conveniencePhone) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("viewId", viewId);
			args.putString("hashCode", hashCode);
			args.putSerializable("conveniencePhone", conveniencePhone);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			View view = LayoutInflater.from(getActivity()).inflate(getArguments().getInt("viewId"), null);
			hashCode = getArguments().getString("hashCode");

			title = (TextView) view.findViewById(R.id.title);
			phone1 = (TextView) view.findViewById(R.id.phone1);
			changeFav = (TextView) view.findViewById(R.id.changeFav);
			favIcon = (ImageView) view.findViewById(R.id.favIcon);

			view.findViewById(R.id.backLayout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing is a fragment transaction that removes this dialog fragment.
					getActivity().getSupportFragmentManager().beginTransaction().remove(MyAlertDialogFragment.this).commit();
				}
			});

			view.findViewById(R.id.phone1Layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials directly, using the number text shown in the dialog.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone1.getText().toString()));

					startActivity(intent);

					getActivity().getSupportFragmentManager().beginTransaction().remove(MyAlertDialogFragment.this).commit();
				}
			});

			view.findViewById(R.id.changeFavLayout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 已登录时交给服务处理
					if (MainService.usersInfo != null) {
						if (usefulPhoneList.contains(conveniencePhone)) {
							Map<String, Object> postParam = new HashMap<String, Object>();
							postParam.put("neighborhood_id", "1");
							postParam.put("token", MainService.usersInfo.getToken());
							postParam.put("phone_id", "" + conveniencePhone.getId());
							postParam.put("conveniencePhone", conveniencePhone);

							Task task = new Task(hashCode, Task.DEL_USEFUL_PHONE, null, postParam);
							MainService.taskList.add(task);
						} else {
							Map<String, Object> postParam = new HashMap<String, Object>();
							postParam.put("neighborhood_id", "1");
							postParam.put("token", MainService.usersInfo.getToken());
							postParam.put("phone_id", "" + conveniencePhone.getId());
							postParam.put("conveniencePhone", conveniencePhone);

							Task task = new Task(hashCode, Task.ADD_USEFUL_PHONE, null, postParam);
							MainService.taskList.add(task);
						}
					} else {// 直接操作
						if (usefulPhoneList.contains(conveniencePhone)) {
							ToastUtil.showMessage(getActivity(), "移除成功");
							usefulPhoneList.remove(conveniencePhone);
						} else {
							usefulPhoneList.add(conveniencePhone);
							ToastUtil.showMessage(getActivity(), "添加成功");
						}

						ActivityBase.rightMenuFragment.refreshBoth();

						adapterUseful.notifyDataSetChanged();

					}

					// Each branch ends by closing the dialog, whether the change is applied or
					// only queued.
					getActivity().getSupportFragmentManager().beginTransaction().remove(MyAlertDialogFragment.this).commit();
				}
			});
			// Bound last, after all views and listeners exist; the dialog is cancelable, so back
			// or an outside tap also closes it.
			setConveniencePhone((ConveniencePhone) getArguments().getSerializable("conveniencePhone"));
			Dialog dialog = new Dialog(getActivity(), R.style.ContentOverlay_convenience);
			dialog.setCancelable(true);
			dialog.setContentView(view);
			return dialog;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the first visible index is kept, not the pixel offset within that row.
		firstVisible = firstVisibleItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {}

	/**
	 * Feeds the sticky-header list; the list reference can be swapped by setPhoneList to one of
	 * the map's groups.
	 */
	public class StickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		private LayoutInflater inflater;
		private List<ConveniencePhone> phoneList;

		public StickyListAdapter(Context context, List<ConveniencePhone> phoneList) {
			inflater = LayoutInflater.from(context);
			this.phoneList = phoneList;
		}

		@Override
		public int getCount() {
			return phoneList.size();
		}

		/**
		 * Replaces the reference without copying; later changes to that map list show up after the
		 * next notify.
		 */
		public void setPhoneList(List<ConveniencePhone> phoneList) {
			this.phoneList = phoneList;
			this.notifyDataSetChanged();
		}

		public List<ConveniencePhone> getPhoneList() {
			return phoneList;
		}

		/**
		 * Returns the phone's name, not the phone, so click handlers read getPhoneList instead.
		 */
		@Override
		public Object getItem(int position) {
			return phoneList.get(position).getName();

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// check to see if we have a View to use, if not, then inflate
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sticky_body, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}
			// if we already have a View that was created from a previous call
			// to getView(), then use that...it's faster that way! :)
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards against a position past the end; the row then keeps whatever text it had
			// before.
			if (position < phoneList.size())
				holder.text.setText(phoneList.get(position).getName());
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.sticky_header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// Each row reports its type's name; the library draws a header where the header id
			// changes.
			if (position < phoneList.size()) {
				// header text is the phone's type name
				String headerText = phoneList.get(position).getConvenience_type().getName() + "";
				holder.text.setText(headerText);
			}

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Rows with equal type ids that sit next to each other share one header, so ids 3, 3,
			// 5, 3 give three headers. Out-of-range positions get id 0.
			return position >= phoneList.size() ? 0 : phoneList.get(position).getConvenience_type().getId();
		}
		
		class HeaderViewHolder {
			TextView text;
		}
	}

	class ViewHolder {
		TextView text;
	}

	/**
	 * The position indexes tagList, since popMenu was filled from tagList in the same order.
	 * Example: position 0 selects ALL and restores the full list.
	 */
	OnItemClickListener popmenuItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// tag 需要变化
			for (Tag tag : tagList) {
				// All flags are cleared first, so only the chosen tag ends up showing.
				tag.setShowing(false);
			}
			tag = tagList.get(position);

			// 给标题的TextView设置文字
			tagView.setText(tagList.get(position).getName());
			// 需要从map中获取
			List<ConveniencePhone> temp = map.get(tagList.get(position).getMerchant_type_id());
			// 设置状态标记，只有一个状态为true。
			tagList.get(position).setShowing(true);
			// Swaps the adapter to the chosen type's list from map; the title and flags are
			// already updated.
			adapterPhoneList.setPhoneList(temp);
			popMenu.dismiss();
		}
	};

	@Override
	public void init(Object... obj) {}

	/**
	 * msg.what picks the action, and msg.obj holds the reply as a JSON string. Status "600" means
	 * success; any other status shows the reply's json.message. Parse failures are only printed,
	 * with no message shown and no list change.
	 */
	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.DEL_USEFUL_PHONE:
			try {
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				if ("600".equals(jsonObject.getString("status"))) {
					ToastUtil.showMessage(getActivity(), "移除成功");

					// 通知右侧菜单刷新
					ActivityBase.rightMenuFragment.refreshBoth();

					// 处理usefulPhoneList

					usefulPhoneList.remove(msg.getData().getSerializable("conveniencePhone"));
					// 刷新常用电话列表
					adapterUseful.notifyDataSetChanged();
					ActivityBase.rightMenuFragment.refreshBoth();

				} else {
					ToastUtil.showMessage(getActivity(), jsonObject.getJSONObject("json").getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// The phone is added only now, after the server confirms, so the list matches the server
		// for logged-in users.
		case Task.ADD_USEFUL_PHONE:
			try {
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				if ("600".equals(jsonObject.getString("status"))) {
					usefulPhoneList.add((ConveniencePhone) msg.getData().getSerializable("conveniencePhone"));
					adapterUseful.notifyDataSetChanged();
					ToastUtil.showMessage(getActivity(), "添加成功");
					ActivityBase.rightMenuFragment.refreshBoth();
				} else {
					ToastUtil.showMessage(getActivity(), jsonObject.getJSONObject("json").getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}
}
