package com.sollefen.greentea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.vanke.R;

import java.time.Duration;

/** Helpers for the feed (FragmentMain) and post detail tests. */
public abstract class FeedBase extends AppTest {
	static View feedView() {
		return ActivityBase.leftMenuFragment.currentFragment.getView();
	}

	static ListView feed() {
		return (ListView) feedView().findViewById(R.id.indexListView);
	}

	NewestInfo item(int position) {
		return (NewestInfo) feed().getAdapter().getItem(position);
	}

	void waitRows(int rows) {
		waitFor(() -> feed().getAdapter().getCount() == rows + 1);
	}

	// A finger drags the list's end up by 600 px in small steps and lets go.
	void pullUp(View pull, ListView lv) {
		row(lv, lv.getCount() - 1 - lv.getFooterViewsCount());
		long t = SystemClock.uptimeMillis();
		for (int y = 0, a = MotionEvent.ACTION_DOWN; y <= 600; y += 20, a = y < 600 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, a, 100, pull.getHeight() - 1 - y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	void filter(int position) {
		click(feedView(), R.id.tagWrapper);
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, position, position);
	}

}
