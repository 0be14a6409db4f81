/*
 * Shows one community post with its comments, a comment box, a favourite toggle and, for the
 * post's author, state, edit and delete actions. Every request goes through send(), which queues a
 * Task tagged with this activity's toString() on MainService.taskList, and every reply comes back
 * to refresh() keyed by msg.what. onCreate builds the list with the post as a header row and then
 * calls init(), which requests the post and its first five comments. Each reply that changes the
 * post stores it in info and calls render(), which redraws the whole header from info. A comment
 * is posted in two steps: a forbidden check first, then the comment itself, carrying the text held
 * in pending.
 */
package com.sollefen.greentea.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.ListViewUtils;
import com.sollefen.common.MedalUtil;
import com.sollefen.common.ShowBigBitmap;
import com.sollefen.common.StringUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.common.UiUtils;
import com.sollefen.custome.MyActivity;
import com.sollefen.custome.MyAdapter;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Forbidden_Info;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.comment.Comment;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.model.info.Picture;
import com.sollefen.greentea.model.info.User;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One post (task 565) with its comments (15/16), comment box (1007 then 18), favourite (21/19/20)
 * and, for its owner, delete (59), state change (55 done / 57 not done) and edit.
 */
public class ActivityInfoDetail extends MyActivity implements ActivityFrame {
	// Index = info type id.
	static final int[] ROWS = { R.layout.item_index_body_community, R.layout.item_index_body_activity, R.layout.item_index_body_help,
			R.layout.item_index_body_market, R.layout.item_index_body_community, R.layout.item_index_body_notification, R.layout.item_index_body_complaint };
	/**
	 * Index is the info type id; a null entry means the type has no edit screen, and render()
	 * hides the edit button for it.
	 */
	static final Class<?>[] EDIT = { null, ActivityAddActivity.class, ActivityAddHelp.class, ActivityAddMarket.class, null, null, ActivityAddComplaint.class };
	/**
	 * The form key under which the new status id is posted; a null entry hides the state button in
	 * render(), so onClick only reaches types that have a key.
	 */
	static final String[] STATE_KEY = { null, "activity_status_id", "help_status_id", "flea_market_status_id", null, null, "complaint_info_status_id" };
	/**
	 * render() shows the DONE_TEXT label while the post is not in its done state and the
	 * UNDONE_TEXT label once it is, so the button always offers the opposite change.
	 */
	static final String[] DONE_TEXT = { null, "设为已过期", "设为已解决", "设为已售出", null, null, "设为已解决" };
	static final String[] UNDONE_TEXT = { null, "设为进行中", "设为未解决", "设为未售出", null, null, "设为未解决" };
	/**
	 * Status ids per type for the done and not-done states; types without a status hold 0, the
	 * same value state() returns for them, but those types never show the state button.
	 */
	int[] done = { 0, MainService.INFO_STATE_ACTIVITY_OVERDUE, MainService.INFO_STATE_HELP_SOLVED, MainService.INFO_STATE_MARKET_SELL_OUT, 0, 0, MainService.INFO_STATE_COMPLAINT_SOLVED };
	int[] undone = { 0, MainService.INFO_STATE_ACTIVITY_NOT_OVERDUE, MainService.INFO_STATE_HELP_NOT_SOLVED, MainService.INFO_STATE_MARKET_NOT_SELL_OUT, 0, 0, MainService.INFO_STATE_COMPLAINT_NOT_SOLVED };

	/**
	 * Read once from the intent and sent with every request about the post and its comments.
	 */
	int info_id;
	NewestInfo info;
	/**
	 * Re-pointed at the adapter's own list after each load, so add(0, c) and the pull-up cursor
	 * work on the rows actually displayed.
	 */
	List<Comment> comments = new ArrayList<Comment>();
	MyAdapter<Comment> adapter;
	PullToRefreshListView ptr;
	View header;
	LinearLayout postWrapper, pictures;
	EditText comment;
	/**
	 * The comment text saved at the moment of sending; it is posted only when the FORBIDDEN_INFO
	 * reply allows it.
	 */
	String pending;
	// true: the 159 reply opens the avatar card, false: the level card (as FragmentMain.showAvatarCard)
	boolean showAvatarCard;
	/**
	 * The width available for post pictures: screen width minus 34 scaled-density units. picture()
	 * multiplies it by the height/width rate, e.g. a 1080 px screen at scaledDensity 3 gives 1080
	 * - 102 = 978, and a rate of 0.75 gives a 733 px tall image.
	 */
	int width = (int) (BMapApiDemoApp.displayMetrics.widthPixels - BMapApiDemoApp.displayMetrics.scaledDensity * 34);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		((TextView) findViewById(R.id.navtitle)).setText("详情");
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		comment = (EditText) findViewById(R.id.comment);
		info_id = getIntent().getExtras().getInt("info_id");

