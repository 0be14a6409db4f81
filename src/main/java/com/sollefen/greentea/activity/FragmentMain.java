/*
 * Runs the main feed screen: a list whose header holds three tabs (the neighbourhood feed, posts
 * fetched by the signed-in user's id, and comments where that user is the receiver), a type filter
 * menu, pull-up paging and a stretchy background image. Each user action builds a parameter map
 * and appends a Task tagged with this fragment's toString() to MainService.taskList. Replies are
 * handled in refresh(Message), which switches on the same Task ids and applies list results only
 * while currentTab still shows the tab that asked. currentTab and type_num are the shared state
 * the request builders read, and the three list fields also serve as paging cursors. The root view
 * and adapters are built once in onCreate, so onCreateView only reattaches them.
 */
package com.sollefen.greentea.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.ListViewUtils;
import com.sollefen.common.ShowBigBitmap;
import com.sollefen.common.StringUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.common.UiUtils;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyAdapter.OnGetItemViewListener;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.custome.PopMenu;
import com.sollefen.custome.PullToRefreshView;
import com.sollefen.custome.PullToRefreshView.OnFooterRefreshListener;
import com.sollefen.custome.PullToRefreshView.OnHeadDraggingListener;
import com.sollefen.custome.PullToRefreshView.OnHeaderRefreshListener;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Forbidden_Info;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.comment.Comment;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives pull-to-refresh callbacks for footer paging, header pull and header dragging, and
 * implements ActivityFrame so replies to its queued tasks reach refresh().
 */
