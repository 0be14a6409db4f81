/*
 * Describes one request task: an int task ID, separate GET and POST parameter maps, an icon URL
 * and an activity hash code string. It is filled by the four-argument constructor, or by setters
 * after the no-argument one. The public static int constants below are the values to put in
 * taskID. The maps are kept by reference, so later changes to a caller's map show through the
 * getters.
 */
package com.sollefen.greentea.model;

import java.util.Map;

public class Task {
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or write it
	 * directly as well as through the accessors.
	 */
	String activityHashCode;
	private int taskID;
	/**
	 * Keys map to Object values, and nothing here checks keys or value types; the field stays null
	 * when the no-argument constructor is used and no setter follows.
	 */
	private Map<String, Object> getParam;
	private Map<String, Object> postParam;

	private String iconUrl;

	public Task(String activityHashCode, int id, Map<String, Object> getParam,
			Map<String, Object> postParam) {
		this.activityHashCode = activityHashCode;
		this.taskID = id;
		this.getParam = getParam;
		this.postParam = postParam;
	}

	/**
	 * Leaves taskID at 0, which none of the constants below use, and leaves both maps and both
	 * strings null until they are set.
	 */
	public Task() {
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public Map<String, Object> getGetParam() {
		return getParam;
	}

	public void setGetParam(Map<String, Object> getParam) {
		this.getParam = getParam;
	}

	public Map<String, Object> getPostParam() {
		return postParam;
	}

	public void setPostParam(Map<String, Object> postParam) {
		this.postParam = postParam;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getActivityHashCode() {
		return activityHashCode;
	}

	public void setActivityHashCode(String activityHashCode) {
		this.activityHashCode = activityHashCode;
	}
	
	
	
	
	
	
/***************************************************************任务ID区域的分界****************************************************/

public final static int GET_SELLER_TYPE = 189;

public final static int CARD_LOAD = 192;

public final static int CONSUM_INFO_MORE = 191;

/**
 * The refresh and more variants of a list get distinct IDs, here 190 for refresh and 191 for more,
 * so the two requests can be told apart by ID alone.
 */
public final static int CONSUM_INFO_REFRESH = 190;
/**
 * The values in this block are not in numeric order, for example 1007 sits among IDs near 190, so
 * a new ID must be checked against the whole list to stay distinct.
 */
public final static int FORBIDDEN_INFO = 1007;
	
	public final static int CHECK_INVINTATION_CODE_V = 1020;
	public final static int CHECK_INVINTATION_CODE = 1010;
	public final static int FIND_BACK_PASSWORD = 1002;
	public final static int MODIFY_BACKGROUND = 1006;
	public final static int MODIFY_AVATAR = 1005;
	public final static int MODIFY_USER_INFO = 1004;
	public final static int MODIFY_PASSWORD = 1003;
	public final static int REGISTER = 1001;
	public final static int LOGOUT = 998;
	public final static int LOGIN = 999;
	public final static int FINDBACK = 1000;
	public final static int MAKE_COMMENT = 18;
	public final static int ADD_FAV = 19;
	public final static int DEL_FAV = 20;
	public final static int IS_FAV = 21;
	public final static int GET_ME_MORE = 22;
	public final static int GET_ME_REFRESH = 13;
	public final static int GET_COMMENT_MORE = 23;
	public final static int GET_COMMENT_REFRESH = 14;
	public final static int GET_INFO_COMMENTS_MORE = 16;
	public final static int GET_INFO_COMMENTS_REFRESH = 15;
	public final static int INFO_MORE = 12;

	public final static int GET_ALL_PHONE_VISITOR = 161;
	public final static int GET_ONE_USER_INFO = 159;
	public final static int GET_USER_INFO = 158;
	public final static int GET_CENTER_INFO_MORE = 157;
	public final static int GET_CENTER_INFO_REFRESH = 156;
	public final static int MENU_TWO = 57;
	public final static int MENU_ONE = 55;
	public final static int INFO_REFRESH = 8;
	public final static int GET_NEWEST_MORE = 9;
	public final static int GET_NEWEST_REFRESH = 1;
	public final static int UPDATE_INFO = 91;// 修改信息
	public final static int DEL_INFO = 59;
	public final static int COMMIT_INFO = 62;
	public final static int GET_SUB_TYPE = 60;
	public final static int GET_AROUND_SELLER_MORE = 36;
	public final static int GET_AROUND_SELLER_REFRESH = 33;

	public static final int GET_STORE_DETAIL = 112;
	public static final int GET_STORE_COMMENT_REFRESH = 113;
	public static final int GET_STORE_COMMENT_MORE = 116;
	public static final int GET_STORE_SALES = 114;
	public static final int GET_STORE_SALES_MORE = 115;
	public static final int GET_PRICE_LIST = 118;
	public static final int GET_CENTER_FAV_MORE = 126;

	public static final int GET_SERVICE_MORE = 228;
	public static final int GET_SERVICE_REFRESH = 227;

	public static final int GET_UNREAD_COMMENT = 105;
	public static final int DEL_USEFUL_PHONE = 106;
	/**
	 * Derived from DEL_USEFUL_PHONE, giving 107; changing the delete ID moves this one too.
	 */
	public static final int ADD_USEFUL_PHONE = DEL_USEFUL_PHONE + 1;
	public static final int GET_CENTER_FAV_REFRESH = 125;

	public static final int SEND_STORE_COMMENT = 143;
	public static final int REGISTER_PLAYER = 300;
	/**
	 * REGISTER_PLAYER + 1, so 301; if REGISTER_PLAYER were raised to 301, this would become 302
	 * and equal TRIGGER_BEHAVIOR.
	 */
	public static final int GET_PLAYER = REGISTER_PLAYER + 1;
	public static final int LOGIN_WITH_TOKEN = 331;//免登陆登录
	
	public static final int TRIGGER_BEHAVIOR = 302;//触发用户操作反馈得分
	
	//帖子详细信息
	public static final int GET_INFO_DETAIL = 565;
/**
 * 得到首页几个板块文章的refresh
 */
	public static final int GET_HOME_BOOK_REFRESH = 653;
/**
 * 得到首页几个板块文章的more
 */
	public static final int GET_HOME_BOOK_MORE = GET_HOME_BOOK_REFRESH + 1;
/**
 * 得到首页几个板块的文章
 */
	public static final int GET_HOME_BOOK_ARTICLE = GET_HOME_BOOK_MORE + 1;

}
