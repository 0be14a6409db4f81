/*
 * Drives the 三好卡 card login and its consumption-record lists through the real screens, on top of
 * AppTest's login, menu and looper helpers. cardScreen logs in, opens menu row 2 and stops
 * ActivityBase as the host would under a new screen. cardLogin then enters a number and password,
 * waits for the card screen to finish, and brings ActivityBase back in lifecycle order before the
 * finished screen is destroyed. settle, records and pullToEnd read what the fragment shows only
 * after MainService has answered, and a pull-up is repeated until it adds no rows.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollefen.greentea.activity.ActivityCardLogin;
import com.sollefen.greentea.activity.FragmentCardInfo;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.model.Consum;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Left menu row 2, 三好卡: card login (192) and the card's consumption records (190, 191). */
public class CardTest extends AppTest {
	/**
	 * The ActivityBase from the latest login; cardScreen reassigns it, and cardLogin and the tests
	 * use it afterwards.
	 */
	private Activity base;

	@Test
	public void wrongCardNumberOrPasswordIsRefused() {
		Activity card = cardScreen();
		enter(card, "62000009", "888888");
		waitForToast("卡号或密码错误");
		// Clears the latest toast so that the second waitForToast cannot pass on the first
		// refusal, which has the same text.
		ShadowToast.reset();
		enter(card, "62000001", "123456");
		waitForToast("卡号或密码错误");
		// Neither refusal sets the card on MainService, and the card screen stays open for another
		// try.
		assertNull(MainService.countryCard);
		assertFalse(card.isFinishing());
	}

	@Test
	public void cardLoginShowsTheCardAndTheRowReachesItAgain() {
		cardLogin("62000001", "888888");
		assertEquals("62000001", MainService.countryCard.getCard());
		assertTrue(ActivityBase.leftMenuFragment.currentFragment instanceof FragmentCardInfo);
		String shown = texts(base.getWindow().getDecorView());
		assertTrue(shown, shown.contains("62000001") && shown.contains("256.50元") && shown.contains("超市"));
		// Leaving the card row and coming back: with countryCard already set, no card login screen
		// is started, which the next line checks.
		menuRow(0);
		menuRow(2);
		assertNull(shadowOf(base).getNextStartedActivity());
		assertTrue(ActivityBase.leftMenuFragment.currentFragment instanceof FragmentCardInfo);
		// The returning fragment queues its record request to MainService, so records are counted
		// only after it is answered.
		settle();
		assertEquals(5, records().size());
		// 设置 → 退出登录; the next user's card row asks for a card login again
		menuRow(MainService.LEFTMENU_SETTING_POSITION);
		click(base, R.id.loginout);
		waitFor(base::isFinishing);
		// Runs the host's part for the finished ActivityBase before the next user logs in.
		destroyFinished();
		// Without this reset, login's wait for the "成功获得" toast would pass on the first user's
		// toast.
		ShadowToast.reset();
		Activity other = login("zhaoliu@example.com", "zhaoliu66");
		menuRow(2);
		assertTrue(next(other) instanceof ActivityCardLogin);
	}

	@Test
	public void recordsOfAWeekAMonthAndThreeMonthsPageToTheLast() {
		cardLogin("62000001", "888888");
		assertEquals(5, records().size());
		// Paired by index: one month totals 8 records, three months 10, a week 6; oldest holds the
		// consumAim of each range's last record.
		int[] ranges = {R.id.oneMonth, R.id.threeMonth, R.id.oneWeek}, all = {8, 10, 6};
		String[] oldest = {"会所", "洗衣", "食堂"};
		for (int i = 0; i < 3; i++) {
			click(base, ranges[i]);
			settle();
			// Each range first shows a page of 5, so pullToEnd has more pages to fetch.
			assertEquals(5, records().size());
			assertEquals(all[i], pullToEnd());
			assertEquals(oldest[i], records().get(all[i] - 1).getConsumAim());
		}
	}

	private Activity cardScreen() {
		base = login("zhangsan@example.com", "123456");
		menuRow(2);
		Activity card = next(base);
		assertTrue(card instanceof ActivityCardLogin);
		// The host stops ActivityBase under the card screen, with its state saved.
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Pause, save and stop, in the order Android calls them when another activity covers this
		// one.
		in.callActivityOnPause(base);
		in.callActivityOnSaveInstanceState(base, new Bundle());
		in.callActivityOnStop(base);
		return card;
	}

	/** Logs in to the card; the card screen finishes and ActivityBase comes back before it is destroyed. */
	private void cardLogin(String number, String password) {
		Activity card = cardScreen();
		enter(card, number, password);
		waitFor(card::isFinishing);
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Undoes cardScreen's stop in lifecycle order: restart, start, then resume.
		in.callActivityOnRestart(base);
		in.callActivityOnStart(base);
		in.callActivityOnResume(base);
		destroyFinished();
		// The resumed fragment queues record requests; settling here lets the tests count records
		// straight away.
		settle();
	}

	private void enter(Activity card, String number, String password) {
		((EditText) card.findViewById(R.id.card_edt)).setText(number);
		((EditText) card.findViewById(R.id.passWord_edt)).setText(password);
		click(card, R.id.login_txv);
	}

	/** Until MainService has answered every queued task. */
	private void settle() {
		// An empty task list alone does not run what was posted to the main thread; the idle after
		// it delivers those replies to the screen.
		waitFor(MainService.taskList::isEmpty);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PullToRefreshListView ptr() {
		return (PullToRefreshListView) ActivityBase.leftMenuFragment.currentFragment.getView().findViewById(R.id.pull_refresh_list);
	}

	private List<Consum> records() {
		ListView lv = ptr().getRefreshableView();
		List<Consum> l = new ArrayList<>();
		// Only rows between the headers and footers are records: with 1 header, 5 records and 1
		// footer, getCount is 7 and i runs from 1 to 5.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			l.add((Consum) lv.getItemAtPosition(i));
		return l;
	}

	/** A finger drags the list's end up and lets go, until the last page stops the spinner; returns the records. */
	private int pullToEnd() {
		// n starts at -1 so at least one pull is made; the loop ends when a pull leaves the count
		// unchanged, e.g. 5, then 8, then 8 again, returning 8.
		for (int n = -1; n != records().size();) {
			n = records().size();
			ListView lv = ptr().getRefreshableView();
			// Brings the last rows into view first, so the drag starts at the list's end.
			lv.setSelection(lv.getCount() - 2);
			waitFor(() -> lv.getLastVisiblePosition() >= lv.getCount() - 2);
			long t = SystemClock.uptimeMillis();
			float y = ptr().getHeight() - 10;
			// Eleven events: DOWN at i 0, MOVE for 1 to 9, UP at 10; each step is 60 px higher and
			// 20 ms later, 600 px over 200 ms in all.
			for (int i = 0; i <= 10; i++)
				ptr().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y - i * 60, 0));
			// The second of idle time lets the pull's timed steps run before settle waits for
			// MainService's replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			settle();
			waitFor(() -> !ptr().isRefreshing());
		}
		return records().size();
	}
}
