/*
 * Accessors shared by the feed tests; every view comes from ActivityBase's current left-menu
 * fragment, so a login or visitor entry must come first.
 */
package com.sollefen.greentea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.vanke.R;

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
		// The adapter has one item at position 0 that is not a post, since the tests read posts
		// from position 1, so five posts make a count of 6.
		waitFor(() -> feed().getAdapter().getCount() == rows + 1);
	}

	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	void filter(int position) {
		click(feedView(), R.id.tagWrapper);
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Taps a row of the tag popup by position, with no row view passed.
		menu.performItemClick(null, position, position);
	}

}
