/*
 * Serializable message item holding an ID, title, content, favorite flag, creation time string, a
 * user, an info type, comment and favorite counts, and one field for each kind of detail:
 * activity, help, flea market, real estate, notification and complaint. Most object getters return
 * a new empty instance when their field is null and do not store it. getComplaint_info is the
 * exception and can return null.
 */
package com.sollefen.greentea.model.info;

import java.io.Serializable;

/**
 * 这个是关于消息的一个类
 */
public class NewestInfo implements Serializable {

	/**
	 * A fixed version ID, so serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String content;
	/**
	 * A primitive flag, so it is false unless it is set.
	 */
	private boolean is_favorited;
	/**
	 * Stored as a string; nothing here parses it or checks its format.
	 */
	private String created_at;
	private User user;
	private InfoType info_type;
	private ActivityInfo activity_info;
	private HelpInfo help_info;
	private FleaMarketInfo flea_market_info;
	private RealEstateInfo real_estate_info;
	private int comment_count;
	/**
	 * Both counts are 0 by default, and nothing here keeps them in step with is_favorited or any
	 * list.
	 */
	private int favorite_count;
	private NotificationInfo notification_info;
	private Complaint_info complaint_info;

	/**
	 * Sets every field except complaint_info, which stays null until setComplaint_info is called;
	 * the parameters put notification_info before the two counts.
	 */
	public NewestInfo(int id, String title, String content,
			boolean is_favorited, String created_at, User user,
			InfoType info_type, ActivityInfo activity_info,
			HelpInfo help_info, FleaMarketInfo flea_market_info,
			RealEstateInfo real_estate_info, NotificationInfo notification_info,
			int comment_count, int favorite_count) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.is_favorited = is_favorited;
		this.created_at = created_at;
		this.user = user;
		this.info_type = info_type;
		this.activity_info = activity_info;
		this.help_info = help_info;
		this.flea_market_info = flea_market_info;
		this.real_estate_info = real_estate_info;
		this.notification_info = notification_info;
		this.comment_count = comment_count;
		this.favorite_count = favorite_count;
	}

	public NewestInfo() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isIs_favorited() {
		return is_favorited;
	}

	public void setIs_favorited(boolean is_favorited) {
		this.is_favorited = is_favorited;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public User getUser() {
		// A null user becomes a new empty User on each call; editing that object does not attach
		// it, so use setUser to keep changes.
		return user == null ? new User() : user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public InfoType getInfo_type() {
		return info_type == null ? new InfoType() : info_type;
	}

	public void setInfo_type(InfoType info_type) {
		this.info_type = info_type;
	}

	public ActivityInfo getActivity_info() {
		return activity_info == null ? new ActivityInfo() : activity_info;
	}

	public void setActivity_info(ActivityInfo activity_info) {
		this.activity_info = activity_info;
	}

	public HelpInfo getHelp_info() {
		return help_info == null ? new HelpInfo() : help_info;
	}

	public void setHelp_info(HelpInfo help_info) {
		this.help_info = help_info;
	}

	public FleaMarketInfo getFlea_market_info() {
		return flea_market_info == null ? new FleaMarketInfo()
				: flea_market_info;
	}

	public void setFlea_market_info(FleaMarketInfo flea_market_info) {
		this.flea_market_info = flea_market_info;
	}

	public RealEstateInfo getReal_estate_info() {
		return real_estate_info == null ? new RealEstateInfo()
				: real_estate_info;
	}

	public void setReal_estate_info(RealEstateInfo real_estate_info) {
		this.real_estate_info = real_estate_info;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(int favorite_count) {
		this.favorite_count = favorite_count;
	}

	public NotificationInfo getNotification_info() {
		return notification_info == null ? new NotificationInfo()
				: notification_info;
	}

	public void setNotification_info(NotificationInfo notification_info) {
		this.notification_info = notification_info;
	}

	public Complaint_info getComplaint_info() {
		// Returns the raw field, so unlike the other detail getters it is null when unset, and
		// callers must check before use.
		return complaint_info;
	}

	public void setComplaint_info(Complaint_info complaint_info) {
		this.complaint_info = complaint_info;
	}

	/**
	 * A static accessor that only exposes the serialVersionUID constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
