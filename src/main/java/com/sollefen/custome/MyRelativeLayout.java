/*
 * A horizontally sliding RelativeLayout that reveals a left or a right panel by moving its own
 * AbsoluteLayout.LayoutParams.x, so its parent must be an AbsoluteLayout. onInterceptTouchEvent
 * claims mostly-horizontal drags, onTouchEvent moves the view with the finger, and on release it
 * snaps to closed (x = 0), left open (x = +width/2) or right open (x = -width/2) through
 * changeLayout. changeLayout, openLeft and openright step the shared params field on a
 * java.util.Timer every 5 ms and post messages to handler, which applies the params. A transparent
 * full-size layer catches taps while a panel is open and slides the view back to 0. leftLayout and
 * rightLayout must be set through their setters before any touch or open call.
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
import android.widget.RelativeLayout;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.greentea.vanke.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 这个类的作用是，在RelativeLayout布局中添加两个布局，作为:侧滑的左右而布局，当相对布局左滑的时候会显示左面布局，右滑显示右滑布局，
 * 根据实际需要灵活添加
 * 
 * */
public class MyRelativeLayout extends RelativeLayout {
	private Context context;
	/**
	 * 手势动作上一次所在X点
	 */
	private int mLastMotionX;

	/**
	 * 手势动作上一次所在Y点
	 */
	private int mLastMotionY;

	/**
	 * 左面布局
	 */
	private ViewGroup leftLayout;
	/**
	 * 右面布局
	 */
	private ViewGroup rightLayout;

	/**
	 * The same LayoutParams object that getLayoutParams returns; the timer tasks change its x and
	 * the handler applies it again.
	 */
	private AbsoluteLayout.LayoutParams params;
	/**
	 * Full-size overlay that is visible only while a panel is open, so a tap anywhere on the
	 * content closes it.
	 */
	private View clickableLayer;
	/**
	 * When false, onInterceptTouchEvent never takes moves from the children; cancelGesture and
	 * resumeGesture toggle it.
	 */
	private boolean hasGesture = true;
	// The slide timer running now; a new slide cancels it first, so only one timer moves params.
	private Timer slideTimer;
	/**
	 * Created with the default constructor, so it runs on the looper of the thread that builds the
	 * view. Timer tasks post here instead of touching views themselves: what 1 applies params
	 * mid-slide, and what 2 also hides both panels once closed.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyRelativeLayout.this.setLayoutParams(params);
				invalidate();
				break;

			case 2:
				MyRelativeLayout.this.setLayoutParams(params);
				invalidate();
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * 
	 * 移动速度
	 */
	private int length = (int) (5.0f * BMapApiDemoApp.displayMetrics.scaledDensity);

