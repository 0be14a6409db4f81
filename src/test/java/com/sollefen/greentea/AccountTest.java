/*
 * Robolectric tests for account flows: login and its checks, password recovery, visitor mode,
 * automatic re-login of a saved user, logout, leaving with two back presses, and the register and
 * invitation tasks. Helpers from AppTest drive the screens. Assertions read static state on
 * MainService, FragmentLeftMenu, FragmentConvenience and ActivityBase, together with the latest
 * toast or dialog.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.greentea.activity.ActivityIntroduction;
import com.sollefen.greentea.activity.ActivityLogin;
import com.sollefen.greentea.activity.FragmentConvenience;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.index.FragmentLeftMenu;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
	@Test
	public void loginOpensBaseWithUserAndCheckinPoints() {
		// A successful login must land on ActivityBase with the left menu name, the avatar Bitmap,
		// the convenience phones and the activity second types loaded, and must show a check-in
		// toast.
		Activity base = login("lisi@example.com", "654321");
		assertEquals(ActivityBase.class, base.getClass());
		assertEquals("李四", FragmentLeftMenu.myNameLeftList.getText().toString());
		assertNotNull(MainService.usersInfo.getAvatar());
		assertFalse(FragmentConvenience.conveniencePhoneList.isEmpty());
		assertNotNull(MainService.activitySecondTypesList);
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("成功获得"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		Activity intro = launch();
		click(intro, R.id.intro_login);
		Activity login = next(intro);
		// Empty fields are refused before any work is queued, so taskList stays empty and the
		// toast is read at once without waiting.
		click(login, R.id.login_txv);
		assertEquals("邮箱或密码为空", ShadowToast.getTextOfLatestToast());
		assertTrue(MainService.taskList.isEmpty());
		((EditText) login.findViewById(R.id.card_edt)).setText("lisi@example.com");
		((EditText) login.findViewById(R.id.passWord_edt)).setText("wrong");
		// A wrong password is refused only after the server replies, hence the wait; the login
		// screen stays open and no user is stored.
		click(login, R.id.login_txv);
		waitForToast("邮箱或密码错误");
		assertFalse(login.isFinishing());
		assertNull(MainService.usersInfo);
	}

	@Test
	public void findBackPassword() {
		Activity intro = launch();
		click(intro, R.id.intro_login);
		Activity login = next(intro);
		findBack(login, "a@b.c");
		assertEquals("内容不能少于6个字符", ShadowToast.getTextOfLatestToast());
		findBack(login, "nobody@example.com");
		waitForToast("邮箱不存在");
		findBack(login, "zhangsan@example.com");
		waitForToast("申请成功！");
	}

	private void findBack(Activity login, String email) {
		click(login, R.id.findpwd);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void visitorBrowsesWithoutLoginAndReturns() {
		Activity intro = launch();
		click(intro, R.id.intro_visitor);
		// Visitor entry starts the next screen later, so the test waits until an activity has been
		// started.
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		Activity base = next(intro);
		assertEquals(ActivityBase.class, base.getClass());
		assertNull(MainService.usersInfo);
		assertFalse(FragmentConvenience.conveniencePhoneList.isEmpty());
		// Without a user, the complaint row shows a login prompt instead of opening.
		menuRow(MainService.LEFTMENU_COMPLAINT_POSITION);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		menuRow(9);
		Intent back = shadowOf(base).getNextStartedActivity();
		assertEquals(ActivityIntroduction.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(base.isFinishing());
	}

	@Test
	public void savedUserLogsInAgainAtStart() {
		login("lisi@example.com", "654321");
		// The saved user must survive this exit, so the fresh launch finishes the intro on its own
		// and opens ActivityBase with that user.
		MainService.exitClearLogoutBack(true);
		destroyFinished();
		Activity intro = launch();
		waitFor(() -> intro.isFinishing());
		assertEquals(ActivityBase.class, next(intro).getClass());
		assertEquals("李四", MainService.usersInfo.getName());
	}

	@Test
	public void logoutReturnsToLauncherAndForgetsUser() {
		Activity base = login("lisi@example.com", "654321");
		menuRow(MainService.LEFTMENU_SETTING_POSITION);
		click(base, R.id.loginout);
		waitFor(() -> base.isFinishing());
		Intent intro = shadowOf(base).getNextStartedActivity();
		assertEquals(ActivityIntroduction.class.getName(), intro.getComponent().getClassName());
		// Logout sets the exit extra; with the UserInfo preference gone, the relaunched intro must
		// stay open, unlike in the saved-user case.
		assertTrue(intro.getBooleanExtra("exit", false));
		destroyFinished();
		assertNull(MainService.usersInfo);
		assertFalse(app.getSharedPreferences("GreenTea", 0).contains("UserInfo"));
		Activity again = start(intro);
		waitFor(() -> true);
		assertFalse(again.isFinishing());
	}

	@Test
	public void twoBackPressesWithMenuOpenLeaveTheApp() {
		Activity base = login("lisi@example.com", "654321");
		ActivityBase.slidingMenu.showMenu();
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// With the menu open, the first back press only warns and the second finishes the base
		// screen.
		base.onKeyUp(KeyEvent.KEYCODE_BACK, up);
		assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(base.isFinishing());
		base.onKeyUp(KeyEvent.KEYCODE_BACK, up);
		assertTrue(base.isFinishing());
		// Frames that are not Activities are skipped; every Activity among them must be finishing.
		assertTrue(MainService.activityFrameList.stream().allMatch(f -> !(f instanceof Activity) || ((Activity) f).isFinishing()));
	}

	@Test
	public void registerAndInvitationTasks() throws Exception {
		// reply runs one task code with the given parameters and returns its Message; the
		// invitation checks look only for the codes inside the returned text.
		Message invalid = reply(1010, null, map("invitation_code", "NOPE"));
		assertTrue(((String) invalid.obj).contains("800"));
		Message valid = reply(1020, null, map("invitation_code", "QH2014A"));
		assertTrue(((String) valid.obj).contains("600"));
		Message registered = reply(1001, null, map("email", "new@example.com", "password", "abcdef", "name", "新人",
				"gender_id", "1", "invitation_code", "QH2014A"));
		// Registration reports true, stores the new user and loads the convenience phones, as a
		// login does.
		assertEquals(true, registered.obj);
		assertEquals("新人", MainService.usersInfo.getName());
		assertFalse(FragmentConvenience.conveniencePhoneList.isEmpty());
		Message again = reply(1001, null, map("email", "new@example.com", "password", "abcdef", "name", "新人",
				"gender_id", "1", "invitation_code", "QH2014B"));
		assertEquals(false, again.obj);
		// a network error gives no JSON: the caller still hears of it
		app.getSharedPreferences("GreenTea", 0).edit().putString(BMapApiDemoApp.SERVER_MAIN, "http://127.0.0.1:1").commit();
		assertEquals(false, reply(1001, null, map("email", "x@example.com", "password", "abcdef")).obj);
	}
}
