package com.sollefen.custome;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.service.MainService;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the sliding-menu root screen: the content view sits in a SlidingMenu over a left menu
 * (setBehindContentView) and a right one (getSlidingMenu().setSecondaryMenu). Registered with
 * MainService like MyActivity, so MainService.exitApp finishes it.
 */
public class MyActivitySliding extends SherlockFragmentActivity implements ActivityFrame {

	private SlidingMenu slidingMenu;

	// Sets no content view, so subclasses may still request window features after super.onCreate.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered first, before the rest of onCreate runs.
		MainService.activityFrameList.add(this);
		super.onCreate(savedInstanceState);
		// Created here but not attached until setContentView; calling setContentView before
		// super.onCreate would find it null.
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent so it can be placed inside the SlidingMenu.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		// The given view becomes the menu's content pane and the SlidingMenu is the activity's
		// real content.
		slidingMenu.setContent(view);
		super.setContentView(slidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	/**
	 * Empty ActivityFrame defaults for subclasses to override.
	 */
	@Override
	public void init(Object... obj) {}

	@Override
	public void refresh(Message msg, Object... obj) {}

	@Override
	protected void onDestroy() {
		// Removed so MainService no longer holds a destroyed activity.
		MainService.activityFrameList.remove(this);
		super.onDestroy();
	}
}
