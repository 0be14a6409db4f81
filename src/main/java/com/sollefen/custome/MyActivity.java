/*
 * Base activity that registers itself in MainService.activityFrameList for its lifetime, reports
 * resume and pause to the MobclickAgent analytics agent, owns a reusable progress dialog and two
 * managed dialogs, and turns a right swipe into going back. Every touch passes through
 * dispatchTouchEvent, which feeds it to a GestureDetector unless gestures are cancelled or the
 * event lies over an ignored view. onScroll and onFling then test the swipe and call either the
 * listener set by setGestureBackEventListener or myFinish. An event the detector reports as
 * handled is not passed on to child views.
 */
package com.sollefen.custome;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.UiUtils;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends SherlockFragmentActivity implements GestureDetector.OnGestureListener, ActivityFrame, View.OnClickListener{

	protected GestureDetector gestureDetector;
	protected ProgressDialog progressDialog;
	protected boolean cancelJump = false;
	private String telePhone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The detector uses this activity as its listener; onDown returns false, so a down event
		// is never consumed in dispatchTouchEvent.
		gestureDetector = new GestureDetector(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("加载中...");
		// Registered in the shared list before super.onCreate and removed again in onDestroy.
		MainService.activityFrameList.add(this);
		super.onCreate(savedInstanceState);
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
	protected void onStop() {
		// Hidden rather than dismissed, so the same dialog can be shown again after the activity
		// returns; onDestroy dismisses it.
		progressDialog.hide();
		super.onStop();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		    // 101 and 102 are the ids used by showDialogNetDown and showDialogPhone; any other id
		    // yields null.
		    case 101:
			    dialog = UiUtils.AlertNetError(this);
			    break;
		    case 102:
		    	// showDialogPhone drops the cached dialog first, so each call reads telePhone again.
		    	dialog = UiUtils.AlertWarmingPhone(this,telePhone);
		    	break;
		}
		return dialog;
	}
	
	protected void showDialogPhone(String telePhone){
		this.telePhone = telePhone;
		removeDialog(102);
		showDialog(102);
	}
	
	protected void showDialogNetDown(){
		showDialog(101);
	}
	
    @Override
    public void onClick(View v) {
    	// Views that use this activity as their click listener and carry the back id finish
    	// through myFinish.
    	if(v.getId() == R.id.back){
    		myFinish();
    	}    	
    }
    
    
	@Override
	public void init(Object... obj) {
		
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		
	}
	@Override
	protected void onDestroy() {
		if(progressDialog!=null)
			progressDialog.dismiss();
		if(MainService.activityFrameList.contains(this))
			MainService.activityFrameList.remove(this);
		Log.d("destory", this.getClass().toString());
		super.onDestroy();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * 设置右滑返回时的回调，未设置时直接结束页面
	 * @param listener
	 */
	protected void setGestureBackEventListener(GestureBackEventListener listener) {
		gestureBackEventListener = listener;
	}
	private GestureBackEventListener gestureBackEventListener;
	// Down time of the swipe that already went back, so one swipe goes back only once.
	private long backDownTime;

	public interface GestureBackEventListener {
		public void onGestureBackEventListener();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A swipe counts as back when it moves right by more than 100 scaled pixels while drifting
		// less than 50 vertically: with scaledDensity 2.0, 250 px right and 60 px down qualifies,
		// but 250 px right and 120 px down does not.
		if (e2 != null && e1 != null && e1.getDownTime() != backDownTime && e2.getX() - e1.getX() > 100* BMapApiDemoApp.displayMetrics.scaledDensity
				&& Math.abs(e2.getY() - e1.getY()) < 50* BMapApiDemoApp.displayMetrics.scaledDensity) {	
			// onScroll fires while the finger is still moving, so going back can happen mid-swipe;
			// later scroll or fling callbacks of the same gesture then fail this down-time check.
			backDownTime = e1.getDownTime();
			if (gestureBackEventListener != null) {
				gestureBackEventListener.onGestureBackEventListener();
			} else {
				myFinish();
			}
			 return true;
		 }
		return false;
	 }

	/**
	 * 监听手指划过屏幕，手指离开的瞬间,如果向右滑返回
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Same test as onScroll, covering a swipe that only meets the threshold by the time it
		// ends as a fling.
		if (e2 != null && e1 != null && e1.getDownTime() != backDownTime && e2.getX() - e1.getX() > 100* BMapApiDemoApp.displayMetrics.scaledDensity
				&& Math.abs(e2.getY() - e1.getY()) < 50* BMapApiDemoApp.displayMetrics.scaledDensity) {	
			backDownTime = e1.getDownTime();
			 if (gestureBackEventListener != null) {
				    gestureBackEventListener.onGestureBackEventListener();

			} else {
				myFinish();
			}
			 return true;
		 }
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	
	}
	/**
	 * The single exit point for the back button and for swipes with no listener, so overriding it
	 * changes both.
	 */
	protected void myFinish(){
		finish();
	}
	private List<View> ignoredViews = new ArrayList<View>();
	private boolean cancelGesture = false;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Ignored views and cancelGesture send the event straight to normal dispatch, so the
		// detector never sees it and cannot track a swipe there.
		if (isInIgnoredView(ev) || cancelGesture) {
			return super.dispatchTouchEvent(ev);
		}
		// The detector returns true only when onScroll or onFling recognized a back swipe, and
		// then the event is consumed and children receive nothing.
		if(!gestureDetector.onTouchEvent(ev)){
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}
	}
	protected void addIgnoredView(View v){
		// Duplicates are skipped, so a single removeIgnoredView call fully removes a view.
		if(!ignoredViews.contains(v))
			ignoredViews.add(v);
	}
	protected void removeIgnoredView(View v){
		ignoredViews.remove(v);
	}
	
	private boolean isInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			// The visible rect is in window coordinates, like the event position.
			v.getGlobalVisibleRect(rect);
			if (rect.contains((int) ev.getX(), (int) ev.getY())) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isCancelGesture() {
		return cancelGesture;
	}
	public void setCancelGesture(boolean cancelGesture) {
		this.cancelGesture = cancelGesture;
	}
	
	
}
