package com.sollefen.greentea.activity.interfaces;

import android.os.Message;

/**
 * Pages that take results from the background service: init sets up the page, refresh handles a
 * reply identified by msg.what.
 */
public interface ActivityFrame {
	/**
	 * 初始化该页面
	 * @param object
	 */
	void init(Object... object);
	/**
	 * 刷新该页面
	 * @param object
	 */
	void refresh(Message msg, Object... object);
}
