/*
 * A draggable content panel, sized to the screen and placed in an AbsoluteLayout, that slides
 * between centre and half a screen to either side to uncover one of two side panels. Mostly
 * horizontal drags beyond 20 pixels are intercepted and followed by editing the layout params' x.
 * On release, the panel snaps left, centre or right using a quarter-screen threshold. Snapping and
 * the open methods run a Timer that steps x by 5 every 5 ms on a background thread and posts
 * messages to the handler, which applies the params. A transparent overlay added after inflation
 * returns the panel to centre when clicked.
 */
package com.sollefen.custome;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.greentea.vanke.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyLinearLayout extends LinearLayout {
	private int mLastMotionX, mLastMotionY;
	/**
	 * This is shared between the timer thread, which steps x, and the handler, which applies it.
	 * Each slide method reloads it from getLayoutParams.
	 */
	private AbsoluteLayout.LayoutParams params;
	private View clickableLayer ;
	/**
	 * When false, drags are no longer taken from children; cancelGesture and resumeGesture toggle
	 * it.
	 */
	private boolean hasGesture = true ;
	// The slide timer running now; a new slide cancels it first, so only one timer moves params.
	private Timer slideTimer ;
	
	private ViewGroup leftLayout ;
	private ViewGroup rightLayout ;
	
	/**
	 * Message 1 applies the current params. Message 2 does the same and then shows both side
	 * layouts; it is sent once, when the panel has returned to centre.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setLayoutParams(params);
				invalidate();
				break;
			case 2:
				setLayoutParams(params);
				invalidate();

				leftLayout.setVisibility( View.VISIBLE ) ;
				rightLayout.setVisibility( View.VISIBLE ) ;
				break;
			}
			super.handleMessage(msg);
		}

	};
	


	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Width and height are forced to exactly the screen size, whatever the parent asks.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec( BMapApiDemoApp.displayMetrics.widthPixels, MeasureSpec.EXACTLY ) ;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec( BMapApiDemoApp.displayMetrics.heightPixels, MeasureSpec.EXACTLY ) ;
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	}

	@Override
	protected void onFinishInflate() {
		// This relies on context, which both constructors set before inflation finishes.
		clickableLayer = new View( context ) ;
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT) ;
		clickableLayer.setLayoutParams( clp ) ;
		clickableLayer.setVisibility(View.GONE) ;
		clickableLayer.setBackgroundResource( R.color.transparent );
		clickableLayer.setEnabled( true ) ;
		addView(clickableLayer) ;
		clickableLayer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeLayout( 0 ) ;
			}
		});
		
		super.onFinishInflate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		
		// Raw screen coordinates are used so positions stay comparable while the panel itself
		// moves.
		int y = (int) e.getRawY();
		int x = (int) e.getRawX();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE: 
			
			int deltaY = y - mLastMotionY;
			int deltaX = x - mLastMotionX;
	
			// Example: a move of 25 px across and 10 px down is intercepted, so onTouchEvent takes
			// over the rest of the gesture; 25 across and 20 down is not.
			if (Math.abs(deltaX) > 20 && Math.abs(deltaY) < 20 && hasGesture )
				return true;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		// This is a local value read from the current layout, separate from the field used by the
		// slide methods and the handler.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		
		int deltaX ;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// mLastMotionX is updated on every move, so deltaX is the step since the last event,
			// not since the down.
			deltaX = x - mLastMotionX;
			mLastMotionX = x;
			//改变可见性
			if( params.x > 0 ){
				rightLayout.setVisibility( View.GONE ) ;
				leftLayout.setVisibility( View.VISIBLE ) ;
			}else if( params.x < 0 ){
				leftLayout.setVisibility( View.GONE ) ;
				rightLayout.setVisibility( View.VISIBLE ) ;
			}
			dragAnim( deltaX );
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//智能停到1/4处
			if (params.x > BMapApiDemoApp.displayMetrics.widthPixels / 4 ) {
				rightLayout.setVisibility( View.GONE ) ;
				leftLayout.setVisibility( View.VISIBLE ) ;
				changeLayout(1);
				// The overlay is shown only after changeLayout, because changeLayout hides it at
				// its end.
				clickableLayer.setVisibility(View.VISIBLE) ;
			} else if (params.x > -BMapApiDemoApp.displayMetrics.widthPixels / 4) {
				changeLayout(0);
			} else {
				leftLayout.setVisibility( View.GONE ) ;
				rightLayout.setVisibility( View.VISIBLE ) ;
				changeLayout(-1);
				clickableLayer.setVisibility(View.VISIBLE) ;
			}

			break;
		}
		
		return true;
	}

	/**
	 * This moves the panel on the calling thread with no clamping, so a drag may pass half the
	 * screen; the snap on release then steps it back.
	 */
	private void dragAnim(int deltaX) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		float vx = params.x + deltaX ;
		params.x = (int) (vx) ;
		setLayoutParams(params);
		invalidate();

	}

	/**
	 * 动画
	 * @param destination 0：归位  1：左移  -1：右移
	 */
	public void changeLayout( final int destination ) {
		params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		if (slideTimer != null) slideTimer.cancel();
		// Each slide gets a new Timer and so a new background thread.
		Timer timer = slideTimer = new Timer();
		final TimerTask task = new TimerTask() { 
			@Override
			public void run() {
				// At 5 px every 5 ms, sliding from 0 to 540 takes 108 ticks, about 540 ms.
				int speed = 5 ;
				if (destination == 0 && params.x < 0)
					params.x += speed ;
				else if ( destination == 0 && params.x > 0)
					params.x -= speed ;

				if (destination == 1 && params.x < BMapApiDemoApp.displayMetrics.widthPixels / 2 )
					params.x += speed ;
				else if ( destination == 1 &&params.x > BMapApiDemoApp.displayMetrics.widthPixels / 2)
					params.x -= speed ;

				if ( destination == -1 && params.x < -BMapApiDemoApp.displayMetrics.widthPixels / 2)
					params.x += speed ;
				else if ( destination == -1 &&params.x > -BMapApiDemoApp.displayMetrics.widthPixels / 2)
					params.x -= speed ;

				// The -10 to 10 window is wider than a 5 px step, so x cannot jump over it.
				if (destination == 0 && params.x <= 10 && params.x >= -speed * 2) {
					params.x = 0;
					timer.cancel();
					handler.sendEmptyMessage(2);
				} else {
					// The side windows are the target plus or minus 5, for example 535 to 545 on a
					// 1080 px screen, so they also cover a full step.
					if (destination == -1 && params.x <= -BMapApiDemoApp.displayMetrics.widthPixels / 2 + speed
							&& params.x >= -BMapApiDemoApp.displayMetrics.widthPixels / 2 - speed) {
						params.x = -BMapApiDemoApp.displayMetrics.widthPixels / 2; // 右移到底部
						handler.sendEmptyMessage(1);
						timer.cancel();
					} else if ( destination == 1 && params.x >= BMapApiDemoApp.displayMetrics.widthPixels / 2 - speed
							&& params.x <= BMapApiDemoApp.displayMetrics.widthPixels / 2 + speed) {
						params.x = BMapApiDemoApp.displayMetrics.widthPixels / 2; // 左移到底部
						timer.cancel();
						handler.sendEmptyMessage(1);
					}
					handler.sendEmptyMessage(1);
				}
			}
		};
		timer.scheduleAtFixedRate(task, 0, 5) ;
		// This runs right after scheduling, so every slide starts with the overlay hidden.
		clickableLayer.setVisibility( View.GONE ) ;
	}

	/** 展开左边 */
	public void openLeft() {
		params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		if (slideTimer != null) slideTimer.cancel();
		Timer timer = slideTimer = new Timer();
		final TimerTask task = new TimerTask() {

			@Override
			public void run() {
				
				params.x += 5;
				if (params.x >= BMapApiDemoApp.displayMetrics.widthPixels / 2 ) { 
					params.x = BMapApiDemoApp.displayMetrics.widthPixels / 2;
					timer.cancel();
				}
				handler.sendEmptyMessage(1);
			}

		};
		timer.scheduleAtFixedRate(task, 0, 5) ;
		rightLayout.setVisibility( View.GONE ) ;
		leftLayout.setVisibility( View.VISIBLE ) ;
		clickableLayer.setVisibility( View.VISIBLE ) ;
	}

	/** 展开右边 */
	public void openright() {
		params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		if (slideTimer != null) slideTimer.cancel();
		Timer timer = slideTimer = new Timer();
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				params.x -= 5;
				if (params.x <= -BMapApiDemoApp.displayMetrics.widthPixels / 2 ) {
					params.x = -BMapApiDemoApp.displayMetrics.widthPixels / 2;
					timer.cancel();
				}
				handler.sendEmptyMessage(1);
			}
		};
		
		timer.scheduleAtFixedRate(task, 0, 5) ;
		leftLayout.setVisibility( View.GONE ) ;
		rightLayout.setVisibility( View.VISIBLE ) ;
		clickableLayer.setVisibility( View.VISIBLE ) ;
	}

	private Context context;

	private void init() {
	}
	


	public ViewGroup getLeftLayout() {
		return leftLayout;
	}



	/**
	 * Both side layouts must be set before any touch or slide, since they are used without null
	 * checks.
	 */
	public void setLeftLayout(ViewGroup leftLayout) {
		this.leftLayout = leftLayout;
	}



	public ViewGroup getRightLayout() {
		return rightLayout;
	}



	public void setRightLayout(ViewGroup rightLayout) {
		this.rightLayout = rightLayout;
	}


	public MyLinearLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public void resumeGesture(){
		hasGesture = true ;
	}
	
	/**
	 * Only interception checks this flag. onTouchEvent does not, so a drag it already receives
	 * still moves the panel.
	 */
	public void cancelGesture(){
		hasGesture = false ;
	}
}
