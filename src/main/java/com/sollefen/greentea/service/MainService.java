/*
 * Runs a background task queue for the app and turns each queued Task into one server call whose
 * result goes back to the screen that asked for it. Callers add Task objects with newTask. A
 * worker thread started in onCreate takes the head of taskList about every 100 ms, and doTask
 * routes it by task ID to a method that calls one endpoint, parses the reply, puts it in msg.obj
 * and sends the Message to the static handler. The handler's default case finds the registered
 * ActivityFrame by the activityHashCode in the message bundle and calls its refresh. Login,
 * registration and visitor start-up also fill shared static state (usersInfo, the second-type
 * caches, FragmentConvenience's phone lists), and the exitClear methods empty it again.
 */
package com.sollefen.greentea.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.LogUtils;
import com.sollefen.common.MedalUtil;
import com.sollefen.common.NetUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.common.UiUtils;
import com.sollefen.common.XMLFactory;
import com.sollefen.greentea.activity.FragmentConvenience;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Consum;
import com.sollefen.greentea.model.CountryCard;
import com.sollefen.greentea.model.Forbidden_Info;
import com.sollefen.greentea.model.InfoSecondType;
import com.sollefen.greentea.model.InfoSecondTypeStatue;
import com.sollefen.greentea.model.SellerType;
import com.sollefen.greentea.model.StoreComment;
import com.sollefen.greentea.model.StorePriceItem;
import com.sollefen.greentea.model.SupportService;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.arroundSeller.Store;
import com.sollefen.greentea.model.comment.Comment;
import com.sollefen.greentea.model.convenience.ConveniencePhone;
import com.sollefen.greentea.model.homebook.Article;
import com.sollefen.greentea.model.homebook.HomeBook;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.model.storeDetail.DiscountInfos;
import com.sollefen.greentea.model.storeDetail.StoreDetail;
import com.sollefen.greentea.model.user.Behavior;
import com.sollefen.greentea.model.user.UsersInfo;
import com.galhttprequest.GalHttpRequest.GalHttpLoadTextCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service itself is the Runnable, so onCreate can hand this to a new Thread; run is the worker
 * loop, not a Service callback.
 */
public class MainService extends Service implements Runnable {
	public static final int MENU_ITEM_INDEX = 0;
	public static final int MENU_ITEM_ACTIVITY = 1;
	public static final int MENU_ITEM_MARKET = 2;
	public static final int MENU_ITEM_HELP = 3;
	public static final int MENU_ITEM_NOTIFICATION = 4;
	public static final int MENU_ITEM_AROUND_SELLER = 5;
	public static final int MENU_ITEM_CONVENIENCE_PHONE = 6;
	public static final int MENU_ITEM_COMMUNITY = 7;
	public static final int MENU_ITEM_CONFIG = 8;
	public static final int MENU_ITEM_BACK = 9;
	
	/**
	 * getCommonInfo loops from INFO_TYPE_ACTIVITY to INFO_TYPE_MARKET inclusive, so the values 1
	 * to 3 decide which info types get their second-type statuses prefetched; renumbering these
	 * constants changes that loop.
	 */
	public static final int INFO_TYPE_ACTIVITY = 1;
	public static final int INFO_TYPE_HELP = 2;
	public static final int INFO_TYPE_MARKET = 3;
	public static final int INFO_TYPE_COMMUNITY = 4;
	public static final int INFO_TYPE_NOTIFICATION = 5;
	public static final int INFO_TYPE_COMPLAINT = 6;	
	
	public static final int INFO_SUB_TYPE_COMMUNITY_ZHI = 6;	
	public static final int INFO_SUB_TYPE_ACTIVITY_CAR = 9;
	
	
	// 代表主菜单中的主页
	public static int LEFTMENU_MAIN_POSITION = 0;
	
	// 代表主菜单中的刷卡
	public static int LEFTMENU_CARD_POSITION = 2;
	
	// 代表主菜单中的旅游
	public static int LEFTMENU_TRAVEL_POSITION = 5;
	
	// 代表主菜单中的小区
	public static int LEFTMENU_REALESTATE_POSITION = 1;
	
	// 代表主菜单中的留言
	public static int LEFTMENU_COMPLAINT_POSITION = 7;
	
	// 代表主菜单中的配置
	public static int LEFTMENU_SETTING_POSITION = 8;
	
	/**
	 * State codes reuse the same small numbers across info types (1 is not overdue for an activity
	 * but not solved for help), so a state is meaningful only together with its info type. These
	 * are non-final statics and can be reassigned at run time.
	 */
	public static int INFO_STATE_ACTIVITY_NOT_OVERDUE = 1;
	public static int INFO_STATE_ACTIVITY_OVERDUE = 2;
	public static int INFO_STATE_HELP_NOT_SOLVED = 1;
	public static int INFO_STATE_HELP_SOLVED = 2;
	public static int INFO_STATE_MARKET_NOT_SELL_OUT = 1;
	public static int INFO_STATE_MARKET_SELL_OUT = 2;
	public static int INFO_STATE_COMPLAINT_NOT_SOLVED = 1;
	public static int INFO_STATE_COMPLAINT_SOLVED = 2;
	public static int INFO_STATE_NOTIFICATION_WAIT_SEND = 1;
	public static int INFO_STATE_NOTIFICATION_NOT_OVERDUE = 2;
	public static int INFO_STATE_NOTIFICATION_OVERDUE = 3;
	
	public static final int ONEWEEK = 1;
	public static final int ONEMONTH = 2;
	public static final int THREEMONTH = 3;
	
	
	public static final int store_type_other = 6;	
	
	

	public static String[] types = { "全新", "95成新", "9成新", "8成新", "7成新及以下" };
	/**
	 * Keyed by info type id; getCommonInfo puts one list for each of 1, 2 and 3 and replaces the
	 * earlier list on every login or visitor start. A value can be null when the response text is
	 * empty, because Gson returns null for empty input.
	 */
	public static Map<Integer, List<InfoSecondTypeStatue>> secondTypesStatueMap = new HashMap<Integer, List<InfoSecondTypeStatue>>();
	
	/**
	 * Second types for info type 1 in neighborhood 1, reloaded by getCommonInfo each time it runs.
	 */
	public static List<InfoSecondType> activitySecondTypesList;
	/**
	 * Logged-in user. login and register set it before calling getInfoLogin, which reads its token
	 * and avatar and background URLs; LOGIN_WITH_TOKEN calls getInfoLogin directly, so the caller
	 * must have set it already. get_player also reads it, and the exitClear methods set it to
	 * null.
	 */
	public static UsersInfo usersInfo;
	