		header = LayoutInflater.from(this).inflate(R.layout.activity_info_detail_head, null);
		postWrapper = (LinearLayout) header.findViewById(R.id.postWrapper);
		pictures = (LinearLayout) header.findViewById(R.id.pictures);
		// These four buttons live in the inflated header, so their clicks reach onClick through
		// this activity.
		for (int id : new int[] { R.id.favInfo, R.id.stateInfo, R.id.editInfo, R.id.delInfo })
			header.findViewById(id).setOnClickListener(this);

		ptr = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ListView listView = ptr.getRefreshableView();
		// The post is added as a non-selectable header, so it scrolls with the comments and is not
		// treated as a clickable list row.
		listView.addHeaderView(header, null, false);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				init();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging uses the updated_at of the last loaded comment as a cursor; with no
				// comments there is no cursor, so the pull-up spinner is only closed.
				if (comments.size() > 0)
					send(Task.GET_INFO_COMMENTS_MORE, params("info_id", info_id + "", "top", "5", "time", comments.get(comments.size() - 1).getUpdated_at()), null);
				else
					ptr.onRefreshComplete();
			}
		});
		adapter = new MyAdapter<Comment>(comments, this, new MyAdapter.OnGetItemViewListener<Comment>() {
			@Override
			public View getView(List<Comment> list, Context context, int position, View itemView, ViewGroup parent, boolean isBusy) {
				ViewHolderComment holder;
				if (itemView == null) {
					itemView = LayoutInflater.from(context).inflate(R.layout.item_info_detail_comment, null);
					holder = new ViewHolderComment();
					holder.headImage = (ImageView) itemView.findViewById(R.id.headImage);
					holder.name = (TextView) itemView.findViewById(R.id.name);
					holder.content = (TextView) itemView.findViewById(R.id.content);
					holder.time = (TextView) itemView.findViewById(R.id.time);
					itemView.setTag(holder);
				} else {
					holder = (ViewHolderComment) itemView.getTag();
				}
				Comment c = list.get(position);
				// An author id of 0 is treated as the administrator: a fixed avatar and the name
				// 管理员 replace the user's own.
				avatar(c.getUser(), holder.headImage, isBusy, c.getUser().getId() == 0);
				holder.name.setText(c.getUser().getId() == 0 ? "管理员" : c.getUser().getName());
				holder.content.setText(c.getContent());
				holder.time.setText(StringUtils.transUpdateTime(c.getUpdated_at()));
				return itemView;
			}
		});
		ListViewUtils.setScrollListener(listView, adapter);
		listView.setAdapter(adapter);
		// Called last so that the adapter, header and list exist before any reply can reach
		// refresh().
		init();
	}

	@Override
	public void init(Object... obj) {
		// The post id is sent both as "id" and as "info_id", and the token is added only when
		// someone is logged in.
		Map<String, Object> getParam = params("neighborhood_id", "1", "id", info_id + "", "info_id", info_id + "");
		if (MainService.usersInfo != null)
			getParam.put("token", MainService.usersInfo.getToken());
		send(Task.GET_INFO_DETAIL, getParam, null);
		// The comment refresh always asks for the first five and is queued independently of the
		// detail request.
		send(Task.GET_INFO_COMMENTS_REFRESH, params("info_id", info_id + "", "top", "5"), null);
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_INFO_DETAIL:
			List<NewestInfo> list = (List<NewestInfo>) msg.obj;
			// An empty list means the post is gone; info then stays null and render() is never
			// called.
			if (list.size() > 0) {
				info = list.get(0);
				render();
				// The favourite flag is only fetched for a logged-in user; its reply updates info
				// and redraws.
				if (MainService.usersInfo != null)
					send(Task.IS_FAV, params("token", MainService.usersInfo.getToken(), "info_id", info_id + ""), null);
			} else {
				ToastUtil.showMessage(this, "该信息不存在或已删除");
			}
			break;
		case Task.GET_INFO_COMMENTS_REFRESH:
		case Task.GET_INFO_COMMENTS_MORE:
			if (msg.what == Task.GET_INFO_COMMENTS_REFRESH)
				adapter.refreshData((List<Comment>) msg.obj);
			else
				adapter.addMoreData((List<Comment>) msg.obj);
			// refreshData or addMoreData fills the adapter, and comments is set to its list so
			// both stay the same object.
			comments = adapter.getList();
			header.findViewById(R.id.noComment).setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
			// Pull-up paging is enabled only after a load has finished.
			ptr.setMode(PullToRefreshBase.Mode.BOTH);
			ptr.onRefreshComplete();
			break;
		case Task.FORBIDDEN_INFO:
			Forbidden_Info forbidden = (Forbidden_Info) msg.obj;
			if (forbidden != null) {
				// The forbidden flag is compared as the string "true"; any other value posts the
				// saved text, while a null reply does nothing and shows no message.
				if ("true".equals(forbidden.isIs_forbidden())) {
					ToastUtil.showPhoMessage(this, "亲，您暂时不能发言，\n" + forbidden.getRemain_time() + "分钟后再试试吧", 2000);
				} else {
					send(Task.MAKE_COMMENT, null, params("token", MainService.usersInfo.getToken(), "info_id", info_id + "", "content", pending));
				}
			}
			break;
		case Task.MAKE_COMMENT:
			Comment c = (Comment) msg.obj;
			if (c != null) {
				// After a successful comment the "comment" behaviour is reported for medal points.
				sendBehavior(toString(), "comment");
				ToastUtil.showMessage(this, "评论成功");
				comment.setText("");
				// The new comment is put at the top without reloading, and the comment count in
				// info is raised locally so that render() shows it.
				comments.add(0, c);
				adapter.notifyDataSetChanged();
				header.findViewById(R.id.noComment).setVisibility(View.GONE);
				if (info != null) {
					info.setComment_count(info.getComment_count() + 1);
					render();
				}
			} else {
				ToastUtil.showMessage(this, "评论失败");
			}
			break;
		case Task.IS_FAV:
			try {
				// The reply is a raw JSON string; a parse failure is printed and the previous
				// favourite flag stays.
				info.setIs_favorited(new JSONObject((String) msg.obj).getBoolean("is_favorited"));
				render();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Task.ADD_FAV:
		case Task.DEL_FAV:
			// On success the count is changed locally, not refetched: a count of 3 becomes 4 with
			// the flag set after ADD_FAV, or 2 with the flag cleared after DEL_FAV.
			if (ok(msg.obj)) {
				info.setIs_favorited(msg.what == Task.ADD_FAV);
				info.setFavorite_count(info.getFavorite_count() + (msg.what == Task.ADD_FAV ? 1 : -1));
				render();
				ToastUtil.showMessage(this, msg.what == Task.ADD_FAV ? "收藏成功" : "已取消收藏");
			} else {
				ToastUtil.showMessage(this, "操作失败");
			}
			break;
		// MENU_ONE sets the done status and MENU_TWO the not-done status (see onClick); the reply
		// is the updated post, which replaces info, and RESULT_OK tells the caller that the post
		// changed.
		case Task.MENU_ONE:
		case Task.MENU_TWO:
			if (msg.obj != null) {
				info = (NewestInfo) msg.obj;
				render();
				setResult(RESULT_OK);
				ToastUtil.showMessage(this, "更新成功");
			} else {
				ToastUtil.showMessage(this, "更新失败");
			}
			break;
		case Task.DEL_INFO:
			if (ok(msg.obj)) {
				ToastUtil.showMessage(this, "删除成功");
				// RESULT_OK is set before finish() so the caller receives it.
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showMessage(this, "删除失败");
			}
			break;
		case Task.GET_ONE_USER_INFO:
			List<UsersInfo> users = (List<UsersInfo>) msg.obj;
			if (users != null && users.size() > 0) {
				UsersInfo user = users.get(0);
				// The user card is shown with the level icon URL copied from the post's author in
				// info.
				user.setLevel_icon_url(info.getUser().getLevel_icon_url());
				if (showAvatarCard)
					HeadImageDialogFragment.newInstance(R.layout.dialog_head_image, toString(), user).show(getSupportFragmentManager(), "dialog");
				else
					LevelDialogFragment.newInstance(R.layout.dialog_level, toString(), user).show(getSupportFragmentManager(), "dialog");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// logged() shows a 请先登录 message when nobody is logged in.
			if (!logged())
				break;
			// Only an exactly empty text is rejected; text of only spaces is sent.
			if ("".equals(comment.getText().toString())) {
				ToastUtil.showMessage(this, "请输入内容");
				break;
			}
			// Saved here because the comment is posted later, from the FORBIDDEN_INFO reply in
			// refresh().
			pending = comment.getText().toString();
			send(Task.FORBIDDEN_INFO, params("token", MainService.usersInfo.getToken()), null);
			break;
		case R.id.headImageShow:
		case R.id.level_icon:
			// The administrator (id 0) has no user card; because the id is checked first, tapping
			// the administrator shows no login message.
			if (info.getUser().getId() != 0 && logged()) {
				showAvatarCard = v.getId() == R.id.headImageShow;
				send(Task.GET_ONE_USER_INFO, params("token", MainService.usersInfo.getToken(), "user_id", info.getUser().getId()), null);
			}
			break;
		case R.id.favInfo:
			if (info != null && logged())
				send(info.isIs_favorited() ? Task.DEL_FAV : Task.ADD_FAV, null, params("token", MainService.usersInfo.getToken(), "info_id", info_id + ""));
			break;
		case R.id.stateInfo:
			// The state button is visible only to the author and only for types with a STATE_KEY,
			// so the type here always has a key.
			int type = info.getInfo_type().getId();
			// Example: a help post currently solved gives isDone true, so MENU_TWO is sent with
			// help_status_id set to INFO_STATE_HELP_NOT_SOLVED.
			boolean isDone = state() == done[type];
			send(isDone ? Task.MENU_TWO : Task.MENU_ONE, null, params("token", MainService.usersInfo.getToken(), "id", info_id + "", STATE_KEY[type], (isDone ? undone[type] : done[type]) + ""));
			break;
		case R.id.editInfo:
			// Request code 1 is the code onActivityResult checks; the edit screen receives the
			// current post as "info".
			startActivityForResult(new Intent(this, EDIT[info.getInfo_type().getId()]).putExtra("info", info), 1);
			break;
		case R.id.delInfo:
			new AlertDialog.Builder(this).setTitle("确定删除这条信息？").setNegativeButton("取消", null)
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete request is queued only after the dialog is confirmed.
							send(Task.DEL_INFO, null, params("token", MainService.usersInfo.getToken(), "id", info_id + ""));
						}
					}).show();
			break;
		default:
			// Any other id, such as back, is handled by MyActivity.onClick.
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// The edit screen returns the updated post under "return"; it is redrawn, and
			// RESULT_OK is passed on to this screen's own caller.
			info = (NewestInfo) data.getSerializableExtra("return");
			render();
			setResult(RESULT_OK);
		}
	}

	/** Draws the post with the feed row layout of its type, as FragmentMain's getView does. */
	private void render() {
		// The type id indexes ROWS and the per-type tables, so it must lie within 0 to 6.
		int type = info.getInfo_type().getId();
		User user = info.getUser();
		// The row is inflated with postWrapper only for layout params and replaces the previous
		// row; pictures is cleared as well, so repeated renders never stack views.
		View row = LayoutInflater.from(this).inflate(ROWS[type], postWrapper, false);
		postWrapper.removeAllViews();
		postWrapper.addView(row);
		pictures.removeAllViews();
		// setText skips ids a layout lacks, since each type's row has its own set of views.
		setText(row, R.id.title, info.getTitle());
		setText(row, R.id.name, user.getId() == 0 ? "管理员" : user.getName());
		setText(row, R.id.time, StringUtils.transUpdateTime(info.getCreated_at()));
		setText(row, R.id.loveCount, info.getFavorite_count() + "");
		setText(row, R.id.commentCount, info.getComment_count() + "");
		// The fixed administrator avatar is also used for type 0, community and notification
		// posts, whoever wrote them.
		avatar(user, (ImageView) row.findViewById(R.id.headImage), false, user.getId() == 0 || type == 0 || type == MainService.INFO_TYPE_COMMUNITY || type == MainService.INFO_TYPE_NOTIFICATION);
		ImageView level = (ImageView) row.findViewById(R.id.level_icon);
		// Only some row layouts have a level icon.
		if (level != null) {
			adapter.imageLoader.loadImage(user.getLevel_icon_url(), level, null, false, false);
			level.setOnClickListener(this);
		}
		if (row.findViewById(R.id.headImageShow) != null)
			row.findViewById(R.id.headImageShow).setOnClickListener(this);
		// mark is the status label drawn in the marked view; okColor selects the solved or
		// unsolved colour for it.
		String content = info.getContent(), mark = null;
		boolean okColor = false;
		switch (type) {
		case MainService.INFO_TYPE_ACTIVITY:
			mark = info.getActivity_info().getActivity_status().getName();
			// For activities the ok colour means still running, unlike the other types, where it
			// means the done state.
			okColor = state() != MainService.INFO_STATE_ACTIVITY_OVERDUE;
			setText(row, R.id.address, info.getActivity_info().getLocale());
			setText(row, R.id.startTime, StringUtils.transDateStartTime(info.getActivity_info().getTime_begin()));
			setText(row, R.id.howLong, StringUtils.transHowLongTime(info.getActivity_info().getTime_begin(), info.getActivity_info().getTime_end()));
			picture((ImageView) row.findViewById(R.id.activityImage), info.getActivity_info().getPicture_url(), info.getActivity_info().getRate_height_width());
			break;
		case MainService.INFO_TYPE_HELP:
			mark = info.getHelp_info().getHelp_status().getName();
			okColor = state() == MainService.INFO_STATE_HELP_SOLVED;
			picture((ImageView) row.findViewById(R.id.helpImage), info.getHelp_info().getPicture_url(), info.getHelp_info().getRate_height_width());
			break;
		case MainService.INFO_TYPE_MARKET:
			mark = info.getFlea_market_info().getFlea_market_status().getName();
			okColor = state() == MainService.INFO_STATE_MARKET_SELL_OUT;
			// The condition id is used directly as an index into MainService.types.
			setText(row, R.id.year, MainService.types[info.getFlea_market_info().getCondition_id()]);
			setText(row, R.id.price, info.getFlea_market_info().getPrice() + " 元");
			picture((ImageView) row.findViewById(R.id.marketImage), info.getFlea_market_info().getPicture_url(), info.getFlea_market_info().getRate_height_width());
			break;
		case MainService.INFO_TYPE_NOTIFICATION:
			mark = info.getNotification_info().getNotification_status().getName();
			okColor = info.getNotification_info().getNotification_status().getId() == MainService.INFO_STATE_NOTIFICATION_WAIT_SEND;
			setText(row, R.id.tag, info.getNotification_info().getNotification_type().getName());
			break;
		case MainService.INFO_TYPE_COMPLAINT:
			mark = info.getComplaint_info().getComplaint_info_status().getName();
			okColor = state() == MainService.INFO_STATE_COMPLAINT_SOLVED;
			setText(row, R.id.tag, info.getComplaint_info().getComplaint_info_type().getName());
			picture((ImageView) row.findViewById(R.id.complaintImage), info.getComplaint_info().getPicture_url(), info.getComplaint_info().getRate_height_width());
			// The handling result is appended only to the text shown in the header; info itself is
			// unchanged.
			String solution = info.getComplaint_info().getSolution();
			if (solution != null && !"".equals(solution))
				content += "\n\n处理结果：" + solution;
			break;
		// Each type without its own case reads its pictures from real_estate_info: the first goes
		// into the row's houseImage, the rest into extra ImageViews in pictures.
		default:
			List<Picture> list = info.getReal_estate_info().getPictures();
			// With no pictures the URL is null, so picture() hides the image's container.
			picture((ImageView) row.findViewById(R.id.houseImage), list.size() > 0 ? list.get(0).getUrl() : null, list.size() > 0 ? list.get(0).getRate_height_width() : 0);
			for (int i = 1; i < list.size(); i++) {
				ImageView image = new ImageView(this);
				// Height 0 is a placeholder; picture() sets the real height from the rate.
				pictures.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
				picture(image, list.get(i).getUrl(), list.get(i).getRate_height_width());
			}
		}
		if (mark != null) {
			setText(row, R.id.marked, mark);
			row.findViewById(R.id.marked).setBackgroundColor(getResources().getColor(okColor ? R.color.solved : R.color.unsolved));
		}
		setText(header, R.id.infoContent, content);

		// The author actions are shown only when the logged-in user's id equals the author's; a
		// visitor is never the owner.
		boolean owner = MainService.usersInfo != null && MainService.usersInfo.getId() == user.getId();
		setText(header, R.id.favInfo, info.isIs_favorited() ? "取消收藏" : "收藏");
		setText(header, R.id.stateInfo, state() == done[type] ? UNDONE_TEXT[type] : DONE_TEXT[type]);
		header.findViewById(R.id.stateInfo).setVisibility(owner && STATE_KEY[type] != null ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.editInfo).setVisibility(owner && EDIT[type] != null ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.delInfo).setVisibility(owner ? View.VISIBLE : View.GONE);
	}

	/**
	 * The status id of the post for the four types that have a status, used by render() and by the
	 * state button; every other type gives 0.
	 */
	private int state() {
		switch (info.getInfo_type().getId()) {
		case MainService.INFO_TYPE_ACTIVITY:
			return info.getActivity_info().getActivity_status().getId();
		case MainService.INFO_TYPE_HELP:
			return info.getHelp_info().getHelp_status().getId();
		case MainService.INFO_TYPE_MARKET:
			return info.getFlea_market_info().getFlea_market_status().getId();
		case MainService.INFO_TYPE_COMPLAINT:
			return info.getComplaint_info().getComplaint_info_status().getId();
		}
		return 0;
	}

	/**
	 * Hides the image's parent container when the URL is null or empty; otherwise it sets the
	 * height to rate × width, loads the image, opens it full size on tap and shows the container.
	 */
	private void picture(ImageView image, final String url, float rate) {
		if (url == null || "".equals(url)) {
			((View) image.getParent()).setVisibility(View.GONE);
			return;
		}
		image.getLayoutParams().height = (int) (rate * width);
		adapter.imageLoader.loadImage(url, image, null, false, false);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowBigBitmap.showImgUrl(ActivityInfoDetail.this, url);
			}
		});
		((View) image.getParent()).setVisibility(View.VISIBLE);
	}

	/**
	 * A remote avatar is loaded unless the user is the administrator or has the default asset
	 * path; otherwise a local drawable is drawn with rounded corners (radius 55): the
	 * administrator's, male for gender id 1, female otherwise.
	 */
	private void avatar(User user, ImageView image, boolean isBusy, boolean manager) {
		if (!manager && !"/assets/avatar_default.jpg".equals(user.getAvatar_url())) {
			adapter.imageLoader.loadImage(user.getAvatar_url(), image, null, isBusy, true);
			return;
		}
		int res = manager ? R.drawable.manger : user.getGender().getId() == 1 ? R.drawable.user_male : R.drawable.user_female;
		image.setImageBitmap(UiUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), res), 55));
	}

	private static void setText(View parent, int id, String text) {
		TextView view = (TextView) parent.findViewById(id);
		if (view != null)
			view.setText(text);
	}

	private boolean logged() {
		if (MainService.usersInfo == null)
			ToastUtil.showMessage(this, "请先登录");
		return MainService.usersInfo != null;
	}

	/**
	 * The toString() tag lets MainService send the reply back to this instance; getParam and
	 * postParam are passed to the Task unchanged.
	 */
	private void send(int id, Map<String, Object> getParam, Map<String, Object> postParam) {
		MainService.taskList.add(new Task(toString(), id, getParam, postParam));
	}

	/**
	 * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException, and a
	 * repeated key keeps its last value.
	 */
	static Map<String, Object> params(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	/** True when a raw JSON reply carries status 600 (string or number). */
	static boolean ok(Object ret) {
		try {
			// A missing status, unparsable JSON or a non-String reply is caught and gives false.
			return "600".equals(new JSONObject((String) ret).get("status").toString());
		} catch (Exception e) {
			return false;
		}
	}

	/** Medal points (302) for a behaviour, signed as in ActivityAddHelp / FragmentStoreComment. */
	static void sendBehavior(String hashCode, String behavior) {
		try {
			String uid = MainService.usersInfo.getPlayer_uid();
			// Unix time in seconds, sent both in the signed string and as the timestamp parameter.
			int timestamp = (int) (new Date().getTime() / 1000);
			String sign = MedalUtil.sha1("POST&/api/v1/players/" + uid + "/behaviors&behavior_name=" + behavior + "&timestamp=" + timestamp, "YOUR_SECRET_KEY");
			MainService.taskList.add(new Task(hashCode, Task.TRIGGER_BEHAVIOR, params("app_key", "YOUR_APP_KEY", "uid", uid, "behavior_name", behavior,
					"timestamp", timestamp, "token", sign.substring(0, sign.length() - 1)), null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter's image loader, which render(), avatar() and picture() also use.
		adapter.imageLoader.clearOnExit();
		super.onDestroy();
	}
}