	public MyRelativeLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		
	}

	@Override
	protected void onFinishInflate() {
		// Added in onFinishInflate rather than the constructor so it comes after the inflated
		// children and is drawn above them.
		clickableLayer = new View(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		clickableLayer.setLayoutParams(layoutParams);
		clickableLayer.setVisibility(View.GONE);
		clickableLayer.setBackgroundResource(R.color.transparent);
		clickableLayer.setEnabled(true);
		addView(clickableLayer);
		clickableLayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLayout(0);
			}
		});
		super.onFinishInflate();
	}

	/**
	 * Raw screen coordinates are used because the view itself moves. Example: after DOWN, a MOVE
	 * of 25 px right and 5 px down returns true and takes the gesture; 25 px right and 30 px down
	 * does not.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {

		int y = (int) e.getRawY();
		int x = (int) e.getRawX();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int dY = y - mLastMotionY;
			int dX = x - mLastMotionX;
			if (Math.abs(dX) > 20 && Math.abs(dY) < 20 && hasGesture) {
				return true;
			}
			break;
		}
		return false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		switch (event.getAction()) {

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The snap thresholds are a quarter of the screen width. For a 1080 px width: x > 270
			// opens the left panel, -270 < x <= 270 closes, and anything lower opens the right
			// one.
			if (params.x > BMapApiDemoApp.displayMetrics.widthPixels / 4) {
				changeLayout(1);
				// Shown after changeLayout, because changeLayout hides the layer.
				clickableLayer.setVisibility(View.VISIBLE);
			} else if (params.x > -BMapApiDemoApp.displayMetrics.widthPixels / 4) {
				changeLayout(0);
			} else {
				changeLayout(-1);
				clickableLayer.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dX = x - mLastMotionX;
			// Reset on every move, so dX is the step since the last event, not the distance since
			// DOWN.
			mLastMotionX = x;
			// 根据当前偏移方向显示左面或右面布局
			 if (params.x >= 0) {
			 leftLayout.setVisibility(View.VISIBLE);
			 rightLayout.setVisibility(View.GONE);
			 }
			 // At x == 0 both tests pass, and this later one wins, leaving the right panel
			 // visible.
			 if (params.x <= 0) {
			 leftLayout.setVisibility(View.GONE);
			 rightLayout.setVisibility(View.VISIBLE);
			 }
			dragAnim(dX);
			break;

		}
		return true;
	}

	/**
	 * 设置动画效果
	 * 
	 * @param x
	 */
	private void dragAnim(int x) {
		// Adds the delta to x with no bounds; limits are applied only when the finger lifts.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		float Xs = params.x + x;
		params.x = (int) Xs;
		setLayoutParams(params);
		this.invalidate();
	}

	/**
	 * 回弹效果
	 */
	public void changeLayout(final int destination) {
		// Stores params in the field so the timer task and handler share one object; a second call
		// cancels the earlier timer before starting its own.
		params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		// The targets are 0, +width/2 and -width/2 for destination 0, 1 and -1. Each tick moves x
		// by length toward the target. Once x is within length of it, x is set exactly and the
		// timer stops. With width 1080 and length 15, x 500 heading for 540 goes 515, 530, then
		// snaps to 540.
		if (slideTimer != null) slideTimer.cancel();
		final Timer timer = slideTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				if (destination == 0 && params.x < 0) {
					params.x += length;
				} else if (destination == 0 && params.x > 0) {
					params.x -= length;
				}
				if (destination == 1
						&& params.x < BMapApiDemoApp.displayMetrics.widthPixels / 2) {
					params.x += length;
				} else if (destination == 1
						&& params.x > BMapApiDemoApp.displayMetrics.widthPixels / 2) {
					params.x -= length;
				}
				if (destination == -1
						&& params.x < -BMapApiDemoApp.displayMetrics.widthPixels / 2) {
					params.x += length;
				} else if (destination == -1
						&& params.x > -BMapApiDemoApp.displayMetrics.widthPixels / 2) {
					params.x -= length;
				}

				// The ±length window lets a step of length land on the target instead of jumping
				// past it and back.
				if (destination == 0 && params.x <= length
						&& params.x >= -length) {
					params.x = 0;
					timer.cancel();
					handler.sendEmptyMessage(2);
				} else {
					if (destination == -1
							&& params.x <= -BMapApiDemoApp.displayMetrics.widthPixels
									/ 2 + length
							&& params.x >= -BMapApiDemoApp.displayMetrics.widthPixels
									/ 2 - length) {
						params.x = -BMapApiDemoApp.displayMetrics.widthPixels / 2;
						handler.sendEmptyMessage(1);
						timer.cancel();
					} else if (destination == 1
							&& params.x >= BMapApiDemoApp.displayMetrics.widthPixels
									/ 2 - length
							&& params.x <= BMapApiDemoApp.displayMetrics.widthPixels
									/ 2 + length) {
						params.x = BMapApiDemoApp.displayMetrics.widthPixels / 2;
						timer.cancel();
						handler.sendEmptyMessage(1);
					}

					handler.sendEmptyMessage(1);
				}
			}
		};
		// The first run is immediate, then one every 5 ms on the timer thread.
		timer.scheduleAtFixedRate(task, 0L, 5L);
		// Hidden during every slide; callers that open a panel show it again afterwards.
		clickableLayer.setVisibility(View.GONE);
	}

	/**
	 * 打开左面布局
	 */
	public void openLeft() {
		params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		if (slideTimer != null) slideTimer.cancel();
		final Timer timer = slideTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// Moves right by length per tick and clamps at width/2. Only the x value is
				// clamped.
				params.x += length;

				if (params.x >= BMapApiDemoApp.displayMetrics.widthPixels / 2) {
					params.x = BMapApiDemoApp.displayMetrics.widthPixels / 2;
					timer.cancel();
				}
				handler.sendEmptyMessage(1);
			}
		};
		timer.scheduleAtFixedRate(task, 0L, 5L);
		// Visibility changes happen at once on the calling thread, while the slide follows on the
		// timer.
		leftLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.GONE);
		clickableLayer.setVisibility(View.VISIBLE);
	};

	/**
	 * 打开右面布局
	 */
	public void openright() {
		params = (AbsoluteLayout.LayoutParams) getLayoutParams();
		if (slideTimer != null) slideTimer.cancel();
		final Timer timer = slideTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// The mirror of openLeft: it moves left and clamps at -width/2.
				params.x -= length;

				if (params.x <= -BMapApiDemoApp.displayMetrics.widthPixels / 2) {
					params.x = -BMapApiDemoApp.displayMetrics.widthPixels / 2;
					timer.cancel();
				}
				handler.sendEmptyMessage(1);
			}
		};
		timer.scheduleAtFixedRate(task, 0L, 5L);
		leftLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.VISIBLE);
		clickableLayer.setVisibility(View.VISIBLE);
	};

	public ViewGroup getLeftLayout() {
		return leftLayout;
	}

	public void setLeftLayout(ViewGroup leftLayout) {
		this.leftLayout = leftLayout;
	}

	public ViewGroup getRightLayout() {
		return rightLayout;
	}

	public void setRightLayout(ViewGroup rightLayout) {
		this.rightLayout = rightLayout;
	}

	public void resumeGesture() {
		hasGesture = true;
	}

	public void cancelGesture() {
		hasGesture = false;
	}

}