	/**
	 * Cleared only by exitClearLogout; getCardLogin returns its card in the message and does not
	 * store it here.
	 */
	public static CountryCard countryCard;
	
	
	// 任务队列
	public static List<Task> taskList = new CopyOnWriteArrayList<Task>();
	/**
	 * Frames the handler can route results to, matched by toString in getActivityByHashCode. It is
	 * a plain ArrayList that the handler and exitApp iterate; this class never adds to it.
	 */
	public static ArrayList<ActivityFrame> activityFrameList=new ArrayList<ActivityFrame>();
	
	/**
	 * Appends to the tail, and the worker always takes the head, so tasks run in the order they
	 * were added. The list is a CopyOnWriteArrayList, so adding from any thread while the worker
	 * reads it does not throw. Nothing runs until onCreate has started the worker.
	 */
	public static void newTask(Task task) {
		taskList.add(task);

	}
	
	
	

	/**
	 * Linear search that compares each frame's toString with the key and returns the first match.
	 * A null or unknown key matches nothing and gives null, so a frame that queued a task and was
	 * later removed from the list simply gets no result.
	 */
	public static ActivityFrame getActivityByHashCode(String activityHashCode){
		Iterator<ActivityFrame>  listIterator=activityFrameList.iterator();
		while(listIterator.hasNext()){
			ActivityFrame activity=listIterator.next();
			if(activity.toString().equals(activityHashCode)){
				return activity;
			}
		}
		return null;
	}

