/*
 * Tests the 社区广播 screen by counting MainService's replies to it through a probe frame. open logs
 * in, puts the probe at the head of MainService.activityFrameList, opens menu row 1 and waits for
 * two replies. act runs one UI step and returns only after exactly one more reply, so every list
 * check sees the answered state. ids reads the NewestInfo ids in adapter order, and assertOpens
 * taps a row and checks the ActivityInfoDetail intent it starts.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollefen.greentea.activity.ActivityInfoDetail;
import com.sollefen.greentea.activity.FragmentComNotication;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Left menu row 1, 社区广播: community posts (type 4) and property notifications (type 5). */
public class CommunityTest extends AppTest {
	private Activity base;
	/**
	 * Count of replies handed to the probe; open and act wait on it.
	 */
	private int replies;

	@Test
	public void communityTabListsPagesAndOpensPosts() {
		open();
		assertEquals(Arrays.asList(8, 7, 18, 19, 20), ids());
		// Switching to notifications and back costs one reply each, and the community tab returns
		// with the same first page.
		act(() -> click(base, R.id.notification));
		act(() -> click(base, R.id.community));
		assertEquals(Arrays.asList(8, 7, 18, 19, 20), ids());
		act(() -> pullUp(base.findViewById(R.id.pull_refresh_list), list()));
		// A pull-up appends one more post, id 21, after the first page of five.
		assertEquals(Arrays.asList(8, 7, 18, 19, 20, 21), ids());
		assertOpens(1, 7);
	}

	@Test
	public void notificationTabShowsStatesPagesAndOpens() {
		open();
		act(() -> click(base, R.id.notification));
		assertEquals(Arrays.asList(9, 10, 22, 23, 24), ids());
		String[] states = {"未过期", "已过期", "待发送"};
		// Paired with states by row: 未过期 and 已过期 use unsolved, 待发送 uses solved.
		int[] colours = {R.color.unsolved, R.color.unsolved, R.color.solved};
		for (int i = 0; i < 3; i++) {
			TextView marked = (TextView) row(i).findViewById(R.id.marked);
			assertEquals(states[i], marked.getText().toString());
			assertEquals(base.getResources().getColor(colours[i]), ((ColorDrawable) marked.getBackground()).getColor());
		}
		assertTrue(texts(row(0)).contains("5月10日停水通知"));
		act(() -> pullUp(base.findViewById(R.id.pull_refresh_list), list()));
		assertEquals(Arrays.asList(9, 10, 22, 23, 24, 25), ids());
		assertOpens(2, 22);
	}

	@Test
	public void comingBackFromAPostKeepsTheNotificationTab() {
		open();
		act(() -> click(base, R.id.notification));
		assertOpens(0, 9);
		// A pause followed by a resume, whose one reply must leave the notification tab's list in
		// place.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(base);
		act(() -> InstrumentationRegistry.getInstrumentation().callActivityOnResume(base));
		assertEquals(Arrays.asList(9, 10, 22, 23, 24), ids());
	}

	/** Logs in and opens the screen; the probe counts MainService's replies to it (matched by toString). */
	private void open() {
		base = login("zhangsan@example.com", "123456");
		// Put first in the list, ahead of the fragment's own entry that returns the same string.
		MainService.activityFrameList.add(0, new ActivityFrame() {
			public void init(Object... o) {
			}

			public void refresh(Message msg, Object... o) {
				// After counting, it passes the message on to the current fragment, so the screen
				// still updates as without the probe.
				replies++;
				((ActivityFrame) ActivityBase.leftMenuFragment.currentFragment).refresh(msg);
			}

			public String toString() {
				// The probe takes the fragment's string only while FragmentComNotication is
				// current; otherwise it returns "-".
				return ActivityBase.leftMenuFragment.currentFragment instanceof FragmentComNotication
						? ActivityBase.leftMenuFragment.currentFragment.toString() : "-";
			}
		});
		menuRow(1);
		// Opening the screen draws two replies, and open returns once both have arrived.
		waitFor(() -> replies == 2);
	}

	private void act(Runnable r) {
		int n = replies;
		r.run();
		// n is read before the step runs: with replies at 2, act returns when it reaches 3.
		waitFor(() -> replies == n + 1);
	}

	private ListView list() {
		return ((PullToRefreshListView) base.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private List<Integer> ids() {
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			if (list().getAdapter().getItem(i) instanceof NewestInfo)
				l.add(((NewestInfo) list().getAdapter().getItem(i)).getId());
		return l;
	}

	private View row(int i) {
		// Adds the header count, so i counts data rows from 0.
		return row(list(), list().getHeaderViewsCount() + i);
	}

	private void assertOpens(int row, int infoId) {
		clickRow(list(), list().getHeaderViewsCount() + row);
		Intent post = shadowOf(base).getNextStartedActivity();
		assertEquals(ActivityInfoDetail.class.getName(), post.getComponent().getClassName());
		// The extra is compared as an object with a boxed int, so it must be stored as an Integer.
		assertEquals(infoId, post.getExtras().get("info_id"));
	}
}