public class FragmentMain extends MyFragmentSliding implements ActivityFrame,
			OnHeaderRefreshListener, OnFooterRefreshListener,OnClickListener,
			OnHeadDraggingListener
{
	/**
	 * Inflated once in onCreate and handed out again by each onCreateView call, so every header
	 * and list reference below stays valid across view recreation.
	 */
	View root;
	//全部  动态  评论
	TextView newest,tagView;
	ListView indexListView;
	/**
	 * Shared by tab 0 and tab 1; switching tabs swaps only the list it is given through setList,
	 * not the adapter object.
	 */
	MulItemAdapter<NewestInfo> newestAndAboutMeListAdapter;//最新与我相关
	MyAdapter<Comment> commentListAdapter;//评论
	/**
	 * Replaced wholesale by the list in each refresh reply, and after a load-more it is reassigned
	 * to the adapter's combined list so its last element is the next paging cursor.
	 */
	List<NewestInfo> newestList=new ArrayList<NewestInfo>();
	List<NewestInfo> aboutMeList=new ArrayList<NewestInfo>();
	List<Comment> commentList=new ArrayList<Comment>();
	/**
	 * currentTab is 0 for the newest feed, 1 for the user's own posts and 2 for comments;
	 * source_info_id holds the info id of the last tapped comment row and is read later by the
	 * reply dialog.
	 */
	int currentTab=0,source_info_id;
	TextView myDynamic,advise;
	ImageView headImageIndex,arrow;
	ImageView myBackGround;
	RelativeLayout refreshWrapper;
	FrameLayout myBackGroundWrapper;
	ImageView refresh;
	//刷新图标旋转动画
	Animation circleAnimation;
	TextView noData,unReadCount;
	PullToRefreshView pullToRefreshView;
	View adviseWrapper;
	/**
	 * Drop-down type filter whose row positions 0 to 5 map onto type_num.
	 */
	private PopMenu popMenu;
	/**
	 * Not changed anywhere in this class, so the filter menu request always asks for page "1".
	 */
	private int page = 1;
	/**
	 * Index of the last chosen filter row; 0 sends no info_type_id, so the feed is unfiltered.
	 */
	int type_num = 0;
	/**
	 * Built in onCreateDialog(100) and reused; the reply and "see source" paths close it with
	 * hide().
	 */
	Dialog  reply_dialog;
	/**
	 * Id of the comment tapped in tab 2, passed on to ActivityReply once the forbidden check says
	 * the user may post.
	 */
	int comment_id;
	View view;
	/**
	 * Read when a GET_ONE_USER_INFO reply arrives: true opens the avatar dialog, false the level
	 * dialog.
	 */
	private boolean  showAvatarCard = true;
	/**
	 * Static and overwritten by every newest or about-me row that gets bound.
	 */
	static String level_icon_url;
	
	/**
	 * Applies a filter chosen from the drop-down: sets the title label, logs a MobclickAgent
	 * event, and requests a fresh newest feed for that type. It does not change currentTab, so the
	 * reply is shown only if the newest tab is open.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener =	new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored so later refreshes and footer paging from refreshIndex, onFooterRefresh and
			// onClickNewest apply the same filter.
			type_num =position;
			Map<String, Object> getParam = new HashMap<String, Object>();
			// The neighbourhood id is fixed at "1" in every request this class builds.
			getParam.put("neighborhood_id", "1");
			
			if(type_num==0){
				tagView.setText("邻里广场");
				MobclickAgent.onEvent(getActivity(), "MainViewPage");
			}
			
			if(type_num==1){
				tagView.setText("业主活动");
				MobclickAgent.onEvent(getActivity(), "ActivityViewPage");
				getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
			}
			if(type_num==2){
				tagView.setText("求助");
				MobclickAgent.onEvent(getActivity(), "HelpcommentsViewPage");
				getParam.put("info_type_id", MainService.INFO_TYPE_HELP);
			}
			if(type_num==3){
				tagView.setText("格子铺");
				MobclickAgent.onEvent(getActivity(), "SecondHandCommentsViewPage");
				getParam.put("info_type_id", MainService.INFO_TYPE_MARKET);
			}
			// Row 4 reuses the activity type and narrows it with the car sub-type, so it logs the
			// same event name as row 1.
			if(type_num==4){
				tagView.setText("拼车");
				MobclickAgent.onEvent(getActivity(), "ActivityViewPage");
				getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
				getParam.put("activity_type_id", MainService.INFO_SUB_TYPE_ACTIVITY_CAR);
			}
			// Row 5 filters the community type by a sub-type array value instead of by info type
			// alone.
			if(type_num==5){
				tagView.setText("志愿者活动");
				MobclickAgent.onEvent(getActivity(), "RealEstateDetailViewPage");
				getParam.put("info_type_id", MainService.INFO_TYPE_COMMUNITY);
				getParam.put("real_estate_info_types_array", MainService.INFO_SUB_TYPE_COMMUNITY_ZHI);
			}
			// Unlike the other newest requests, which send top "5", this one pages with per_page
			// and page.
			getParam.put("per_page", "6");
			getParam.put("page", page+"");
			// Tagging the task with this fragment's toString() ties the reply to this instance;
			// the handling is in refresh under GET_NEWEST_REFRESH.
			Task task=new Task(FragmentMain.this.toString(), Task.GET_NEWEST_REFRESH, getParam,null);
			MainService.taskList.add(task);
			popMenu.dismiss();
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.getActivity());
	}
	//初始化界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// root outlives each view hierarchy, and a View can only have one parent, so it is
		// detached from any previous container before being returned.
		if( root.getParent()!=null){
			 ( (ViewGroup) root.getParent()).removeView(root);
		}
		// The title tag and add button live in root but are made visible here, each time the view
		// is handed out.
		root.findViewById(R.id.tagWrapper).setVisibility(View.VISIBLE);
		root.findViewById(R.id.add).setVisibility(View.VISIBLE);
		root.findViewById(R.id.add).setOnClickListener(this);
		root.findViewById(R.id.menu).setOnClickListener(this);
		return root;
	}

	/**
	 * Builds the whole view tree and both adapters before calling init, which wires listeners and
	 * sends the first newest request; the superclass onCreate runs only after that.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		// Inflated with no parent, which is what lets onCreateView detach and return it later.
		this.root=getActivity().getLayoutInflater().inflate(R.layout.fragment_main, null);
		tagView=(TextView) root.findViewById(R.id.tag);
		tagView.setText("邻里广场");
		//顶部标签弹出
		popMenu=new PopMenu(getActivity());
		// The label order here must match the type_num checks in popmenuItemClickListener,
		// refreshIndex, onFooterRefresh and onClickNewest.
		popMenu.addItems(new String[]{ "邻里广场","业主活动","求助","格子铺","拼车","志愿者活动"});		
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		// Tapping the title area opens the filter menu anchored under it.
		root.findViewById(R.id.tagWrapper).setOnClickListener(new   OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);								
			}
		});
		arrow=(ImageView) root.findViewById(R.id.tag_arrow);
		//评论adapter
		commentListAdapter=new MyAdapter<Comment>(commentList, getActivity(), new OnGetItemViewListener<Comment>() {
			
			// Colours are resolved once when the adapter is built rather than on every row bind.
			int activity=getResources().getColor(R.color.activity);
			int help=getResources().getColor(R.color.help);
			int community=getResources().getColor(R.color.community);
			int market=getResources().getColor(R.color.market);
			int notification=getResources().getColor(R.color.notification);
			int complaint=getResources().getColor(R.color.complaint);
			@Override
			public View getView(List<Comment> list, Context context, int position,
					View convertView, ViewGroup parent, boolean isBusy) {
				// Final so the avatar click listener below can read this row's comment when
				// tapped.
				final Comment comment=list.get(position);
				// A fresh holder is made each call but replaced by the tagged one when a recycled
				// view is given, so only new views keep it.
				ViewHolderComment viewHolderComment=new ViewHolderComment();
				if(convertView==null){
					convertView=LayoutInflater.from(context).inflate(R.layout.item_index_comment, null);				
					viewHolderComment.content=(TextView) convertView.findViewById(R.id.content);
					viewHolderComment.source=(TextView) convertView.findViewById(R.id.source);
					viewHolderComment.name=(TextView) convertView.findViewById(R.id.name);
					viewHolderComment.headImage=(ImageView) convertView.findViewById(R.id.headImage);
					viewHolderComment.headImageShow=(RelativeLayout) convertView.findViewById(R.id.headImageShow);
					viewHolderComment.color=(TextView) convertView.findViewById(R.id.color);
					viewHolderComment.time=(TextView) convertView.findViewById(R.id.time);
					viewHolderComment.type=(TextView) convertView.findViewById(R.id.type);
					convertView.setTag(viewHolderComment);
				}else{
					viewHolderComment=(ViewHolderComment) convertView.getTag();
				}
				
				// Reads the source info's title and the author's name, so a comment without info
				// or user would throw here.
				viewHolderComment.content.setText(comment.getContent());
				viewHolderComment.source.setText(comment.getInfo().getTitle());
				viewHolderComment.name.setText(comment.getUser().getName());
				viewHolderComment.time.setText(StringUtils.transUpdateTime(comment.getUpdated_at()));
				// The colour and label depend on the info type id. Any id not listed keeps
				// whatever colour and label the recycled view last had.
				switch (comment.getInfo().getInfo_type().getId()) {
				case MainService.INFO_TYPE_COMMUNITY:
					viewHolderComment.color.setBackgroundColor(community);
					viewHolderComment.type.setBackgroundColor(community);
					viewHolderComment.type.setText("小区广播");
					break;
				case MainService.INFO_TYPE_ACTIVITY:
					viewHolderComment.color.setBackgroundColor(activity);
					viewHolderComment.type.setBackgroundColor(activity);
					viewHolderComment.type.setText("业主活动");
					break;
				case MainService.INFO_TYPE_HELP:
					viewHolderComment.color.setBackgroundColor(help);
					viewHolderComment.type.setBackgroundColor(help);
					viewHolderComment.type.setText("求助");
					break;
				case MainService.INFO_TYPE_MARKET:
					viewHolderComment.color.setBackgroundColor(market);
					viewHolderComment.type.setBackgroundColor(market);
					viewHolderComment.type.setText("格子铺");
					break;
				case MainService.INFO_TYPE_NOTIFICATION:
					viewHolderComment.color.setBackgroundColor(notification);
					viewHolderComment.type.setBackgroundColor(notification);
					viewHolderComment.type.setText("物业通知");
					break;
				case MainService.INFO_TYPE_COMPLAINT:
					viewHolderComment.color.setBackgroundColor(complaint);
					viewHolderComment.type.setBackgroundColor(complaint);
					viewHolderComment.type.setText("意见投诉");
					break;
				default:
					break;
				}
				// Avatar choice: user id 0 gets the bundled manager picture, the default avatar
				// path gets a male or female picture by gender, and any other path is loaded
				// through the adapter's image loader.
				if(comment.getUser().getId()==0) {
					Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.manger);
					Bitmap b=UiUtils.getRoundedCornerBitmap(bitmap,55);
					viewHolderComment.headImage.setImageBitmap(b);
				} else if(comment.getUser().getAvatar_url().equals("/assets/avatar_default.jpg")){
					Bitmap bitmapSex;
					// Gender id 1 selects the male picture; every other id, including unknown
					// ones, selects the female one.
					if(comment.getUser().getGender().getId()==1){
						 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
					}else{
						 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_female);
					}
					Bitmap sex=UiUtils.getRoundedCornerBitmap(bitmapSex,55);
					viewHolderComment.headImage.setImageBitmap(sex);
				}else{
					commentListAdapter.imageLoader.loadImage( comment.getUser().getAvatar_url(),viewHolderComment.headImage, null,isBusy,true);
				}
				//点击头像，查看详情
				viewHolderComment.headImageShow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Skips taps on the id 0 author and when nobody is logged in, since the
						// request needs the session token.
						if(comment.getUser().getId()!=0&&MainService.usersInfo!=null){
							initCommentHeadImage(comment);
						}					
					}
				});
				return convertView;
			}
		});
		//最新
		newestAndAboutMeListAdapter=new MulItemAdapter<NewestInfo>(newestList, getActivity(), new OnGetItemViewListener<NewestInfo>() {		
			// Available picture width: screen width minus 34 scaled pixels; e.g. 1080 px wide at
			// scaledDensity 3 gives 1080 - 102 = 978.
			int width= (int) (BMapApiDemoApp.displayMetrics.widthPixels-BMapApiDemoApp.displayMetrics.scaledDensity*34);
			int okColor=getResources().getColor(R.color.solved);
			int notOkColor=getResources().getColor(R.color.unsolved);
			// These holders are fields of the listener, not locals; each bind reassigns the one
			// for the row's type before use, so only that one is current.
			ViewHolderCommunity viewHolderCommunity;
			ViewHolderActivity viewHolderActivity;
			ViewHolderHelp viewHolderHelp;
			ViewHolderMarket viewHolderMarket;
			ViewHolderNotification viewHolderNotification;
			ViewHolderComplaint viewHolderComplaint;
			@Override
			public View getView(List<NewestInfo> list, Context context, final int position,
					View itemView, ViewGroup parent, boolean isBusy) {
				// Final so the picture and avatar click listeners capture this row's post.
				final NewestInfo newestInfo=list.get(position);
//				头像框
				if ("".equals(newestInfo.getUser().getLevel_icon_url())||newestInfo.getUser().getLevel_icon_url()==null) {
				}else{
					level_icon_url=newestInfo.getUser().getLevel_icon_url();
				}
				// A new view is inflated only when nothing is recycled; the ListView recycles per
				// view type, so a tagged holder always matches the row's type.
				if(itemView==null){
					// The view type is the post's info type id, taken from
					// MulItemAdapter.getItemViewType.
					switch (newestAndAboutMeListAdapter.getItemViewType(position)) {
					case MainService.INFO_TYPE_COMMUNITY:
						viewHolderCommunity=new ViewHolderCommunity();
						itemView=LayoutInflater.from(context).inflate(R.layout.item_index_body_community, null);
						viewHolderCommunity.headImage=(ImageView) itemView.findViewById(R.id.headImage);
						viewHolderCommunity.title=(TextView) itemView.findViewById(R.id.title);
						viewHolderCommunity.houseImage=(ImageView) itemView.findViewById(R.id.houseImage);
						viewHolderCommunity.time=(TextView) itemView.findViewById(R.id.time);
						itemView.setTag(viewHolderCommunity);
						break;
					case MainService.INFO_TYPE_ACTIVITY:
						viewHolderActivity=new ViewHolderActivity();
						itemView=LayoutInflater.from(context).inflate(R.layout.item_index_body_activity, null);
						viewHolderActivity.title=(TextView) itemView.findViewById(R.id.title);
						viewHolderActivity.name=(TextView) itemView.findViewById(R.id.name);
						viewHolderActivity.time=(TextView) itemView.findViewById(R.id.time);
						viewHolderActivity.marked=(TextView) itemView.findViewById(R.id.marked);
						viewHolderActivity.headImage=(ImageView) itemView.findViewById(R.id.headImage);
						viewHolderActivity.level_icon=(ImageView) itemView.findViewById(R.id.level_icon);
						viewHolderActivity.headImageShow=(RelativeLayout) itemView.findViewById(R.id.headImageShow);
						viewHolderActivity.address=(TextView) itemView.findViewById(R.id.address);
						viewHolderActivity.startTime=(TextView) itemView.findViewById(R.id.startTime);
						viewHolderActivity.loveCount=(TextView) itemView.findViewById(R.id.loveCount);
						viewHolderActivity.commentCount=(TextView) itemView.findViewById(R.id.commentCount);
						viewHolderActivity.howLong=(TextView) itemView.findViewById(R.id.howLong);
						viewHolderActivity.activityImage=(ImageView) itemView.findViewById(R.id.activityImage);
						itemView.setTag(viewHolderActivity);
						break;
					case MainService.INFO_TYPE_HELP:
						viewHolderHelp=new ViewHolderHelp();
						itemView=LayoutInflater.from(context).inflate(R.layout.item_index_body_help, null);
						viewHolderHelp.title=(TextView) itemView.findViewById(R.id.title);
						viewHolderHelp.marked=(TextView) itemView.findViewById(R.id.marked);
						viewHolderHelp.headImage=(ImageView) itemView.findViewById(R.id.headImage);
						viewHolderHelp.level_icon=(ImageView) itemView.findViewById(R.id.level_icon);
						viewHolderHelp.headImageShow=(RelativeLayout) itemView.findViewById(R.id.headImageShow);
						viewHolderHelp.name=(TextView) itemView.findViewById(R.id.name);
						viewHolderHelp.time=(TextView) itemView.findViewById(R.id.time);
						viewHolderHelp.loveCount=(TextView) itemView.findViewById(R.id.loveCount);
						viewHolderHelp.commentCount=(TextView) itemView.findViewById(R.id.commentCount);
						viewHolderHelp.helpImage=(ImageView) itemView.findViewById(R.id.helpImage);
						itemView.setTag(viewHolderHelp);
						break;
					case MainService.INFO_TYPE_MARKET:
						viewHolderMarket=new ViewHolderMarket();
						itemView=LayoutInflater.from(context).inflate(R.layout.item_index_body_market, null);
						viewHolderMarket.title=(TextView) itemView.findViewById(R.id.title);
						viewHolderMarket.name=(TextView) itemView.findViewById(R.id.name);
						viewHolderMarket.time=(TextView) itemView.findViewById(R.id.time);
						viewHolderMarket.loveCount=(TextView) itemView.findViewById(R.id.loveCount);
						viewHolderMarket.commentCount=(TextView) itemView.findViewById(R.id.commentCount);
						viewHolderMarket.marketImage=(ImageView) itemView.findViewById(R.id.marketImage);
						viewHolderMarket.marked=(TextView) itemView.findViewById(R.id.marked);
						viewHolderMarket.headImage=(ImageView) itemView.findViewById(R.id.headImage);
						viewHolderMarket.level_icon=(ImageView) itemView.findViewById(R.id.level_icon);
						viewHolderMarket.headImageShow=(RelativeLayout) itemView.findViewById(R.id.headImageShow);
						viewHolderMarket.year=(TextView) itemView.findViewById(R.id.year);
						viewHolderMarket.price=(TextView) itemView.findViewById(R.id.price);
						itemView.setTag(viewHolderMarket);
						break;
					case MainService.INFO_TYPE_NOTIFICATION:
						viewHolderNotification=new ViewHolderNotification();
						itemView=LayoutInflater.from(context).inflate(R.layout.item_index_body_notification, null);
						viewHolderNotification.title=(TextView) itemView.findViewById(R.id.title);
						viewHolderNotification.headImage=(ImageView) itemView.findViewById(R.id.headImage);
						viewHolderNotification.time=(TextView) itemView.findViewById(R.id.time);
						viewHolderNotification.loveCount=(TextView) itemView.findViewById(R.id.loveCount);
						viewHolderNotification.commentCount=(TextView) itemView.findViewById(R.id.commentCount);
						viewHolderNotification.name=(TextView) itemView.findViewById(R.id.name);
						itemView.setTag(viewHolderNotification);
						break;
					case MainService.INFO_TYPE_COMPLAINT:
						viewHolderComplaint=new ViewHolderComplaint();
						itemView=LayoutInflater.from(context).inflate(R.layout.item_index_body_complaint, null);
						viewHolderComplaint.title=(TextView) itemView.findViewById(R.id.title);
						viewHolderComplaint.name=(TextView) itemView.findViewById(R.id.name);
						viewHolderComplaint.time=(TextView) itemView.findViewById(R.id.time);
						viewHolderComplaint.loveCount=(TextView) itemView.findViewById(R.id.loveCount);
						viewHolderComplaint.commentCount=(TextView) itemView.findViewById(R.id.commentCount);
						viewHolderComplaint.complaintImage=(ImageView) itemView.findViewById(R.id.complaintImage);
						viewHolderComplaint.marked=(TextView) itemView.findViewById(R.id.marked);
						viewHolderComplaint.headImage=(ImageView) itemView.findViewById(R.id.headImage);
						viewHolderComplaint.headImageShow=(RelativeLayout) itemView.findViewById(R.id.headImageShow);
						itemView.setTag(viewHolderComplaint);
						break;					
					// An unknown type creates no view and no holder.
					default:
						break;
					}					
				}else{
					// Recycled view: pick the holder out of its tag into the field for this type.
					switch (newestAndAboutMeListAdapter.getItemViewType(position)) {
					case MainService.INFO_TYPE_COMMUNITY:
						viewHolderCommunity=(ViewHolderCommunity) itemView.getTag();
						break;
					case MainService.INFO_TYPE_ACTIVITY:
						viewHolderActivity=(ViewHolderActivity) itemView.getTag();
						break;
					case MainService.INFO_TYPE_HELP:
						viewHolderHelp=(ViewHolderHelp) itemView.getTag();
						break;
					case MainService.INFO_TYPE_MARKET:
						viewHolderMarket=(ViewHolderMarket) itemView.getTag();
						break;
					case MainService.INFO_TYPE_NOTIFICATION:
						viewHolderNotification=(ViewHolderNotification) itemView.getTag();
						break;
					case MainService.INFO_TYPE_COMPLAINT:
						viewHolderComplaint=(ViewHolderComplaint) itemView.getTag();
						break;		
					default:
						break;
					}
				}
				
				// Binds data into the holder chosen above; unknown types bind nothing and itemView
				// is returned as it came in.
				switch (newestAndAboutMeListAdapter.getItemViewType(position)) {
				case MainService.INFO_TYPE_COMMUNITY://小区活动 community
					viewHolderCommunity.title.setText(newestInfo.getTitle());
					viewHolderCommunity.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
					// Community posts always show the manager picture as the avatar, whatever user
					// the post carries.
					Bitmap bitmapCom=BitmapFactory.decodeResource(getResources(), R.drawable.manger);
					Bitmap bCom=UiUtils.getRoundedCornerBitmap(bitmapCom,55);
					viewHolderCommunity.headImage.setImageBitmap(bCom);
					
					// For the community card, the first real-estate picture is shown only when it
					// has a URL.
					if(newestInfo.getReal_estate_info().getPictures().size()>0&&(newestInfo.getReal_estate_info().getPictures().get(0).getUrl()!=null)&&!"".equals(newestInfo.getReal_estate_info().getPictures().get(0).getUrl())){
						// Height follows the picture's height-to-width ratio; with width 978 and
						// ratio 0.5 this gives 489, which the next line caps to 350.
						int height= (int) (newestInfo.getReal_estate_info().getPictures().get(0).getRate_height_width()*width);
						LayoutParams layoutParams=viewHolderCommunity.houseImage.getLayoutParams();
						layoutParams.height=height>350? 350:height;
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getReal_estate_info().getPictures().get(0).getUrl(),viewHolderCommunity.houseImage, null,isBusy,false);
						viewHolderCommunity.houseImage.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The URL is read again from the captured post at tap time, so the
								// enlarged picture matches this row even after the view is reused.
								ShowBigBitmap.showImgUrl(getActivity(), newestInfo.getReal_estate_info().getPictures().get(0).getUrl());
							}
						});			
						((View)viewHolderCommunity.houseImage.getParent()).setVisibility(View.VISIBLE);
					}else {
						((View)viewHolderCommunity.houseImage.getParent()).setVisibility(View.GONE);
					}
					
					break;
				case MainService.INFO_TYPE_ACTIVITY://活动 activity
					viewHolderActivity.title.setText(newestInfo.getTitle());
					viewHolderActivity.name.setText(newestInfo.getUser().getName());
					viewHolderActivity.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
					viewHolderActivity.loveCount.setText(newestInfo.getFavorite_count()+"");
					viewHolderActivity.commentCount.setText(newestInfo.getComment_count()+"");
					// The overdue status takes the unsolved colour; any other activity status
					// takes the solved colour.
					if(newestInfo.getActivity_info().getActivity_status().getId()==MainService.INFO_STATE_ACTIVITY_OVERDUE){
						viewHolderActivity.marked.setBackgroundColor(notOkColor);
					}else{
						viewHolderActivity.marked.setBackgroundColor(okColor);
					}
					viewHolderActivity.marked.setText(newestInfo.getActivity_info().getActivity_status().getName());
					// With no picture URL the picture's parent is hidden, which also clears a
					// picture left over from a recycled row.
					if((newestInfo.getActivity_info().getPicture_url()!=null)&&!"".equals(newestInfo.getActivity_info().getPicture_url())){
						int height= (int) (newestInfo.getActivity_info().getRate_height_width()*width);
						LayoutParams layoutParams=viewHolderActivity.activityImage.getLayoutParams();
						layoutParams.height=height>350? 350:height;
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getActivity_info().getPicture_url(),viewHolderActivity.activityImage, null,isBusy,false);
						viewHolderActivity.activityImage.setOnClickListener(new OnClickListener() {
							//展示图片
							@Override
							public void onClick(View v) {
								ShowBigBitmap.showImgUrl(getActivity(), newestInfo.getActivity_info().getPicture_url());
										
							}
						});						
						((View)viewHolderActivity.activityImage.getParent()).setVisibility(View.VISIBLE);
					}else {
						((View)viewHolderActivity.activityImage.getParent()).setVisibility(View.GONE);
					}
					//头像框
					newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getUser().getLevel_icon_url(),viewHolderActivity.level_icon, null,isBusy,false);
					// Id 0 posts also override the shown name with the fixed administrator label.
					if(newestInfo.getUser().getId()==0){
						Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.manger);
						Bitmap b=UiUtils.getRoundedCornerBitmap(bitmap,55);
						viewHolderActivity.headImage.setImageBitmap(b);
						viewHolderActivity.name.setText("管理员");
					} else if(newestInfo.getUser().getAvatar_url().equals("/assets/avatar_default.jpg")){
						Bitmap bitmapSex;
						if(newestInfo.getUser().getGender().getId()==1){
							 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
						}else{
							 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_female);
						}
						Bitmap sex=UiUtils.getRoundedCornerBitmap(bitmapSex,55);
						viewHolderActivity.headImage.setImageBitmap(sex);
					}else{
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getUser().getAvatar_url(),viewHolderActivity.headImage, null,isBusy,true);
					}
					//点击头像，查看用户信息
					viewHolderActivity.headImageShow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the avatar sets showAvatarCard to true, so the reply to task 159
							// opens the avatar dialog.
							if(newestInfo.getUser().getId()!=0&&MainService.usersInfo!=null){
								showAvatarCard =true;
								initHeadImage(newestInfo);
							}					
						}
					});
					// 显示头像框
					viewHolderActivity.level_icon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping the level icon sets showAvatarCard to false, so the same task 159
							// reply opens the level dialog instead.
							if(newestInfo.getUser().getId()!=0&&MainService.usersInfo!=null){
								showAvatarCard =false;
								initHeadImage(newestInfo);
							}					
						}
					});
					
					
					// Place, start time and duration all come from the activity info, with the
					// duration worked out from begin and end times.
					viewHolderActivity.address.setText(newestInfo.getActivity_info().getLocale());
					viewHolderActivity.startTime.setText(StringUtils.transDateStartTime(newestInfo.getActivity_info().getTime_begin()));
					viewHolderActivity.howLong.setText(StringUtils.transHowLongTime(newestInfo.getActivity_info().getTime_begin(),newestInfo.getActivity_info().getTime_end()));
					break;
				case MainService.INFO_TYPE_HELP://帮助 help
					viewHolderHelp.title.setText(newestInfo.getTitle());
					viewHolderHelp.name.setText(newestInfo.getUser().getName());
					viewHolderHelp.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
					viewHolderHelp.loveCount.setText(newestInfo.getFavorite_count()+"");
					viewHolderHelp.commentCount.setText(newestInfo.getComment_count()+"");
					// Only the solved help status takes the ok colour; every other status takes
					// the not-ok colour.
					if(newestInfo.getHelp_info().getHelp_status().getId()==MainService.INFO_STATE_HELP_SOLVED){
						viewHolderHelp.marked.setBackgroundColor(okColor);
					}else{
						viewHolderHelp.marked.setBackgroundColor(notOkColor);
					}
					//头像框
					newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getUser().getLevel_icon_url(),viewHolderHelp.level_icon, null,isBusy,false);
					viewHolderHelp.marked.setText(newestInfo.getHelp_info().getHelp_status().getName());
					if((newestInfo.getHelp_info().getPicture_url()!=null)&&!"".equals(newestInfo.getHelp_info().getPicture_url())){
						int height= (int) (newestInfo.getHelp_info().getRate_height_width()*width);
						LayoutParams layoutParams=viewHolderHelp.helpImage.getLayoutParams();
						layoutParams.height=height>350? 350:height;
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getHelp_info().getPicture_url(),viewHolderHelp.helpImage, null,isBusy,false);
						viewHolderHelp.helpImage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ShowBigBitmap.showImgUrl(getActivity(), newestInfo.getHelp_info().getPicture_url());
							}
						});					
						((View)viewHolderHelp.helpImage.getParent()).setVisibility(View.VISIBLE);
					}else {
						((View)viewHolderHelp.helpImage.getParent()).setVisibility(View.GONE);
					}					
					if(newestInfo.getUser().getId()==0) {
						Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.manger);
						Bitmap b=UiUtils.getRoundedCornerBitmap(bitmap,55);
						viewHolderHelp.headImage.setImageBitmap(b);
					} else if(newestInfo.getUser().getAvatar_url().equals("/assets/avatar_default.jpg")){
						Bitmap bitmapSex;
						if(newestInfo.getUser().getGender().getId()==1){
							 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
						}else{
							 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_female);
						}
						Bitmap sex=UiUtils.getRoundedCornerBitmap(bitmapSex,55);
						viewHolderHelp.headImage.setImageBitmap(sex);
					}else{
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getUser().getAvatar_url(),viewHolderHelp.headImage, null,isBusy,true);
					}
					//点击头像，查看用户信息
					viewHolderHelp.headImageShow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(newestInfo.getUser().getId()!=0&&MainService.usersInfo!=null){
								showAvatarCard =true;
								initHeadImage(newestInfo);								
							}					
						}
					});
					// 显示头像框
					viewHolderHelp.level_icon.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							if(newestInfo.getUser().getId()!=0&&MainService.usersInfo!=null){
								showAvatarCard =false;
								initHeadImage(newestInfo);								
							}					
						}
					});					
					break;
				case MainService.INFO_TYPE_MARKET://boutique
					viewHolderMarket.title.setText(newestInfo.getTitle());
					viewHolderMarket.name.setText(newestInfo.getUser().getName());
					viewHolderMarket.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
					viewHolderMarket.loveCount.setText(newestInfo.getFavorite_count()+"");
					viewHolderMarket.commentCount.setText(newestInfo.getComment_count()+"");
					// Here the sold-out status is the one shown in the ok colour.
					if(newestInfo.getFlea_market_info().getFlea_market_status().getId()==MainService.INFO_STATE_MARKET_SELL_OUT){
						viewHolderMarket.marked.setBackgroundColor(okColor);
					}else{
						viewHolderMarket.marked.setBackgroundColor(notOkColor);
					}
					viewHolderMarket.marked.setText(newestInfo.getFlea_market_info().getFlea_market_status().getName());
					//头像框
					newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getUser().getLevel_icon_url(),viewHolderMarket.level_icon, null,isBusy,false);
					if(newestInfo.getUser().getId()==0) {
						Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.manger);
						Bitmap b=UiUtils.getRoundedCornerBitmap(bitmap,55);
						viewHolderMarket.headImage.setImageBitmap(b);
					} else if(newestInfo.getUser().getAvatar_url().equals("/assets/avatar_default.jpg")){
						Bitmap bitmapSex;
						if(newestInfo.getUser().getGender().getId()==1){
							 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
						}else{
							 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_female);
						}
						Bitmap sex=UiUtils.getRoundedCornerBitmap(bitmapSex,55);
						viewHolderMarket.headImage.setImageBitmap(sex);
					}else{
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getUser().getAvatar_url(),viewHolderMarket.headImage, null,isBusy,true);
					}
					//点击头像，查看用户信息
					viewHolderMarket.headImageShow.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							if(newestInfo.getUser().getId()!=0&&MainService.usersInfo!=null){
								showAvatarCard =true;
								initHeadImage(newestInfo);								
								}					
						}
					});
					// 显示头像框
					viewHolderMarket.level_icon.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							if(newestInfo.getUser().getId()!=0&&MainService.usersInfo!=null){
								showAvatarCard =false;
								initHeadImage(newestInfo);								
								}					
						}
					});
					if((newestInfo.getFlea_market_info().getPicture_url()!=null)&&!"".equals(newestInfo.getFlea_market_info().getPicture_url())){
						int height= (int) (newestInfo.getFlea_market_info().getRate_height_width()*width);
						LayoutParams layoutParams=viewHolderMarket.marketImage.getLayoutParams();
						layoutParams.height=height>350? 350:height;
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getFlea_market_info().getPicture_url(),viewHolderMarket.marketImage, null,isBusy,false);
						viewHolderMarket.marketImage.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								ShowBigBitmap.showImgUrl(getActivity(), newestInfo.getFlea_market_info().getPicture_url());
							}
						});					
						((View)viewHolderMarket.marketImage.getParent()).setVisibility(View.VISIBLE);
					}else {
						((View)viewHolderMarket.marketImage.getParent()).setVisibility(View.GONE);
					}	
					// condition_id is used directly as an index into MainService.types, so it must
					// lie within that array's bounds.
					viewHolderMarket.year.setText(MainService.types[newestInfo.getFlea_market_info().getCondition_id()]);
					// Price is shown as returned, followed by the currency label.
					viewHolderMarket.price.setText(newestInfo.getFlea_market_info().getPrice()+" 元");
					break;
				case MainService.INFO_TYPE_NOTIFICATION://物业通知 notification
					viewHolderNotification.title.setText(newestInfo.getTitle());
					viewHolderNotification.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
					viewHolderNotification.loveCount.setText(newestInfo.getFavorite_count()+"");
					// Notifications have no author handling; they always show the manager picture.
					Bitmap bitmapNot=BitmapFactory.decodeResource(getResources(), R.drawable.manger);
					Bitmap bNot=UiUtils.getRoundedCornerBitmap(bitmapNot,55);
					viewHolderNotification.headImage.setImageBitmap(bNot);
					viewHolderNotification.commentCount.setText(newestInfo.getComment_count()+"");
					break;
				case MainService.INFO_TYPE_COMPLAINT://意见投诉 complaint
					viewHolderComplaint.title.setText(newestInfo.getTitle());
					viewHolderComplaint.name.setText(newestInfo.getUser().getName());
					viewHolderComplaint.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
					viewHolderComplaint.loveCount.setText(newestInfo.getFavorite_count()+"");
					viewHolderComplaint.commentCount.setText(newestInfo.getComment_count()+"");
					// Complaint rows colour only the solved status as ok.
					if(newestInfo.getComplaint_info().getComplaint_info_status().getId()==MainService.INFO_STATE_COMPLAINT_SOLVED){
						viewHolderComplaint.marked.setBackgroundColor(okColor);
					}else{
						viewHolderComplaint.marked.setBackgroundColor(notOkColor);
					}
					viewHolderComplaint.marked.setText(newestInfo.getComplaint_info().getComplaint_info_status().getName());
					// Complaint rows have no level icon, so only the avatar tap is wired below.
					if(newestInfo.getUser().getId()==0) {
						Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.manger);
						Bitmap b=UiUtils.getRoundedCornerBitmap(bitmap,55);
						viewHolderComplaint.headImage.setImageBitmap(b);
					} else if(newestInfo.getUser().getAvatar_url().equals("/assets/avatar_default.jpg")){
						Bitmap bitmapSex;
						if(newestInfo.getUser().getGender().getId()==1){
							 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
						}else{
							 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_female);
						}
						Bitmap sex=UiUtils.getRoundedCornerBitmap(bitmapSex,55);
						viewHolderComplaint.headImage.setImageBitmap(sex);
					}else{
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getUser().getAvatar_url(),viewHolderComplaint.headImage, null,isBusy,true);
					}
					//点击头像，查看用户信息
					viewHolderComplaint.headImageShow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(newestInfo.getUser().getId()!=0&&MainService.usersInfo!=null){
								showAvatarCard =true;
								initHeadImage(newestInfo);								
								}					
						}
					});
					if((newestInfo.getComplaint_info().getPicture_url()!=null)&&!"".equals(newestInfo.getComplaint_info().getPicture_url())){
						int height= (int) (newestInfo.getComplaint_info().getRate_height_width()*width);
						LayoutParams layoutParams=viewHolderComplaint.complaintImage.getLayoutParams();
						layoutParams.height=height>350? 350:height;
						newestAndAboutMeListAdapter.imageLoader.loadImage(newestInfo.getComplaint_info().getPicture_url(),viewHolderComplaint.complaintImage, null,isBusy,false);
						viewHolderComplaint.complaintImage.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								ShowBigBitmap.showImgUrl(getActivity(), newestInfo.getComplaint_info().getPicture_url());
							}
						});					
						((View)viewHolderComplaint.complaintImage.getParent()).setVisibility(View.VISIBLE);
					}else {
						((View)viewHolderComplaint.complaintImage.getParent()).setVisibility(View.GONE);
					}	
					break;				
				default:
					break;
				}
				// Returned with its holder in the tag so the next recycle of this type can skip
				// the lookups.
				return itemView;
			}
		});
		// init needs both adapters, which is why it runs only after they are built.
		init(true);
		super.onCreate(savedInstanceState);//放在后面
	}
	//显示关于头像事件
	private void showDialog(UsersInfo userinfo) {
		// Opens the avatar dialog with the fetched user, passing this fragment's toString() as it
		// does for tasks.
		HeadImageDialogFragment newFragment = HeadImageDialogFragment.newInstance(
				R.layout.dialog_head_image,this.toString(), userinfo);
		newFragment.show(getFragmentManager(), "dialog"); 
	}
	//level_icon
	private void showLevelDialog(UsersInfo userinfo) {
		// Same as showDialog but with the level layout and dialog class, chosen when
		// showAvatarCard is false.
		LevelDialogFragment newFragment = LevelDialogFragment.newInstance(
				R.layout.dialog_level,this.toString(), userinfo);
		newFragment.show(getFragmentManager(), "dialog"); 
	}

	/**
	 * Asks for the comment author's profile; the reply is handled under GET_ONE_USER_INFO, which
	 * opens whichever dialog showAvatarCard selects.
	 */
	public void initCommentHeadImage(Comment comment) {
		Map<String, Object> getParam=new HashMap<String, Object>();
		// Reads the token without a null check, so callers must first confirm
		// MainService.usersInfo is set, as the row click listeners do.
		getParam .put("token", MainService.usersInfo.getToken());			
		getParam.put("user_id", comment.getUser().getId());
		Task task=new Task(FragmentMain.this.toString(), Task.GET_ONE_USER_INFO, getParam,null);
		MainService.taskList.add(task);	
		
	}
	/**
	 * Same request as initCommentHeadImage, but for a feed post's author. Which dialog opens
	 * depends on the value of showAvatarCard when the reply arrives.
	 */
	public void initHeadImage(NewestInfo newestInfo) {
		Map<String, Object> getParam=new HashMap<String, Object>();
		// Same precondition as initCommentHeadImage: MainService.usersInfo must be non-null.
		getParam .put("token", MainService.usersInfo.getToken());			
		getParam.put("user_id", newestInfo.getUser().getId());
		Task task=new Task(FragmentMain.this.toString(), Task.GET_ONE_USER_INFO, getParam,null);
		MainService.taskList.add(task);		
	}
	@Override
	public void init(Object... obj) {
		// One full turn about the icon's centre every 1500 ms, repeated until a refresh reply
		// cancels it.
		circleAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		circleAnimation.setRepeatCount(Animation.INFINITE);
		circleAnimation.setDuration(1500);
		circleAnimation.setInterpolator(new LinearInterpolator());
		
		// Looked up in root, while the tab controls come from the separately inflated header
		// below.
		indexListView=(ListView) root.findViewById(R.id.indexListView);
		//列表的滑动监听器
		ListViewUtils.setScrollListener(indexListView, newestAndAboutMeListAdapter);
		// The header becomes list position 0, which is why the item click handler subtracts 1.
		LinearLayout head=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_head, null);
		pullToRefreshView=(PullToRefreshView) root.findViewById(R.id.main_pull_refresh_view);
		//监听下拉和下拉刷新事件
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		//监听拉升下滑菜单
		pullToRefreshView.setOnHeadDraggingListener(this);
		// The built-in pull header is hidden; onHeaderRefresh only completes it, and refreshing
		// goes through the refresh icon instead.
		pullToRefreshView.setHeaderInvisible();
		
		//全部  动态 评论
		newest=(TextView) head.findViewById(R.id.newest);
		myDynamic=(TextView) head.findViewById(R.id.myDynamic);
		advise=(TextView) head.findViewById(R.id.advise);
		adviseWrapper=head.findViewById(R.id.adviseWrapper);
		myBackGroundWrapper=(FrameLayout) head.findViewById(R.id.myBackGroundWrapper);
		// Captured once as the resting height that onDraggingUp animates the background back to.
		rawHeight=myBackGroundWrapper.getLayoutParams().height;
		// Logged-out users get no avatar, no own-posts tab and no comments tab; onResume repeats
		// this check each time the screen shows.
		if(MainService.usersInfo!=null){
			head.findViewById(R.id.headImage).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), ActivityPersonCenter.class);
					startActivity(intent);
					
				}
			});
		}else{
			myDynamic.setVisibility(View.GONE);
			advise.setVisibility(View.GONE);
			head.findViewById(R.id.headImage).setVisibility(View.GONE);
		}
		newest.setTextColor(getResources().getColor(R.color.index_color));
		myDynamic.setTextColor(getResources().getColor(android.R.color.white));
		advise.setTextColor(getResources().getColor(android.R.color.white));
		//listview单项点击跳转
		indexListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so it is ignored and data rows are read at position -
				// 1.
				if(position!=0&&currentTab!=2){
				NewestInfo newestInfo=null;
				// Tab 0 reads newestList and tab 1 aboutMeList, matching the list the shared
				// adapter holds for that tab.
				if(currentTab==0){
					newestInfo=newestList.get(position-1);
				}else if(currentTab==1) {		
					newestInfo=aboutMeList.get(position-1);
				}
				if(newestInfo!=null){
					Bundle bundle=new Bundle();
					bundle.putInt("info_id", newestInfo.getId());
					Intent intent=new Intent(getActivity(),ActivityInfoDetail.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}else{
					ToastUtil.showMessage(getActivity(), "info对象为空");
				}			
				} else if (position != 0 &&  currentTab == 2) {
					// Stores the tapped comment's ids in fields because the dialog's buttons read
					// them later, after the click returns.
					Comment comment = commentList.get(position - 1);
					source_info_id = comment.getInfo().getId();
					comment_id = comment.getId();
					// Asks the host activity to show dialog 100, the id handled in onCreateDialog
					// here.
					getActivity().showDialog(100);

				}
	 }});
		
		newest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickNewest();
			}
		});
		myDynamic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickDynamic();		
			}
		});
		advise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickComment();
				

			}
		});
		// The unread badge is updated from GET_UNREAD_COMMENT replies and hidden once the comments
		// tab loads.
		unReadCount=(TextView)head.findViewById(R.id.unReadCount);
		headImageIndex=(ImageView) head.findViewById(R.id.headImage);
		myBackGround=(ImageView) head.findViewById(R.id.myBackGround);
		noData=(TextView) head.findViewById(R.id.noData);
		refresh=(ImageView) head.findViewById(R.id.refresh);
		refreshWrapper=(RelativeLayout) head.findViewById(R.id.refreshWrapper);
		refreshWrapper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshIndex();			
			}
		});
		// Added before any adapter is set, as ListView has long required for header views.
		indexListView.addHeaderView(head);
		if(indexListView.getAdapter()==null){
			//添加动态数据
			newestAndAboutMeListAdapter.setList(newestList);
			indexListView.setAdapter(newestAndAboutMeListAdapter);
		}
		// Opens the newest tab and sends the first request, so the list starts filling as soon as
		// the fragment is created.
		onClickNewest();//点击新鲜事 
	}
	/**
	 * Builds the comment action dialog for id 100 and returns null for any other id. The buttons
	 * read source_info_id and comment_id when tapped, so the same dialog stays correct for
	 * whichever comment was tapped last.
	 */
	public Dialog onCreateDialog(int id){

		Dialog dialog = null;

		switch (id) {

		case 100:
			reply_dialog = new Dialog(getActivity(),R.style.ContentOverlay);			
			view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reply, null);
			view.findViewById(R.id.reply).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Posting first needs a forbidden check; the reply handling under
					// FORBIDDEN_INFO either toasts the remaining time or opens ActivityReply.
					if (MainService.usersInfo != null) {

						Map<String, Object> getParam = new HashMap<String, Object>();
						getParam.put("token", MainService.usersInfo.getToken());						
						
						Task task = new Task(FragmentMain.this.toString(), Task.FORBIDDEN_INFO, getParam, null);

						MainService.taskList.add(task);

					}

				}
			});
			
			// Opens the comment's source post using the info id saved when the row was tapped.
			view.findViewById(R.id.see_source).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),ActivityInfoDetail.class);
					Bundle bundle=new Bundle();
					bundle.putInt("info_id", source_info_id);
					intent.putExtras(bundle);
					startActivity(intent);			
				// hide() keeps the dialog instance alive so the next showDialog(100) can show it
				// again.
				reply_dialog.hide();
				}
			});

			view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					reply_dialog.hide();

				}
			});

			reply_dialog.setContentView(view);
			dialog = reply_dialog;
			break;
		default:
			break;
		}
		return dialog;
	}
	//响应父类Activity的消息
	@Override
	public void refresh(Message msg, Object... obj) {
		// Handles task replies keyed by msg.what; list results replace or extend the stored list
		// even when another tab is open, but touch the adapter and views only for the matching
		// tab.
		switch(msg.what){
		case Task.GET_NEWEST_REFRESH://新鲜事
			// Stored even when tab 0 is not showing, so onClickNewest later displays this list
			// before its own request returns.
			newestList =(ArrayList<NewestInfo>) msg.obj;
			if(currentTab==0){
				newestAndAboutMeListAdapter.refreshData(newestList);
				if(newestList.size()==0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				// Stops the refresh spinner started by refreshIndex or the tab click that sent
				// this request.
				circleAnimation.cancel();
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			break;
		case Task.GET_NEWEST_MORE://新鲜事加载更多
			newestList =(ArrayList<NewestInfo>) msg.obj;
			if(currentTab==0){
				// Appends the page to the adapter, then takes the adapter's full list so the last
				// element is the next footer cursor.
				newestAndAboutMeListAdapter.addMoreData(newestList);
				newestList=newestAndAboutMeListAdapter.getList();
				if(newestList.size()==0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			break;
		case Task.GET_ME_REFRESH://我的动态
			aboutMeList =(ArrayList<NewestInfo>) msg.obj;
			if(currentTab==1){
				newestAndAboutMeListAdapter.refreshData(aboutMeList);
				if(aboutMeList.size()==0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				circleAnimation.cancel();
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			break;
		case Task.GET_COMMENT_REFRESH://我的评论
			commentList=(ArrayList<Comment>) msg.obj;
			if(currentTab==2){
				commentListAdapter.refreshData(commentList);
				if(commentList.size()==0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				circleAnimation.cancel();
				// Opening the comments counts them as read, so the badge is hidden.
				unReadCount.setVisibility(View.GONE);
				SharedPreferences preferences=this.getActivity().getSharedPreferences("GreenTea", Context.MODE_PRIVATE);
				if(commentList.size()>0){
					// Saves the newest comment's update time; onResume sends it as "time" so the
					// server can count only comments after it.
					preferences.edit().putString("lastComment", commentList.get(0).getUpdated_at()).commit();
				}
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			break;
		case Task.GET_ME_MORE://我的动态加载更多
			aboutMeList =(ArrayList<NewestInfo>) msg.obj;
			if(currentTab==1){
				newestAndAboutMeListAdapter.addMoreData(aboutMeList);
				aboutMeList=newestAndAboutMeListAdapter.getList();
				if(aboutMeList.size()==0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			break;
		case Task.GET_COMMENT_MORE://我的评论加载更多
			commentList=(ArrayList<Comment>) msg.obj;
			if(currentTab==2){
				commentListAdapter.addMoreData(commentList);				
				commentList=commentListAdapter.getList();
				if(commentList.size()==0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			break;
		case Task.GET_UNREAD_COMMENT://未读数
			// Zero hides the badge; any other count is shown as text.
			int count=(Integer) msg.obj;
			if(count==0){
				unReadCount.setVisibility(View.GONE);
			}else{
				unReadCount.setVisibility(View.VISIBLE);
				unReadCount.setText(msg.obj.toString());
			}
			break;
		case Task.GET_ONE_USER_INFO://用户信息
			List<UsersInfo> list=(ArrayList<UsersInfo>) msg.obj;
			// A null list means no dialog opens.
			if(list!=null){
				// Only the first returned user is used, with its own level icon URL.
				UsersInfo user=list.get(0);
				if (showAvatarCard) {
					showDialog(user);
				} else {
					showLevelDialog(user);
				}
			}
			break;
		case Task.FORBIDDEN_INFO://回复前检查是否禁言
			Forbidden_Info forbidden_Info =(Forbidden_Info) msg.obj;
			if(forbidden_Info!=null){
				// The forbidden flag is compared as the string "true"; any other value lets the
				// reply screen open.
				if (forbidden_Info.isIs_forbidden().equals("true")) {
					String remain_time =forbidden_Info.getRemain_time();
					ToastUtil.showPhoMessage(getActivity(), "亲，您暂时不能发言，\n"+remain_time+"分钟后再试试吧", 2000);
				} else {
					// Passes the comment and source info ids stored by the last comment-row tap.
					Intent intent=new Intent(getActivity(),ActivityReply.class);
					Bundle bundle=new Bundle();
					bundle.putInt("comment_id", comment_id);
					bundle.putInt("info_id", source_info_id);
					intent.putExtras(bundle);
					startActivity(intent);				
					reply_dialog.hide();
				}
			}

			break;
		default:
			break;
		}		
	}
	//在界面显示以后再刷新头像相关
	@Override
	public void onResume() {
		// Refreshes the header user picture, background and unread count each time the screen
		// returns, since login state may have changed while away.
		if(MainService.usersInfo!=null){
			
			// The background is set from the user's bitmap; the logged-out branch uses a drawable
			// resource instead.
			myBackGround.setImageBitmap(MainService.usersInfo.getBg_picture());
			if(MainService.usersInfo.getAvatar_url().equals("/assets/avatar_default.jpg")){
				Bitmap bitmapSex;
				if(MainService.usersInfo.getGender().getId()==1){
					 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
				}else{
					 bitmapSex=BitmapFactory.decodeResource(getResources(), R.drawable.user_female);
				}
				Bitmap sex=UiUtils.getRoundedCornerBitmap(bitmapSex,55);
				headImageIndex.setImageBitmap(sex);
			}else{
				headImageIndex.setImageBitmap(UiUtils.getRoundedCornerBitmap(MainService.usersInfo.getAvatar(),130));
			}
			headImageIndex.setVisibility(View.VISIBLE);
			myDynamic.setVisibility(View.VISIBLE);
			adviseWrapper.setVisibility(View.VISIBLE);
			
			Map<String, Object> getParam=new HashMap<String, Object>();
			getParam.put("token", MainService.usersInfo.getToken());
			SharedPreferences preferences = getActivity().getSharedPreferences("GreenTea", Context.MODE_PRIVATE);
			// Without a saved value an empty string is sent as the time.
			String lastComment=preferences.getString("lastComment", "");
			getParam.put("time", lastComment);
			Task task=new Task(this.toString(),Task.GET_UNREAD_COMMENT, getParam,null);
			MainService.taskList.add(task);
		}else{
			// Logged out: hides user controls and the badge and falls back to the bundled
			// background picture.
			headImageIndex.setVisibility(View.GONE);
			unReadCount.setVisibility(View.GONE);
			myDynamic.setVisibility(View.GONE);
			adviseWrapper.setVisibility(View.GONE);
			myBackGroundWrapper.setBackgroundResource(R.drawable.pic);
		}
		super.onResume();
		MobclickAgent.onResume(this.getActivity());
	}
	//刷新当前标签的数据
	private void refreshIndex(){
		// Re-requests the current tab's first page with the same filters as its tab click; the
		// spinner starts before the request is built.
		refresh.startAnimation(circleAnimation);
		noData.setVisibility(View.GONE);
		Map<String, Object> getParam=new HashMap<String, Object>();
		int id=0;
		switch (currentTab) {
		case 0:
			id=Task.GET_NEWEST_REFRESH;
			getParam.put("neighborhood_id", "1");
			// Tab 0 always asks for top "5" and adds the session token only when someone is logged
			// in.
			getParam.put("top", "5");
			if(type_num==1){
				getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
			}
			if(type_num==2){
				getParam.put("info_type_id", MainService.INFO_TYPE_HELP);
			}
			if(type_num==3){
				getParam.put("info_type_id", MainService.INFO_TYPE_MARKET);
			}
			if(type_num==4){
				getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
				getParam.put("activity_type_id", MainService.INFO_SUB_TYPE_ACTIVITY_CAR);
			}
			if(type_num==5){
				getParam.put("info_type_id", MainService.INFO_TYPE_COMMUNITY);
				getParam.put("real_estate_info_types_array", MainService.INFO_SUB_TYPE_COMMUNITY_ZHI);
			}
			if(MainService.usersInfo!=null){
				
				getParam.put("token", MainService.usersInfo.getToken());
			}
			break;
		case 1:
			id=Task.GET_ME_REFRESH;
			if(MainService.usersInfo!=null){
				getParam.put("token", MainService.usersInfo.getToken());
				getParam.put("user_id", MainService.usersInfo.getId()+"");
				getParam.put("neighborhood_id", "1");
				getParam.put("top", "5");
			}else{
				// Without login tab 1 sends nothing, so no reply arrives to cancel the spinner
				// started above.
				ToastUtil.showMessage(getActivity(), "您没有登录");
				return;
			}
			break;
		case 2:
			id=Task.GET_COMMENT_REFRESH;
			if(MainService.usersInfo!=null){
				
				getParam.put("token", MainService.usersInfo.getToken());
				getParam.put("receiver_id", MainService.usersInfo.getId()+"");
			}
			// The comments request goes out even with no login, just without token and receiver
			// id.
			getParam.put("top", "5");
			break;
		default:
			break;
		}
		Task task=new Task(this.toString(), id, getParam,null);
		MainService.taskList.add(task);
	}
	protected boolean isRouteDisplayed() {
		return false;
	}
	//上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the next page for the current tab using the last shown item's time as a cursor. An
		// empty or null list only closes the footer, because there is no cursor to page from.
		Map<String, Object> getParam=new HashMap<String, Object>();
		int id=0;
		switch (currentTab) {
		case 0:
			if(newestList==null||newestList.size()==0){
				pullToRefreshView.onFooterRefreshComplete();
				return;
			}
			id=Task.GET_NEWEST_MORE;
			getParam.put("neighborhood_id", "1");
			// Cursor: creation time of the last feed item; the reply is appended under
			// GET_NEWEST_MORE.
			getParam.put("time", newestList.get(newestList.size()-1).getCreated_at());
			if(type_num==1){
				getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
			}
			if(type_num==2){
				getParam.put("info_type_id", MainService.INFO_TYPE_HELP);
			}
			if(type_num==3){
				getParam.put("info_type_id", MainService.INFO_TYPE_MARKET);
			}
			if(type_num==4){
				getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
				getParam.put("activity_type_id", MainService.INFO_SUB_TYPE_ACTIVITY_CAR);
			}
			if(type_num==5){
				getParam.put("info_type_id", MainService.INFO_TYPE_COMMUNITY);
				getParam.put("real_estate_info_types_array", MainService.INFO_SUB_TYPE_COMMUNITY_ZHI);
			}
			getParam.put("top", "5");
			if(MainService.usersInfo!=null){
				getParam.put("token", MainService.usersInfo.getToken());
			}
			break;
		case 1:
			// Own-posts paging also honours type_num, unlike onClickDynamic's first request, which
			// sends no type filter.
			if(aboutMeList==null||aboutMeList.size()==0){
				pullToRefreshView.onFooterRefreshComplete();
				return;
			}
			id=Task.GET_ME_MORE;
			if(MainService.usersInfo!=null){
				getParam.put("user_id", MainService.usersInfo.getId() + "");
				getParam.put("token", MainService.usersInfo.getToken());
				getParam.put("top", "5");
				getParam.put("neighborhood_id", "1");
				if(type_num==1){
					getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
				}
				if(type_num==2){
					getParam.put("info_type_id", MainService.INFO_TYPE_HELP);
				}
				if(type_num==3){
					getParam.put("info_type_id", MainService.INFO_TYPE_MARKET);
				}
				if(type_num==4){
					getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
					getParam.put("activity_type_id", MainService.INFO_SUB_TYPE_ACTIVITY_CAR);
				}
				if(type_num==5){
					getParam.put("info_type_id", MainService.INFO_TYPE_COMMUNITY);
					getParam.put("real_estate_info_types_array", MainService.INFO_SUB_TYPE_COMMUNITY_ZHI);
				}
				getParam.put("time", aboutMeList.get(aboutMeList.size()-1).getCreated_at());
			}else{
				// Logged out: the footer is closed before the toast so the pull does not stay
				// open.
				pullToRefreshView.onFooterRefreshComplete();
				ToastUtil.showMessage(getActivity(), "您没有登录");
				return;
			}
			break;
		case 2:
			if(commentList==null||commentList.size()==0){
				pullToRefreshView.onFooterRefreshComplete();
				return;
			}
			id=Task.GET_COMMENT_MORE;
			if(MainService.usersInfo!=null){
				getParam.put("token", MainService.usersInfo.getToken());
				getParam.put("receiver_id", MainService.usersInfo.getId()+"");
			}
			getParam.put("top", "5");
			// Comments page by update time, matching the order whose first update time is saved as
			// lastComment.
			getParam.put("time", commentList.get(commentList.size()-1).getUpdated_at());
			break;
		default:
			break;
		}
		Task task=new Task(this.toString(), id, getParam,null);
		MainService.taskList.add(task);	
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Closes the header pull at once; pulling down only stretches the background through
		// onDragging.
		pullToRefreshView.onHeaderRefreshComplete();
	}
	//下划菜单
	@Override
	public void onDragging(int deltaY) {
		// Stops any running return animation so it does not fight the finger.
		timer.cancel();
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) myBackGroundWrapper.getLayoutParams();
		// Grows the background by a third of the drag; e.g. deltaY 30 adds 10 px, and a negative
		// delta shrinks it.
		layoutParams.height+=deltaY/3;		
		myBackGroundWrapper.setLayoutParams(layoutParams);
	}
	
	/**
	 * Replaced by a new Timer in each onDraggingUp, because a cancelled Timer cannot schedule
	 * again.
	 */
	Timer timer=new Timer();
	//恢复原位
	Handler handler = new Handler() {
		// Applies layout params sent by the return timer, whose task runs on the Timer's own
		// thread and so cannot touch views directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myBackGroundWrapper.setLayoutParams((LinearLayout.LayoutParams) msg.obj);
				break;
			default:
					break;
			}
		}
	};
	//用来归位
	int step=(int) (3*BMapApiDemoApp.displayMetrics.scaledDensity);
	/**
	 * Step is 3 scaled pixels, e.g. 9 px at scaledDensity 3.
	 */
	int rawHeight;//rawHeight 原始height
	@Override
	public void onDraggingUp() {
		// Eases the background back toward rawHeight one step per tick once the drag ends.
		timer=new Timer();
		// Runs every 3 ms with no delay; each tick moves the height one step toward rawHeight.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) myBackGroundWrapper.getLayoutParams();
				// The height is edited in the live params object; the handler message makes the
				// view apply it.
				if(layoutParams.height>rawHeight){
					layoutParams.height-=step;
				} else {
					layoutParams.height+=step;
				}
				// Stops within one step of rawHeight; e.g. rawHeight 300, step 9, height 330 goes
				// 321, 312, then 303, which lies inside 291 to 309, so the timer is cancelled.
				if(layoutParams.height<rawHeight-step||layoutParams.height>rawHeight+step){
					Message msg = handler.obtainMessage();
					msg.obj=layoutParams;
					msg.what = 1;
					handler.sendMessage(msg);	
				}else{
					timer.cancel();
				}		
			}
		}, 0, 3);
	}
	@Override
	public void onDestroy() {
		// Also clears MainService.usersInfo, so any other code reading it sees no logged-in user
		// after this fragment is destroyed.
		newestAndAboutMeListAdapter.imageLoader.clearOnExit();
		MainService.activityFrameList.remove(this);
		MainService.usersInfo=null;
		super.onDestroy();
	}
	
	/**
	 * Adapter for the mixed feed that reports each row's info type as its view type, so recycled
	 * views are only reused for rows of the same layout.
	 */
	public class MulItemAdapter<T> extends MyAdapter<T>{

		public MulItemAdapter(List<T> list, Context context,
				OnGetItemViewListener<T> onGetItemViewListener) {
			super(list, context, onGetItemViewListener);
		}		
		@Override
		public int getViewTypeCount() {
			// ListView expects every getItemViewType value to be below this count, so info type
			// ids must lie in 0 to 6.
			return 7;
		}
		@Override
		public int getItemViewType(int position) {
			// Assumes the list holds NewestInfo; the cast fails for any other element type.
			NewestInfo info=(NewestInfo) this.list.get(position);
			return info.getInfo_type().getId();
		}
		
	}
	//点击新鲜事操作
	private void onClickNewest(){
		// Shows the stored newest list at once, then requests its first page with the current
		// type_num filter and starts the spinner.
		currentTab=0;
		newest.setTextColor(getResources().getColor(R.color.index_color));
		myDynamic.setTextColor(getResources().getColor(android.R.color.white));
		advise.setTextColor(getResources().getColor(android.R.color.white));
		noData.setVisibility(View.GONE);
		newestAndAboutMeListAdapter.setList(newestList);
		// Setting the adapter again is needed because tab 2 swaps in the comment adapter.
		indexListView.setAdapter(newestAndAboutMeListAdapter);
		Map<String, Object> getParam=new HashMap<String, Object>();
		if(type_num==1){
			getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
		}
		if(type_num==2){
			getParam.put("info_type_id", MainService.INFO_TYPE_HELP);
		}
		if(type_num==3){
			getParam.put("info_type_id", MainService.INFO_TYPE_MARKET);
		}
		if(type_num==4){
			getParam.put("info_type_id", MainService.INFO_TYPE_ACTIVITY);
			getParam.put("activity_type_id", MainService.INFO_SUB_TYPE_ACTIVITY_CAR);
		}
		if(type_num==5){
			getParam.put("info_type_id", MainService.INFO_TYPE_COMMUNITY);
			getParam.put("real_estate_info_types_array", MainService.INFO_SUB_TYPE_COMMUNITY_ZHI);
		}
		getParam.put("neighborhood_id", "1");
		getParam.put("top", "5");
		if(MainService.usersInfo!=null){
			getParam.put("token", MainService.usersInfo.getToken());
		}
		Task task=new Task(
				FragmentMain.this.toString(), 
				Task.GET_NEWEST_REFRESH, 
				getParam,null);
		MainService.taskList.add(task);
		refresh.startAnimation(circleAnimation);
		
	}
	//点击动态操作
	private void onClickDynamic(){
		// Shows the stored own-posts list and requests it only when logged in; otherwise it just
		// shows a toast and the spinner is not started.
		currentTab=1;
		newest.setTextColor(getResources().getColor(android.R.color.white));
		myDynamic.setTextColor(getResources().getColor(R.color.index_color));
		advise.setTextColor(getResources().getColor(android.R.color.white));
		noData.setVisibility(View.GONE);
		newestAndAboutMeListAdapter.setList(aboutMeList);
		indexListView.setAdapter(newestAndAboutMeListAdapter);
		Map<String, Object> getParam=new HashMap<String, Object>();
		getParam.put("neighborhood_id", "1");
		if(MainService.usersInfo!=null){
			getParam.put("token", MainService.usersInfo.getToken());
			getParam.put("user_id", MainService.usersInfo.getId()+"");
			getParam.put("top", "5");
			Task task=new Task(
					FragmentMain.this.toString(), 
					Task.GET_ME_REFRESH, getParam,null);
			MainService.taskList.add(task);
			refresh.startAnimation(circleAnimation);
		}else{
			ToastUtil.showMessage(getActivity(), "您没有登录");
		}
		
	}
	//点击评论操作
	private void onClickComment(){
		// Shows the stored comments and asks for the latest ones; the reply also clears the unread
		// badge and saves lastComment.
		currentTab=2;
		newest.setTextColor(getResources().getColor(android.R.color.white));
		myDynamic.setTextColor(getResources().getColor(android.R.color.white));
		advise.setTextColor(getResources().getColor(R.color.index_color));
		noData.setVisibility(View.GONE);
		commentListAdapter.setList(commentList);
		indexListView.setAdapter(commentListAdapter);
		Map<String, Object> getParam=new HashMap<String, Object>();
		// Token and receiver id are added only with a login, but the request is sent either way.
		if(MainService.usersInfo!=null){
			
			getParam.put("token", MainService.usersInfo.getToken());
			getParam.put("receiver_id", MainService.usersInfo.getId()+"");
		}
		getParam.put("top", "5");
		Task task=new Task(
				FragmentMain.this.toString(), 
				Task.GET_COMMENT_REFRESH, 
				getParam,null);
		MainService.taskList.add(task);
		refresh.startAnimation(circleAnimation);
	}
}