	// 任务处理句柄
	public static Handler handler = new Handler() {
		// msg.what is the task ID that doTask copied from the Task, so the switch below sees the
		// same IDs as doTask.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// -1 is dropped and 10000 is shown as a toast, so a task whose ID equalled either
			// value would never reach an activity.
			case -1:
				break;
			case 10000:
				String error_Str=(String)msg.obj;
				// Uses the static mainService as the toast context, which is only set between
				// onCreate and onDestroy.
				ToastUtil.showMessage(mainService,error_Str);

				break;
			default:
				// Every other ID is treated as a task result: the bundle key written in doTask
				// names the frame, and refresh receives the whole message, with msg.what telling
				// it which task finished.
				String activityHashCode = msg.getData().getString("activityHashCode");
				ActivityFrame activity=getActivityByHashCode(activityHashCode);
				if (activity != null) {
					activity.refresh(msg);
				}
				break;
			}
		
		}
	};
	
	/**
	 * Written in onCreate and onDestroy and read by the worker loop on its own thread; volatile
	 * makes the stop visible to the worker without a lock.
	 */
	private volatile boolean isRunning;

	/**
	 * Static handle to the running service, used by the handler for toasts; null before onCreate
	 * and after onDestroy.
	 */
	public static MainService mainService;

	/**
	 * mainService and the flag are set before the thread starts, so the first pass of run already
	 * sees isRunning as true. Each call to onCreate starts one new worker.
	 */
	public void onCreate() {
		super.onCreate();
		mainService = this;
		isRunning = true;

		// 开启线程
		new Thread(this).start();
	}

	/**
	 * Finishes each registered frame that is an Activity and skips any that is not. The list
	 * itself is left as it is; only the activities are asked to finish.
	 */
	public static void exitApp() {
		Iterator<ActivityFrame> iterator=activityFrameList.iterator();
		while(iterator.hasNext()){
			ActivityFrame activity=iterator.next();
			if (activity instanceof Activity){
				((Activity)activity).finish();
			}
		}
	}

	/**
	 * Clearing the flag lets the worker finish its current task and 100 ms sleep and then leave
	 * the loop. Tasks still in the static taskList stay there.
	 */
	public void onDestroy() {
		super.onDestroy();
		mainService = null;
		isRunning = false;
	}

	/**
	 * Polling loop: the lock on taskList is held while doTask runs, so the synchronous calls below
	 * (commitInfo, login and the rest) hold the lock until the server answers.
	 */
	public void run() {
		while (isRunning) {
			// 执行任务队列中的任务
			synchronized (taskList) {
				// Only the head is run per pass; doTask removes it at the end, so the next pass
				// sees the following task. Example: with A and B queued, the first pass runs A and
				// removes it, and about 100 ms later the second pass runs B.
				if (taskList.size() > 0) {
					// 取得第一个任务
					Task task = taskList.get(0);
					// 执行任务
					doTask(task);
				}
			}

			// The 100 ms sleep runs on every pass, including after a task, so an empty queue costs
			// about ten checks a second and each task adds at least that much delay before the
			// next one.
			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 
	 * @param task
	 *            当前任务
	 */
	public void doTask(Task task) {

		// One Message per task. Each handler method below fills msg.obj, and sometimes the bundle,
		// and sends this same object, so each must send it only once.
		Message msg = handler.obtainMessage();
		msg.what = task.getTaskID();

		Bundle bundle = new Bundle();
		// The handler's default case reads this key to find the frame that queued the task.
		bundle.putString("activityHashCode", task.getActivityHashCode());
		msg.setData(bundle);

		int taskID = task.getTaskID();
		// Many IDs share a method: the REFRESH and MORE pairs and the four getInfo variants differ
		// only in task ID and in the parameters the caller put in the task, which are passed to
		// the server unchanged. For methods that hand a callback to NetUtils.asynStringFromUri,
		// the task is removed as soon as the method returns, whether or not the callback has run
		// yet.
		switch (taskID) {
		case Task.GET_NEWEST_REFRESH:
			getInfo(task, msg);
			break;
		case Task.INFO_REFRESH:
			getInfo(task, msg);
			break;
		case Task.GET_NEWEST_MORE:
			getInfo(task, msg);
			break;
		case Task.INFO_MORE:
			getInfo(task, msg);
			break;
		case Task.GET_ME_REFRESH:
			getInfo(task, msg);
			break;
		case Task.GET_COMMENT_REFRESH:
			getComment(task, msg);
			break;
		case Task.GET_INFO_COMMENTS_REFRESH:
			getComment(task, msg);
			break;
		case Task.GET_INFO_COMMENTS_MORE:
			getComment(task, msg);
			break;
		case Task.MAKE_COMMENT:
			makeComment(task, msg);
			break;
		case Task.ADD_FAV:
			addFav(task, msg);
			break;
		case Task.DEL_FAV:
			delFav(task, msg);
			break;
		case Task.IS_FAV:
			isFav(task, msg);
			break;
		case Task.GET_ME_MORE:
			getInfo(task, msg);
			break;
		case Task.GET_COMMENT_MORE:
			getComment(task, msg);
			break;
		case Task.GET_AROUND_SELLER_REFRESH:
			searchAround(task, msg);
			break;
		case Task.GET_AROUND_SELLER_MORE:
			searchAround(task, msg);
			break;
		case Task.MENU_ONE:
			updateInfo(task, msg);
			break;
		case Task.MENU_TWO:
			updateInfo(task, msg);
			break;
		case Task.DEL_INFO:
			delInfo(task, msg);
			break;
		case Task.GET_SUB_TYPE:
			getInfoSecondType(task, msg);
			break;
		case Task.COMMIT_INFO:
			commitInfo(task,msg);
			break;
		case Task.UPDATE_INFO:
			updateInfo(task, msg);
			break;
		case Task.GET_UNREAD_COMMENT:
			getUnreadComment(task, msg);
			break;
		case Task.DEL_USEFUL_PHONE:
			delUsefulPhone(task, msg);
			break;
		case Task.ADD_USEFUL_PHONE:
			addUsefulPhone(task, msg);
			break;
		case Task.GET_STORE_DETAIL:
			getStoreDetail(task, msg);
			break;
		case Task.GET_STORE_COMMENT_REFRESH:
			getStoreComment(task, msg);
			break;
		case Task.GET_STORE_SALES:
			getSaleInfos(task, msg);
			break;
		case Task.GET_STORE_SALES_MORE:
			getSaleInfos(task, msg);
			break;
		case Task.GET_STORE_COMMENT_MORE:
			getStoreComment(task, msg);
			break;
		case Task.GET_PRICE_LIST:
			getPriceList(task, msg);
			break;
		case Task.GET_CENTER_FAV_REFRESH:
			getInfo(task, msg);
			break;
		case Task.GET_CENTER_FAV_MORE:
			getInfo(task, msg);
			break;
		case Task.SEND_STORE_COMMENT:
			sendComment(task, msg);
			break;
		case Task.GET_CENTER_INFO_REFRESH:
			getInfo(task, msg);
			break;
		case Task.GET_CENTER_INFO_MORE:
			getInfo(task, msg);
			break;
		case Task.GET_USER_INFO:
			getUserInfo(task, msg);
			break;
		case Task.GET_ONE_USER_INFO:
			getOneUserInfo(task, msg);
			break;
		case Task.GET_ALL_PHONE_VISITOR:
			getAllConveniencePhoneVisitor(task, msg);
			break;
		case Task.GET_SELLER_TYPE:
			getSellerType(task, msg);
			break;
		case Task.CONSUM_INFO_REFRESH:
			getConsumRefresh(task, msg);
			break;
		case Task.CONSUM_INFO_MORE:
			getConsumMore(task, msg);
			break;
		case Task.CARD_LOAD:
			getCardLogin(task, msg);
			break;
		case Task.GET_SERVICE_REFRESH:
			getServices(task,msg);
			break;
		case Task.GET_SERVICE_MORE:
			getServices(task,msg);
			break;
		case Task.REGISTER_PLAYER:
			register_player(task, msg);
			break;
		case Task.GET_PLAYER:
			get_player(task, msg);
			break;
		case Task.TRIGGER_BEHAVIOR:
			trigger_behavior(task, msg);
			break;
		case Task.LOGIN_WITH_TOKEN:
			getInfoLogin(task, msg);
			break;
		case Task.GET_INFO_DETAIL:
			getInfo(task, msg);
			break;
		// Both home book IDs reach the same method; the frame tells them apart by msg.what.
		case Task.GET_HOME_BOOK_REFRESH:
		case Task.GET_HOME_BOOK_MORE:
			getHomeBookList(task, msg);
			break;
		case Task.GET_HOME_BOOK_ARTICLE:
			getHomeBookArticle(task, msg);
			break;
		case Task.LOGOUT:
			logout(task, msg);
			break;
		case Task.LOGIN:
			login(task, msg);
			break;
		case Task.FINDBACK:
			findBack(task, msg);
			break;
		case Task.REGISTER:
			register(task, msg);
			break;
		case Task.MODIFY_PASSWORD:
			modifyPassword(task, msg);
			break;
		case Task.MODIFY_USER_INFO:
			modifyUserInfo(task, msg);
			break;
		case Task.MODIFY_AVATAR:
			modifyAvatar(task, msg);
			break;
		case Task.MODIFY_BACKGROUND:
			modifyBackground(task, msg);
			break;
		case Task.FORBIDDEN_INFO:
			getForbiddenInfo(task, msg);
			break;
		case Task.CHECK_INVINTATION_CODE:
			checkInvintationCode(task, msg);
			break;
		case Task.CHECK_INVINTATION_CODE_V:
			checkInvintationCodeV(task, msg);
			break;
			
			
		// An ID with no case sends no message; the task is only removed from the queue.
		default:
			break;
		}

		// 把当前任务从任务队列中删除，释放内存
		taskList.remove(task);
	}

	
	


	/**
	 * Posts a player behavior to the medal server and returns the resulting Behavior. The uid
	 * entry becomes part of the path and every other entry is sent in the body.
	 */
	private void trigger_behavior(Task task, final Message msg) {
		String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MEDAL) + "/api/v1/players/";
		
		// The task's GET map supplies both the path uid and the body fields; its POST map is not
		// used here.
		Map<String, Object> params=task.getGetParam();
		Map<String,Object> bodyParams=new HashMap<String,Object>();
		Iterator<Entry<String, Object>> iterator = params.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			// Example: entries uid=42 and action=share give the URL
			// base/api/v1/players/42/behaviors with body {action=share}. Without a uid entry the
			// URL stays at base/api/v1/players/.
			if (entry.getKey().toString().equals("uid")) {
				requestString += entry.getValue().toString() + "/behaviors";
			} else {
				// Body values are stored as strings through toString, whatever type the caller put
				// in.
				bodyParams.put(entry.getKey().toString(), entry.getValue().toString());
			}
		}
		// Runs synchronously on the worker thread, so the queue waits for the medal server.
		Behavior returnInfo = null;
		try {
			String resultJson = MedalUtil.trigger_behavior(requestString,
					bodyParams);
			Gson gson = new Gson();
			Type type = new TypeToken<Behavior>() {
			}.getType();
			// Gson returns null for empty text; the getDescription call below then throws, and the
			// catch puts an empty Behavior in its place.
			returnInfo = gson.fromJson(resultJson, type);
			// 本线程没有 Looper，提示交给主线程显示
			final String points = returnInfo.getDescription()+"成功获得"+returnInfo.getPoint();
			handler.post(new Runnable() {
				public void run() {
					ToastUtil.showMessage(getApplication(), points);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			returnInfo = new Behavior();
		}
		// On any failure the frame receives an empty Behavior, never null.
		msg.obj = returnInfo;
		handler.sendMessage(msg);
	}




	/**
	 * Needs usersInfo to be set, since the player uid comes from it and is appended as a path
	 * segment, for example base/api/v1/players/7 for uid 7. The task's own GET and POST maps are
	 * still sent with the request.
	 */
	private void get_player(final Task task,final Message msg) {
		StringBuilder addStringBuilder = new StringBuilder();
		
		addStringBuilder.append(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MEDAL) + "/api/v1/players");
		
		addStringBuilder.append("/"+MainService.usersInfo.getPlayer_uid());
		NetUtils.asynStringFromUri(addStringBuilder.toString(),
				MainService.this, new GalHttpLoadTextCallBack() {
					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<UsersInfo>() {
						}.getType();
						UsersInfo answer=null;
						try {
							// A parse error leaves an empty UsersInfo; empty text gives null from
							// Gson and null is passed on.
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							answer = new UsersInfo();
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "获取player信息");
		
	}




	/**
	 * Synchronous registration on the medal server with the task's GET map as parameters; any
	 * exception yields an empty UsersInfo instead of null.
	 */
	private void register_player(final Task task,final Message msg) {
		String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MEDAL) + "/api/v1/players";
		UsersInfo returnInfo = null;
		
		Map<String, Object> params=task.getGetParam();
		try {
			String resultJson = MedalUtil.register_player(requestString,
					params);
			Gson gson = new Gson();
			Type type = new TypeToken<UsersInfo>() {
			}.getType();
			returnInfo = gson.fromJson(resultJson, type);
		} catch (Exception e) {
			e.printStackTrace();
			returnInfo = new UsersInfo();
		}
		msg.obj = returnInfo;
		handler.sendMessage(msg);
	}




	/**
	 * Unlike most fetchers here, a parse error leaves msg.obj null rather than an empty object, so
	 * the receiver must check for null.
	 */
	private void getForbiddenInfo(final Task task,final Message msg){
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/check_forbidden";
		NetUtils.asynStringFromUri(requestString, this,
				new GalHttpLoadTextCallBack() {

					@Override
					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<Forbidden_Info>() {
						}.getType();
						Forbidden_Info answer = null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.obj = answer;
						handler.sendMessage(msg);

					}
				}, task.getGetParam(), task.getPostParam(), "获取禁言信息");
		
	}









	/**
	 * Builds a query string from the GET map and parses the XML reply from the card server into
	 * Consum records.
	 */
	private void getConsumMore(final Task task,final Message msg){
		
		Map<String, Object> getParamsMap = task.getGetParam();
		StringBuilder requestSB = new StringBuilder();
		requestSB.append(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_CARD) + "/phoneApp//conSumTran!conSum");
		// With a null or empty map nothing is fetched and no message is sent, so the frame waiting
		// for this task gets no reply.
		if (getParamsMap != null && !getParamsMap.isEmpty()) {
			requestSB.append("?");
			Set<Entry<String, Object>> entrySet = getParamsMap.entrySet();
			for (Entry<String, Object> entry : entrySet) {
				requestSB.append(entry.getKey()).append('=')
						.append(entry.getValue()).append('&');
			}
			// Drops the trailing '&'. Example: entries page=2 and size=10 give ?page=2&size=10, in
			// the map's iteration order. Keys and values are appended as they are, without URL
			// encoding.
			requestSB.deleteCharAt(requestSB.length() - 1);
			// An exception from consum_xml leaves this empty list; a null return from it is passed
			// on as null.
			List<Consum> answer=new ArrayList<Consum>();
			try {
				 answer = XMLFactory.consum_xml(requestSB.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			msg.obj = answer;
			handler.sendMessage(msg);
			
		}
	}
	
	/**
	 * Same query building as getConsumMore, against the login path, parsed by
	 * XMLFactory.login_xml. An empty map again sends no message, and an exception leaves a new
	 * empty CountryCard.
	 */
	private void getCardLogin(final Task task,final Message msg){
		
		
		Map<String, Object> getParamsMap = task.getGetParam();
		StringBuilder requestSB = new StringBuilder();
		requestSB.append(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_CARD) + "/phoneApp/login!useLog");
		if (getParamsMap != null && !getParamsMap.isEmpty()) {
			requestSB.append("?");
			Set<Entry<String, Object>> entrySet = getParamsMap.entrySet();
			for (Entry<String, Object> entry : entrySet) {
				requestSB.append(entry.getKey()).append('=')
						.append(entry.getValue()).append('&');
			}
			requestSB.deleteCharAt(requestSB.length() - 1);
			CountryCard answer=new CountryCard();
			try {
				 answer = XMLFactory.login_xml(requestSB.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			msg.obj = answer;
			handler.sendMessage(msg);
			
		}
	}
	
	/**
	 * Same URL, parsing and empty-map behavior as getConsumMore; the frame can tell refresh from
	 * more only by msg.what.
	 */
	private void getConsumRefresh(final Task task,final Message msg){
		
		Map<String, Object> getParamsMap = task.getGetParam();
		StringBuilder requestSB = new StringBuilder();
		requestSB.append(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_CARD) + "/phoneApp//conSumTran!conSum");
		if (getParamsMap != null && !getParamsMap.isEmpty()) {
			requestSB.append("?");
			Set<Entry<String, Object>> entrySet = getParamsMap.entrySet();
			for (Entry<String, Object> entry : entrySet) {
				requestSB.append(entry.getKey()).append('=')
						.append(entry.getValue()).append('&');
			}
			requestSB.deleteCharAt(requestSB.length() - 1);
			List<Consum> answer=new ArrayList<Consum>();
			try {
				 answer = XMLFactory.consum_xml(requestSB.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			msg.obj = answer;
			handler.sendMessage(msg);
			
		}
	}

	/**
	 * Pattern shared by the callback fetchers below: textLoaded parses the reply with a TypeToken
	 * for the target type, a parse exception becomes an empty list or object, and the result is
	 * sent in msg.obj. Here empty text makes Gson return null and null is sent, since there is no
	 * null check after parsing.
	 */
	private void getHomeBookList(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/magazines/";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<HomeBook>>() {
						}.getType();
						List<HomeBook> answer = null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							answer = new ArrayList<HomeBook>();
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "获取家书列表");
	}

	/**
	 * Fetches the list of merchant types; same error handling as getHomeBookList, so a null result
	 * is possible for empty text.
	 */
	private void getSellerType(final Task task,final Message msg){
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/merchant_types";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<SellerType>>() {
						}.getType();
						List<SellerType> answer = null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							answer = new ArrayList<SellerType>();
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "获取商家类型");
	}
	
	/**
	 * Reads a single Article; a parse error gives an empty Article, not null.
	 */
	private void getHomeBookArticle(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/article/";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<Article>() {
						}.getType();
						Article answer = null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							answer = new Article();
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "获取家书具体文章");
	}

	/**
	 * Store price list as StorePriceItem records; parse errors give an empty list, empty text
	 * gives null.
	 */
	private void getPriceList(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/store_price_list";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<StorePriceItem>>() {
						}.getType();
						List<StorePriceItem> answer = null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							answer = new ArrayList<StorePriceItem>();
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "商家价目列表");
	}

	/**
	 * The parsed user goes only into msg.obj; the static usersInfo is not changed by this task.
	 */
	private void getUserInfo(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/user_info";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<UsersInfo>() {
						}.getType();
						UsersInfo answer=null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							answer = new UsersInfo();
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "获取当前用户信息");
	}

	/**
	 * The reply is read as a list even though one user is requested, so the receiver must pick the
	 * element it needs.
	 */
	private void getOneUserInfo(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/user_info_by_id";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<UsersInfo>>() {
						}.getType();
						List<UsersInfo> answer=null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							answer = new ArrayList<UsersInfo>();
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "获取某个指定用户信息");
	}

	/**
	 * The ConveniencePhone object rides in the POST map only to reach this method; it is taken out
	 * before the request and handed back in the bundle, so the frame knows which phone the reply
	 * is about.
	 */
	private void addUsefulPhone(final Task task, final Message msg) {

		final ConveniencePhone conveniencePhone=(ConveniencePhone) task.getPostParam().get("conveniencePhone");
		// Removed so the object is not sent as a request parameter. This changes the task's own
		// POST map.
		task.getPostParam().remove("conveniencePhone");
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/add_common_user_phone";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						msg.obj = text;
						// Raw response text goes in msg.obj and the phone in the bundle under the
						// same key; putSerializable compiles only because ConveniencePhone is
						// Serializable.
						msg.getData().putSerializable("conveniencePhone", conveniencePhone);
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "添加常用电话");
	}

	/**
	 * Same handoff as addUsefulPhone: the phone leaves the POST map before the request and returns
	 * in the bundle beside the raw reply.
	 */
	private void delUsefulPhone(final Task task, final Message msg) {
		final ConveniencePhone conveniencePhone=(ConveniencePhone) task.getPostParam().get("conveniencePhone");
		task.getPostParam().remove("conveniencePhone");
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/del_common_user_phone";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						msg.obj = text;
						msg.getData().putSerializable("conveniencePhone", conveniencePhone);
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "删除常用电话");
	}

	/**
	 * Reads comments_count from the JSON reply. A JSON error leaves 0, so the receiver cannot tell
	 * "no unread comments" from a failed parse.
	 */
	private void getUnreadComment(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/count_comments_unread";
		NetUtils.asynStringFromUri(requestString, MainService.this, new GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				int count=0;
				try {
					// The cast expects the field to be a JSON integer; org.json yields Integer for
					// small whole numbers.
					count = (Integer) new JSONObject(text).get("comments_count");	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.obj = count;
				handler.sendMessage(msg);
			}
		}, task.getGetParam(), task.getPostParam(), "获取未读评论数");
	}

	/**
	 * Sends the delete and passes the raw reply text on without parsing it.
	 */
	private void delInfo(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/del_info";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						msg.obj = text;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "删除信息");
	}

	/**
	 * Discount infos for a store; parse errors give an empty list, and empty text gives null.
	 */
	private void getSaleInfos(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/discount_infos";
		NetUtils.asynStringFromUri(requestString, MainService.this, new GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<DiscountInfos>>() {
				}.getType();
				List<DiscountInfos> answer = null;
				try {
					answer = gson.fromJson(text, type);
				} catch (Exception e) {
					e.printStackTrace();
					answer = new ArrayList<DiscountInfos>();
				}
				msg.obj = answer;
				handler.sendMessage(msg);
			}
		}, task.getGetParam(), task.getPostParam(), "获取商店优惠信息");
	}


	/**
	 * Same endpoint as searchAround; this method reads the reply as StoreDetail items.
	 */
	private void getStoreDetail(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/stores";
		NetUtils.asynStringFromUri(requestString, MainService.this, new GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<StoreDetail>>() {
				}.getType();
				List<StoreDetail> answer = null;
				try {
					answer = gson.fromJson(text, type);
				} catch (Exception e) {
					e.printStackTrace();
					answer = new ArrayList<StoreDetail>();
				}
				msg.obj = answer;
				handler.sendMessage(msg);
			}
		}, task.getGetParam(), task.getPostParam(), "获取商店详情信息");
	}
	
	/**
	 * Store comments list; parse errors give an empty list, and empty text gives null.
	 */
	private void getStoreComment(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/store_comments";
		NetUtils.asynStringFromUri(requestString, MainService.this, new GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<StoreComment>>() {
				}.getType();
				List<StoreComment> answer = null;
				try {
					answer = gson.fromJson(text, type);
				} catch (Exception e) {
					e.printStackTrace();
					answer = new ArrayList<StoreComment>();
				}
				msg.obj = answer;
				handler.sendMessage(msg);
			}
		}, task.getGetParam(), task.getPostParam(), "获取商店评论");
	}

	/**
	 * Used for MENU_ONE, MENU_TWO and UPDATE_INFO. The reply is one NewestInfo, and msg.obj is
	 * null when parsing fails or the text is empty.
	 */
	private void updateInfo(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/update_info";
		NetUtils.asynStringFromUri(requestString, MainService.this, new GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				Gson gson = new Gson();
				Type type = new TypeToken<NewestInfo>() {
				}.getType();
				NewestInfo answer = null;
				try {
					answer = gson.fromJson(text, type);
				} catch (Exception e) {
					e.printStackTrace();
					answer = null;
				}
				msg.obj = answer;
				handler.sendMessage(msg);
			}
		}, task.getGetParam(), task.getPostParam(), "更新信息");
	}
	
	/**
	 * Second types of an info type; both a parse error and a null result become an empty list, so
	 * msg.obj is never null here.
	 */
	private void getInfoSecondType(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/detail_types";
		NetUtils.asynStringFromUri(requestString, MainService.this, new GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<InfoSecondType>>() {
				}.getType();
				List<InfoSecondType> answer = null;
				try {
					answer = gson.fromJson(text, type);
				} catch (Exception e) {
					e.printStackTrace();
					answer = new ArrayList<InfoSecondType>();
				}
				if(answer==null){
					answer=new ArrayList<InfoSecondType>();
				}
				msg.obj = answer;
				handler.sendMessage(msg);
			}
		}, task.getGetParam(), task.getPostParam(), "获取活动或市场子类型");
	}
	
	
	/**
	 * Synchronous: unlike the callback fetchers, this call blocks the worker thread, and with it
	 * the whole queue, until the response returns. The raw text is passed on unparsed.
	 */
	private void commitInfo(final Task task, Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/new_info";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "新增信息", false);
		msg.obj=answer;
		handler.sendMessage(msg);
	}
	
	/**
	 * Synchronous invitation code check; raw reply in msg.obj.
	 */
	private void checkInvintationCode(final Task task, Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/invite";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "邀请码验证", false);
		msg.obj=answer;
		handler.sendMessage(msg);
	}
	
	/**
	 * Same as checkInvintationCode but against the v2 path.
	 */
	private void checkInvintationCodeV(final Task task, Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v2/user/invite";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "邀请码验证", false);
		msg.obj=answer;
		handler.sendMessage(msg);
	}

	/**
	 * Synchronous upload through the task's maps; the reply is parsed as a UsersInfo, and msg.obj
	 * is null on failure. The static usersInfo is not updated here.
	 */
	private void modifyBackground(final Task task, Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/update_bg_picture";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "修改背景", false);
		Gson gson = new Gson();
		Type type = new TypeToken<UsersInfo>() {
		}.getType();
		UsersInfo userInfo = null;
		try {
			userInfo = gson.fromJson(answer, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.obj = userInfo;
		handler.sendMessage(msg);
	}

	/**
	 * Same flow as modifyBackground against the avatar path; null on failure, and usersInfo is
	 * left alone.
	 */
	private void modifyAvatar(final Task task, Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/update_avatar";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "修改头像", false);
		Gson gson = new Gson();
		Type type = new TypeToken<UsersInfo>() {
		}.getType();
		UsersInfo userInfo = null;
		try {
			userInfo = gson.fromJson(answer, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.obj = userInfo;
		handler.sendMessage(msg);
	}

	/**
	 * Uses the five-argument synStringFromUri overload, without the trailing false that the other
	 * user-edit calls pass; null in msg.obj on failure.
	 */
	private void modifyUserInfo(final Task task, Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/update_user";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "修改用户信息");
		Gson gson = new Gson();
		Type type = new TypeToken<UsersInfo>() {
		}.getType();
		UsersInfo userInfo = null;
		try {
			userInfo = gson.fromJson(answer, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.obj = userInfo;
		handler.sendMessage(msg);
	}

	/**
	 * Synchronous password reset; the raw reply text is passed on.
	 */
	private void modifyPassword(final Task task, Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/reset_password";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "重置密码", false);
		msg.obj=answer;
		handler.sendMessage(msg);
	}

	/**
	 * Synchronous login. msg.obj is false with a "message" entry in the bundle on failure; on
	 * success the work continues in getInfoLogin, which sends the same message with true or false.
	 */
	private void login(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/login";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "用户登录");
		try {
			JSONObject jsonObject = new JSONObject(answer);
			// A reply that carries a status field is treated as an error, whatever its value.
			if (jsonObject.has("status")) {
				// For status 800 the server's own text is taken from json.message; any other
				// status gets a fixed failure text.
				if ("800".equals(jsonObject.get("status").toString())) {
					msg.obj = false;
					msg.getData().putString("message", jsonObject.getJSONObject("json").getString("message"));
					handler.sendMessage(msg);
				} else {
					msg.obj = false;
					msg.getData().putString("message", "登录失败");
					handler.sendMessage(msg);
				}
			} else {
				// Success path: the raw reply is saved under UserInfo in the GreenTea preferences,
				// and exitClearLogout removes it again.
				SharedPreferences sharedPreferences = getSharedPreferences("GreenTea", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("UserInfo", answer);
				editor.commit();
				Gson gson = new Gson();
				Type type = new TypeToken<UsersInfo>() {
				}.getType();
				// usersInfo must be set before getInfoLogin, which reads its token and image URLs.
				usersInfo = gson.fromJson(answer, type);
				getInfoLogin(task, msg);
			}
		} catch (Exception e) {
			// Any exception, including a reply that is not JSON, reports false with the fixed
			// message.
			LogUtils.log("登录失败");
			msg.getData().putString("message", "登录失败");
			msg.obj = false;
			handler.sendMessage(msg);
		}

	}
	
	/**
	 * Prefetches the caches shared by the screens. It has no catch of its own, so a failure
	 * reaches the caller's catch and marks the whole login or visitor start as failed.
	 */
	private void getCommonInfo(){
		// i runs over 1, 2 and 3, one request per info type. Example: i = 2 sends info_type_id "2"
		// and stores the reply under key 2.
		for (int i = INFO_TYPE_ACTIVITY; i <= INFO_TYPE_MARKET; i++) {
			Map<String, Object> secondInfoStatuesParam = new HashMap<String, Object>();
			secondInfoStatuesParam.put("info_type_id", i + "");
			Gson gson = new Gson();
			Type type = new TypeToken<List<InfoSecondTypeStatue>>() {
			}.getType();
			String secondTypesString = NetUtils.synStringFromUri(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/detail_statuses", MainService.this, secondInfoStatuesParam, null, "获取二级类型状态");
			List<InfoSecondTypeStatue> secondTypesStatues = gson.fromJson(secondTypesString, type);
			secondTypesStatueMap.put(i, secondTypesStatues);
		}
		
		// Fixed parameters: info type 1 in neighborhood 1.
		Map<String, Object> secondTypeListParam = new HashMap<String, Object>();
		secondTypeListParam.put("info_type_id", "1");
		secondTypeListParam.put("neighborhood_id", "1");
		Gson gson = new Gson();
		Type type = new TypeToken<List<InfoSecondType>>() {
		}.getType();
		String activitySecondTypesString = NetUtils.synStringFromUri(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/detail_types", MainService.this, secondTypeListParam, null, "登录获取活动的二级类型，因为右栏有个添加拼车的特殊类型");
		activitySecondTypesList = gson.fromJson(activitySecondTypesString, type);
	}

	/**
	 * Loads everything a signed-in session needs, then reports true. It expects usersInfo to be
	 * set and sends msg itself, so callers must not send it again.
	 */
	private void getInfoLogin(final Task task, final Message msg) {
		try {
			getCommonInfo();
			Gson gson = new Gson();
			Type type = new TypeToken<List<ConveniencePhone>>() {
			}.getType();
			// Downloads the avatar from the main server joined with the stored relative URL and
			// rounds its corners with radius 130 before keeping it in usersInfo.
			usersInfo.setAvatar(UiUtils.getRoundedCornerBitmap(NetUtils.synBitMapFromUri(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/" + usersInfo.getAvatar_url(), MainService.this, null, null, "获取头像"), 130));
			usersInfo.setBg_picture(NetUtils.synBitMapFromUri(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/" + usersInfo.getBg_picture_url(), MainService.this, null, null, "获取背景图"));
			Map<String, Object> getParam = new HashMap<String, Object>();
			// The public phone list is fetched for neighborhood 1; if it fails, an empty list is
			// used so login can still succeed.
			getParam.put("neighborhood_id", 1+"");
			List<ConveniencePhone> conveniencePhones = null;
			try {
				String conveniencePhonesString = NetUtils.synStringFromUri(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/convenience_phones", 
						MainService.this, getParam, null, "登录先获得便民电话列表");
				conveniencePhones = gson.fromJson(conveniencePhonesString,type);
			} catch (Exception e) {
				LogUtils.log("获得便民电话列表失败");
				conveniencePhones = new ArrayList<ConveniencePhone>();
			}
			// Appended, not replaced; the exitClear methods clear these lists, so logging in twice
			// without them would add the phones twice.
			FragmentConvenience.conveniencePhoneList.addAll(conveniencePhones);
			
			Map<String, Object> usefulPhonesParam = new HashMap<String, Object>();
			usefulPhonesParam.put("neighborhood_id", 1+"");//暂时只有1个小区
			// The second request differs from the first by the user token and in_common_use=1,
			// which selects this user's own common phones.
			usefulPhonesParam.put("token", usersInfo.getToken());
			usefulPhonesParam.put("in_common_use", 1+"");
		
			List<ConveniencePhone> userUsefulPhones;
			type = new TypeToken<List<ConveniencePhone>>() {
			}.getType();
			try {
				String usefulUserPhonesString = NetUtils.synStringFromUri(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/convenience_phones",
						MainService.this, usefulPhonesParam, null, "登录再获得我的常用电话");
				userUsefulPhones = gson.fromJson(usefulUserPhonesString,type);
			} catch (Exception e) {
				LogUtils.log("获得我的常用电话失败");
				userUsefulPhones = new ArrayList<ConveniencePhone>();
			}
			FragmentConvenience.usefulPhoneList.addAll(userUsefulPhones);
			// true is sent only after the caches and both phone lists are filled.
			msg.obj = true;
			handler.sendMessage(msg);

		} catch (Exception e) {
			// Any exception not caught above, for example from getCommonInfo or the image
			// downloads, turns the whole login into false with a fixed message.
			LogUtils.log("登录失败");
			msg.getData().putString("message", "登录失败");
			msg.obj = false;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Synchronous logoff call only; local state is cleared by the exitClear methods, not here.
	 */
	private void logout(final Task task, Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/logoff";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "用户登出", false);
		msg.obj=answer;
		handler.sendMessage(msg);
	}
	
	/**
	 * Synchronous registration. A status of 800 gives false without a message in the bundle; any
	 * other reply is treated like a successful login: saved, parsed into usersInfo, and continued
	 * in getInfoLogin.
	 */
	private void register(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/register";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), " 注册", false);
		try {
			JSONObject jsonObject = new JSONObject(answer);
			// Unlike login, a status field with any other value is taken as success here.
			if (jsonObject.has("status") && "800".equals(jsonObject.get("status").toString())) {
				msg.obj = false;
				handler.sendMessage(msg);
			} else {
				SharedPreferences sharedPreferences = getSharedPreferences("GreenTea", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("UserInfo", answer);
				editor.commit();
				Gson gson = new Gson();
				Type type = new TypeToken<UsersInfo>() {
				}.getType();
				usersInfo = gson.fromJson(answer, type);
				getInfoLogin(task, msg);
			}
		} catch (JSONException e) {
			// Only JSON errors are caught here; getInfoLogin catches its own errors and sends its
			// own result.
			LogUtils.log("注册失败");
			e.printStackTrace();
			msg.obj = false;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Sends the reset request and passes the reply as a JSONObject; msg.obj is null when the text
	 * is not JSON.
	 */
	private void findBack(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/user/forget_password";
		String answer = NetUtils.synStringFromUri(requestString, MainService.this,task.getGetParam(), task.getPostParam(), "找回密码(申请)", false);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(answer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.obj=jsonObject;
		handler.sendMessage(msg);
	}
	


	/**
	 * Shared by all info list tasks (newest, refresh, more, own, favorites, detail); the
	 * parameters in the task decide what the server returns. A parse error or null result becomes
	 * an empty list.
	 */
	private void getInfo(final Task task, final Message msg) {
		
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/infos";
		NetUtils.asynStringFromUri(requestString, MainService.this, new GalHttpLoadTextCallBack() {
			public void textLoaded(String text) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<NewestInfo>>() {
				}.getType();
				List<NewestInfo> answer=null;
				try {
					answer = gson.fromJson(text, type);
				} catch (Exception e) {
					e.printStackTrace();
					answer = new ArrayList<NewestInfo>();
				}
				if(answer==null){
					answer=new ArrayList<NewestInfo>();
				}
				msg.obj = answer;
				handler.sendMessage(msg);
			}
		}, task.getGetParam(), task.getPostParam(), "获得刷新或是更多4种类型的信息");
	}

	/**
	 * Supporting services list; parse errors and null both give an empty list.
	 */
	private void getServices(final Task task,final Message msg){
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/supporting_services";
		NetUtils.asynStringFromUri(requestString, MainService.this, new GalHttpLoadTextCallBack() {
			public void textLoaded(String text) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<SupportService>>() {
				}.getType();
				List<SupportService> answer=null;
				try {
					answer = gson.fromJson(text, type);
				} catch (Exception e) {
					e.printStackTrace();
					answer = new ArrayList<SupportService>();
				}
				if(answer==null){
					answer=new ArrayList<SupportService>();
				}
				msg.obj = answer;
				handler.sendMessage(msg);
			}
		}, task.getGetParam(), task.getPostParam(), "获取物业配套服务");
	}
	
	/**
	 * Comment lists for both refresh and more; never sends null.
	 */
	private void getComment(final Task task, final Message msg) {
	
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/comments";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<Comment>>() {
						}.getType();
						List<Comment> answer = null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							answer = new ArrayList<Comment>();
						}
						if (answer == null) {
							answer = new ArrayList<Comment>();
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "获得评论 刷新和更多");

	}
	
	/**
	 * Visitor start: prefetches the caches, then loads all phones with the task's parameters. The
	 * frame gets true on success and false on any failure.
	 */
	private void getAllConveniencePhoneVisitor(final Task task, final Message msg) {
		try {
			getCommonInfo();
			String allConveniencePhoneJson = NetUtils.synStringFromUri(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/convenience_phones", 
					MainService.this, task.getGetParam(), task.getPostParam(), "游客状态获得便民电话列表");
			Gson gson = new Gson();
			Type type = new TypeToken<List<ConveniencePhone>>() {
			}.getType();
			List<ConveniencePhone> conveniencePhonesList = gson.fromJson(allConveniencePhoneJson,
					type);
			// An empty reply parses to null; throwing sends it to the catch, so the frame gets
			// false and the lists are left unchanged.
			if (conveniencePhonesList == null) {
				conveniencePhonesList = new ArrayList<ConveniencePhone>();
				throw new Exception();
			}
			// Phones flagged in_common_use also go to usefulPhoneList. Example: three phones with
			// one flagged add one to usefulPhoneList and three to conveniencePhoneList.
			for (ConveniencePhone conveniencePhone : conveniencePhonesList) {
				if (conveniencePhone.isIn_common_use()) {
					FragmentConvenience.usefulPhoneList.add(conveniencePhone);
				}
			}
			FragmentConvenience.conveniencePhoneList.addAll(conveniencePhonesList);
			msg.obj = true;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = false;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Posts a store comment and reads back the created StoreComment; msg.obj is null on a parse
	 * error.
	 */
	private void sendComment(final Task task, final Message msg) {
		
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/new_store_comment";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<StoreComment>() {
						}.getType();
						StoreComment answer = null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("xxx", "评论失败");
							answer = null;
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "添加商铺评论", false);
	}
	
	
	/**
	 * Posts a comment on an info item and reads back the created Comment; msg.obj is null on a
	 * parse error.
	 */
	private void makeComment(final Task task, final Message msg) {
		
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/new_comment";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<Comment>() {
						}.getType();
						Comment answer = null;
						try {
							answer = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("xxx", "评论失败");
							answer = null;
						}
						msg.obj = answer;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "添加商铺评论", false);
	}
	
	/**
	 * Raw reply text is passed on; the frame interprets it.
	 */
	private void addFav(final Task task, final Message msg) {
			
			final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/add_favorite_info";
			NetUtils.asynStringFromUri(requestString, MainService.this,
					new GalHttpLoadTextCallBack() {

						public void textLoaded(String text) {
							msg.obj = text;
							handler.sendMessage(msg);
						}
					}, task.getGetParam(), task.getPostParam(), "加入收藏", false);
	}
	
	
	
	/**
	 * Raw reply text is passed on; the frame decides from it whether the info is a favorite.
	 */
	private void isFav(final Task task, final Message msg) {
		
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/check_favorite_info_state";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						msg.obj = text;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "是否已经收藏", false);
	}
	
	/**
	 * Raw reply text is passed on.
	 */
	private void delFav(final Task task, final Message msg) {
		
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/info/del_favorite_info";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {

					public void textLoaded(String text) {
						msg.obj = text;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "取消收藏", false);
	}
	
	/**
	 * Same endpoint as getStoreDetail, read as Store items; parse errors and null both give an
	 * empty list.
	 */
	private void searchAround(final Task task, final Message msg) {
		final String requestString = BMapApiDemoApp.server(BMapApiDemoApp.SERVER_MAIN) + "/v1/neighborhood/stores";
		NetUtils.asynStringFromUri(requestString, MainService.this,
				new GalHttpLoadTextCallBack() {
					public void textLoaded(String text) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<Store>>() {
						}.getType();
						List<Store> stores = null;
						try {
							stores = gson.fromJson(text, type);
						} catch (Exception e) {
							e.printStackTrace();
							stores = new ArrayList<Store>();
						}
						if (stores == null) {
							stores = new ArrayList<Store>();
						}
						msg.obj = stores;
						handler.sendMessage(msg);
					}
				}, task.getGetParam(), task.getPostParam(), "搜索周边商家",false);
	}

	/**
	 * Full logout: drops the user and card, empties both phone lists, stops push and removes the
	 * saved login, then finishes all activities if asked.
	 */
	public static void exitClearLogout(boolean needExit) {
		usersInfo=null;
		countryCard=null;
		FragmentConvenience.conveniencePhoneList.clear();
		JPushInterface.stopPush(BMapApiDemoApp.app); 
		FragmentConvenience.usefulPhoneList.clear();
		SharedPreferences sharedPreferences = BMapApiDemoApp.app.getSharedPreferences("GreenTea",Context.MODE_PRIVATE);
		// Removing UserInfo means the next start has no stored login to read back.
		sharedPreferences.edit().remove("lastComment").remove("UserInfo").commit();
		if(needExit)
			exitApp();
	}
	
	/**
	 * Lighter reset: the card, push and saved preferences are kept, so the stored login survives.
	 */
	public static void exitClearLogoutBack(boolean needExit) {
		usersInfo=null;
		FragmentConvenience.conveniencePhoneList.clear();
		FragmentConvenience.usefulPhoneList.clear();
		if(needExit)
			exitApp();
	}
	
	/**
	 * Visitor reset: push is stopped, but the saved preferences and countryCard are kept.
	 */
	public static void exitClearVisitor(boolean needExit){
		usersInfo=null;
		FragmentConvenience.conveniencePhoneList.clear();
		JPushInterface.stopPush(BMapApiDemoApp.app); 
		FragmentConvenience.usefulPhoneList.clear();
		if(needExit)
			exitApp();
	}

	/**
	 * Returns null, so clients cannot bind; the service is only started and is reached through its
	 * static members.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
