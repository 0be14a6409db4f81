/*
 * Tests the 社区黄页 phone book and the right menu's useful and recent phone lists, both as a visitor
 * and as a logged-in user. shown turns a list into one string by scrolling each position into
 * view, with each type's header in brackets, so a single assertEquals checks order and grouping
 * together. phoneBook sets root to the phone book fragment's view, and later helpers read it.
 * rightMenu goes back to the feed when root is set, because the add button it taps belongs to the
 * feed.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.greentea.activity.FragmentConvenience;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class PhoneTest extends AppTest {
	/**
	 * The full list in the form shown returns: four headers, eight phones, and a space after every
	 * phone including the last.
	 */
	private static final String ALL = "[物业]物业服务中心 保安值班室 工程维修 [医疗]社区医院 急救中心 [生活服务]燃气公司 开锁服务 [公共服务]派出所 ";
	private View root;

	@Before
	public void noRecentCalls() {
		// The recent list is static, so calls made in an earlier test would otherwise appear in
		// this test's recent tab.
		FragmentConvenience.recentPhoneList.clear();
	}

	private Activity visitor() {
		Activity intro = launch();
		click(intro, R.id.intro_visitor);
		// Waits for the visitor tap to start the next screen before taking it.
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		return next(intro);
	}

	/** Left menu row 4, 社区黄页. */
	private void phoneBook() {
		menuRow(4);
		root = ActivityBase.leftMenuFragment.currentFragment.getView();
	}

	private ListView all() {
		return ((StickyListHeadersListView) root.findViewById(R.id.phoneList)).getWrappedList();
	}

	/** The rows as drawn, scrolled through: a type's header in brackets before its first phone. */
	private String shown(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < lv.getCount(); p++) {
			// The lambda below needs an effectively final copy of p.
			final int at = p;
			// Scrolling to p makes its row a child; children are indexed from the first visible
			// position, so p minus that position finds it.
			lv.setSelection(p);
			waitFor(() -> lv.getChildAt(at - lv.getFirstVisiblePosition()) != null);
			View row = lv.getChildAt(p - lv.getFirstVisiblePosition());
			if (row instanceof WrapperView && ((WrapperView) row).hasHeader())
				sb.append('[').append(((TextView) ((WrapperView) row).getHeader()).getText()).append(']');
			// A WrapperView holds the header and the phone's own TextView; a row without a wrapper
			// is the TextView itself.
			row = row instanceof WrapperView ? ((WrapperView) row).getItem() : row;
			sb.append(((TextView) row).getText()).append(' ');
		}
		return sb.toString();
	}

	private ListView useful() {
		click(root, R.id.tabUsefulList);
		return (ListView) root.findViewById(R.id.usefulList);
	}

	/** The feed's title-bar add button opens the right menu; a tab of its lower list is tapped. */
	private String rightMenu(int tab) {
		// Once phoneBook has run, left menu row 0 is opened to bring back the feed and its add
		// button.
		if (root != null)
			menuRow(0);
		click(ActivityBase.leftMenuFragment.currentFragment.getView(), R.id.add);
		click(ActivityBase.rightMenuFragment.getView(), tab);
		return shown(rightList());
	}

	private static ListView rightList() {
		return (ListView) ActivityBase.rightMenuFragment.getView().findViewById(R.id.rightDownList);
	}

	private Dialog tap(ListView lv, int position) {
		clickRow(lv, position);
		return ShadowDialog.getLatestDialog();
	}

	private void answer(int position, int button) {
		((AlertDialog) tap(rightList(), position)).getButton(button).performClick();
		waitFor(() -> true);
	}

	private void assertCalled(Activity base, String number) {
		Intent call = shadowOf(base).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	private String serverUseful() throws IOException {
		// Reads the raw useful-phones reply from the stub server with the current token, so the
		// check sees the server's list rather than the screen's.
		try (Scanner s = new Scanner(new URL(server.url() + "/v1/neighborhood/convenience_phones?neighborhood_id=1&in_common_use=1&token="
				+ MainService.usersInfo.getToken()).openStream(), "UTF-8")) {
			// The \A delimiter makes next return the whole stream as one string.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void phonesGroupedByTypeFilteredAndUsefulTab() {
		visitor();
		phoneBook();
		assertEquals(ALL, shown(all()));
		click(root, R.id.tagWrapper);
		// The type picker is a popup whose content is a five-entry ListView; row 2 is 医疗, and row
		// 0 brings back the full list.
		ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(5, types.getCount());
		clickRow(types, 2);
		assertEquals("医疗", ((TextView) root.findViewById(R.id.tag)).getText().toString());
		assertEquals("[医疗]社区医院 急救中心 ", shown(all()));
		click(root, R.id.tagWrapper);
		clickRow(types, 0);
		assertEquals(ALL, shown(all()));
		assertEquals("物业服务中心 保安值班室 急救中心 ", shown(useful()));
		// The useful tab hides the full list's layout until tabPhoneList is tapped again.
		assertFalse(root.findViewById(R.id.phoneListLayout).isShown());
		click(root, R.id.tabPhoneList);
		assertTrue(all().isShown());
	}

	@Test
	public void dialogCallsThePhone() {
		Activity base = login("lisi@example.com", "654321");
		phoneBook();
		tap(all(), 1);
		// a second tap while that dialog is still there shows the phone tapped
		Dialog d = tap(all(), 4);
		assertEquals("急救中心", ((TextView) d.findViewById(R.id.title)).getText().toString());
		// Tapping the first number of 急救中心 must start an ACTION_CALL to tel:120 and close the
		// dialog.
		d.findViewById(R.id.phone1Layout).performClick();
		assertCalled(base, "120");
		waitFor(() -> !d.isShowing());
	}

	@Test
	public void userAddsAndRemovesUsefulPhonesOnTheServer() throws IOException {
		Activity base = login("lisi@example.com", "654321");
		phoneBook();
		// lisi's useful list starts with only 保安值班室, which is kept on the server, unlike a
		// visitor's three default phones.
		assertEquals("保安值班室 ", shown(useful()));
		click(root, R.id.tabPhoneList);
		Dialog d = tap(all(), 4);
		TextView fav = (TextView) d.findViewById(R.id.changeFav);
		assertEquals("添加到  \"常用电话\"", fav.getText().toString());
		d.findViewById(R.id.changeFavLayout).performClick();
		waitForToast("添加成功");
		assertEquals("保安值班室 急救中心 ", shown(useful()));
		// The server's reply must list the added phone too, so the change was stored remotely and
		// not only on screen.
		assertTrue(serverUseful().contains("急救中心"));
		assertEquals("保安值班室 急救中心 ", rightMenu(R.id.useful));
		// rightMenu left the feed current, so the phone book is opened again before tapping it.
		phoneBook();
		d = tap(useful(), 0);
		assertEquals("从  \"常用电话\"删除", ((TextView) d.findViewById(R.id.changeFav)).getText().toString());
		d.findViewById(R.id.changeFavLayout).performClick();
		waitForToast("移除成功");
		assertEquals("急救中心 ", shown(useful()));
		assertFalse(serverUseful().contains("保安值班室"));
		assertEquals("急救中心 ", rightMenu(R.id.useful));
	}

	@Test
	public void visitorChangesUsefulPhonesLocally() {
		Activity base = visitor();
		phoneBook();
		Dialog d = tap(useful(), 0);
		// Waits until no service task is pending, so the check after the tap shows that the
		// removal queued none.
		waitFor(MainService.taskList::isEmpty);
		d.findViewById(R.id.changeFavLayout).performClick();
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		// A visitor's change stays local and adds no task to MainService.
		assertTrue(MainService.taskList.isEmpty());
		assertEquals("保安值班室 急救中心 ", shown(useful()));
		click(root, R.id.tabPhoneList);
		// Position 7 is 派出所, the last phone; the headers take no position in the wrapped list.
		tap(all(), 7).findViewById(R.id.changeFavLayout).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("保安值班室 急救中心 派出所 ", shown(useful()));
		assertEquals("保安值班室 急救中心 派出所 ", rightMenu(R.id.useful));
	}

	@Test
	public void quickDialCallsThePhoneTappedAndMovesItToTheEndOfRecent() {
		Activity base = visitor();
		assertEquals("物业服务中心 保安值班室 急救中心 ", rightMenu(R.id.useful));
		// answer taps a useful phone and one dialog button: the positive button dials, the
		// negative one starts nothing.
		answer(0, AlertDialog.BUTTON_POSITIVE);
		assertCalled(base, "0571-80002001");
		answer(1, AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(base).getNextStartedActivity());
		answer(2, AlertDialog.BUTTON_POSITIVE);
		assertCalled(base, "120");
		// Only the two phones actually dialled enter recent, in the order they were called.
		assertEquals("物业服务中心 急救中心 ", rightMenu(R.id.recent));
		answer(0, AlertDialog.BUTTON_POSITIVE);
		assertCalled(base, "0571-80002001");
		// Dialling 物业服务中心 again moves it from the front of recent to the end.
		assertEquals("急救中心 物业服务中心 ", shown(rightList()));
	}
}
