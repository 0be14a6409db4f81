/*
 * Tracks a vertical drag by raw screen Y. onInterceptTouchEvent takes the gesture from the
 * AdapterView once the finger passes the touch slop at an edge. drag() then scrolls the whole
 * layout by half the pulled distance, and release() chooses between starting a refresh and
 * springing back. State is shared through direction (the active pull), refreshing (the bar held
 * open) and pulled. A started refresh stays open until the matching onHeaderRefreshComplete or
 * onFooterRefreshComplete call.
 */
package com.sollefen.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical layout around a ListView or GridView child: pulling down at its top or up at its bottom
 * reveals a header or footer bar, and releasing past the bar's height starts a refresh. With the
 * header made invisible, a pull down is reported to the dragging listener instead.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * The bar is 50 dp tall, e.g. 150 px at density 3; a refresh needs pulled/2 ≥ barHeight, so
	 * the finger must travel twice that, 300 px.
	 */
	private final int barHeight;
	private final int touchSlop;
	private final LinearLayout header;
	private final LinearLayout footer;
	private AdapterView<?> adapterView;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;
	private OnHeadDraggingListener onHeadDraggingListener;
	private boolean headerInvisible = false;
	// 1: pulling down (header), -1: pulling up (footer), 0: no pull
	private int direction = 0;
	// the bar that is refreshing, as direction
	private int refreshing = 0;
	/**
	 * pulled is finger travel along direction since the slop was crossed, never below 0; lastY is
	 * the Y of the previous move.
	 */
	private float startY, lastY, pulled;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = bar(context);
		footer = bar(context);
		// reset sets both bar texts and the zero scroll before the first layout.
		reset();
	}

	private LinearLayout bar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		bar.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setPadding(barHeight / 5, 0, 0, 0);
		bar.addView(text);
		return bar;
	}

	private void setBar(LinearLayout bar, String text, boolean loading) {
		// Child 0 is the ProgressBar and child 1 the TextView, in the order bar() adds them.
		bar.getChildAt(0).setVisibility(loading ? View.VISIBLE : View.GONE);
		((TextView) bar.getChildAt(1)).setText(text);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If there are several AdapterViews, the last one wins; if there are none, adapterView
		// stays null and startPull never begins a pull.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// The header sits just above the top edge and the footer just below the bottom edge (the
		// AdapterView fills the height); a pull scrolls one of them into view.
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		headerParams.topMargin = -barHeight;
		// The bars are added after the scan, so the loop above never sees them.
		addView(header, 0, headerParams);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
		this.onHeaderRefreshListener = onHeaderRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
		this.onFooterRefreshListener = onFooterRefreshListener;
	}

	public void setOnHeadDraggingListener(OnHeadDraggingListener onHeadDraggingListener) {
		this.onHeadDraggingListener = onHeadDraggingListener;
	}

	public void setHeaderInvisible() {
		headerInvisible = true;
		// A GONE child takes no room in LinearLayout, so its negative margin no longer applies and
		// header pulls go to the dragging listener instead.
		header.setVisibility(View.GONE);
	}

	public void onHeaderRefreshComplete() {
		// A completion for the other bar is ignored, so finishing a header refresh never cancels a
		// running footer load.
		if (refreshing == 1) {
			reset();
		}
	}

	public void onFooterRefreshComplete() {
		if (refreshing == -1) {
			reset();
		}
	}

	private void reset() {
		refreshing = 0;
		scrollTo(0, 0);
		setBar(header, "下拉刷新", false);
		setBar(footer, "上拉加载更多", false);
	}

	private boolean atTop() {
		View first = adapterView.getChildAt(0);
		// && binds tighter than ||, so an empty AdapterView counts as at the top. The same holds
		// for atBottom, so either pull can start on an empty list.
		return first == null || adapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= adapterView.getPaddingTop();
	}

	private boolean atBottom() {
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		return last == null || adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	private void startPull(float y) {
		// Only one pull per gesture, and none while a bar is refreshing.
		if (direction != 0 || refreshing != 0 || adapterView == null) {
			return;
		}
		if (y - startY > touchSlop && atTop()) {
			direction = 1;
		} else if (startY - y > touchSlop && atBottom()) {
			direction = -1;
		}
		// While direction is still 0, each move re-bases lastY, and pulled restarts at 0 when a
		// direction is set. Example: slop crossed at Y=520 after a down at 500, then a move to 580
		// gives pulled 60.
		lastY = y;
		pulled = 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The start is recorded here because a DOWN taken by a child never reaches
			// onTouchEvent.
			startY = ev.getRawY();
			direction = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			startPull(ev.getRawY());
		}
		// Once a direction is set, returning true steals the rest of the gesture from the
		// AdapterView.
		return direction != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = y;
			direction = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(y);
			if (direction != 0) {
				drag(y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		// Always true, so moves keep arriving even when the down landed on an area no child
		// handled.
		return true;
	}

	private void drag(float y) {
		float old = pulled;
		// Multiplying by direction makes travel away from the edge positive for both bars;
		// reversing the finger shrinks pulled to 0 but not below.
		pulled = Math.max(0, pulled + (y - lastY) * direction);
		lastY = y;
		if (direction == 1 && headerInvisible) {
			if (onHeadDraggingListener != null) {
				// Reports the change in the truncated totals rather than the raw step, so
				// fractional travel is not lost between calls.
				onHeadDraggingListener.onDragging((int) pulled - (int) old);
			}
		} else {
			// Half-rate scrolling gives resistance: a 200 px pull scrolls 100 px, negative Y for
			// the header and positive Y for the footer.
			scrollTo(0, (int) (-direction * pulled / 2));
			// Ready once the bar is fully exposed, i.e. pulled ≥ 2 × barHeight.
			boolean ready = pulled / 2 >= barHeight;
			if (direction == 1) {
				setBar(header, ready ? "松开刷新" : "下拉刷新", false);
			} else {
				setBar(footer, ready ? "松开加载更多" : "上拉加载更多", false);
			}
		}
	}

	private void release() {
		int pull = direction;
		// Runs for every UP or CANCEL, even without a pull; then pull is 0 and nothing but pulled
		// changes.
		direction = 0;
		if (pull == 1 && headerInvisible && onHeadDraggingListener != null) {
			onHeadDraggingListener.onDraggingUp();
		}
		boolean ready = pulled / 2 >= barHeight;
		pulled = 0;
		// A refresh starts only when a listener is set; otherwise a ready pull falls through to
		// reset.
		if (ready && pull == 1 && onHeaderRefreshListener != null) {
			refreshing = 1;
			if (!headerInvisible) {
				// Holds the bar open at exactly its height; with the header hidden nothing
				// scrolls, but refreshing still blocks new pulls until onHeaderRefreshComplete.
				scrollTo(0, -barHeight);
				setBar(header, "正在刷新...", true);
			}
			onHeaderRefreshListener.onHeaderRefresh(this);
		} else if (ready && pull == -1 && onFooterRefreshListener != null) {
			refreshing = -1;
			scrollTo(0, barHeight);
			setBar(footer, "正在加载...", true);
			onFooterRefreshListener.onFooterRefresh(this);
		} else if (pull != 0) {
			// A pull that was not ready, or had no listener, snaps back and restores both texts.
			reset();
		}
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnHeadDraggingListener {
		void onDragging(int deltaY);

		void onDraggingUp();
	}
}
