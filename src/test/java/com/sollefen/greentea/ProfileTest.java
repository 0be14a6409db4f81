package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.greentea.activity.ActivityInfoDetail;
import com.sollefen.greentea.activity.ActivityModifyPassword;
import com.sollefen.greentea.activity.ActivityPersonCenter;
import com.sollefen.greentea.activity.ActivitySetting;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.index.FragmentLeftMenu;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
	private static final Uri TEMP = Uri.parse("file:///sdcard/temp.jpg");

	private Activity personCentre(String email, String password) {
		Activity base = login(email, password);
		click(ActivityBase.leftMenuFragment.currentFragment.getView(), R.id.headImage);
		Activity pc = next(base);
		assertEquals(ActivityPersonCenter.class, pc.getClass());
		return pc;
	}

	/** Rows under the list's header once the replies have come in. */
	private void rows(ListView lv, int n) {
		waitFor(() -> MainService.taskList.isEmpty() && lv.getAdapter().getCount() == n + 1);
	}

	private String rowText(ListView lv, int pos) {
		return texts(row(lv, pos));
	}

	private void pullUpPersonList(View pull, ListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		waitFor(() -> true);
		lv.scrollListBy(lv.getHeight());
		waitFor(() -> true);
		long t = SystemClock.uptimeMillis();
		int[] ys = {400, 300, -200, -200};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		waitFor(() -> true);
	}

	@Test
	public void personCentreShowsPublishedAndFavouritesWithMoreAndOpensPost() {
		Activity pc = personCentre("zhangsan@example.com", "123456");
		assertEquals("张三", ((TextView) pc.findViewById(R.id.name)).getText().toString());
		ListView lv = (ListView) pc.findViewById(R.id.personCenterListView);
		View pull = pc.findViewById(R.id.main_pull_refresh_view);
		rows(lv, 5);
		pullUpPersonList(pull, lv);
		rows(lv, 6);
		assertTrue(rowText(lv, 6).contains("周末烧烤"));
		click(pc, R.id.fav);
		rows(lv, 5);
		assertTrue(rowText(lv, 4).contains("小区五一活动回顾"));
		pullUpPersonList(pull, lv);
		rows(lv, 6);
		assertTrue(rowText(lv, 6).contains("每天早上拼车去滨江"));
		click(pc, R.id.publish);
		rows(lv, 5);
		clickRow(lv, 1);
		Intent detail = shadowOf(pc).getNextStartedActivity();
		assertEquals(ActivityInfoDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(17, detail.getExtras().getInt("info_id"));
		// the session ends elsewhere: back on the screen the user info request fails, and the screen goes on
		reply(998, null, map("token", MainService.usersInfo.getToken()));
		controller(pc).pause().resume();
		waitFor(MainService.taskList::isEmpty);
		click(pc, R.id.fav);
		assertNotNull(MainService.usersInfo);
	}

	@Test
	public void personCentreComplaintShowsItsOwnState() {
		Activity pc = personCentre("lisi@example.com", "654321");
		ListView lv = (ListView) pc.findViewById(R.id.personCenterListView);
		rows(lv, 4);
		String complaint = rowText(lv, 2);
		assertTrue(complaint, complaint.contains("楼道灯不亮") && complaint.contains("已处理"));
	}

	private static byte[] png(int size, int color) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The picker or crop app answers the request with an image written to the temp Uri. */
	private Intent answer(Activity host, int requestCode, byte[] image) {
		IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		if (image != null)
			shadowOf(app.getContentResolver()).registerInputStream(TEMP, new ByteArrayInputStream(image));
		shadowOf(host).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> true);
		return r.intent;
	}

	private DatePicker openBirthday(View root) {
		click(root, R.id.birthday);
		return (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker);
	}

	private void pickDate(DatePicker picker, int y, int m, int d) {
		picker.updateDate(y, m, d);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
	}

	private UsersInfo serverUser() {
		return (UsersInfo) reply(158, map("token", MainService.usersInfo.getToken()), null).obj;
	}

	@Test
	public void profileFromMenuSavesBirthdayGenderAvatarAndBackground() {
		Activity base = login("zhangsan@example.com", "123456");
		menuRow(MainService.LEFTMENU_SETTING_POSITION);
		View root = ActivityBase.leftMenuFragment.currentFragment.getView();
		DatePicker picker = openBirthday(root);
		assertEquals("1985-2-12", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
		pickDate(picker, 1988, 5, 6);
		click(root, R.id.female);
		click(root, R.id.modifyAvatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromFiles).performClick();
		assertEquals(130, answer(base, 9999, png(130, Color.RED)).getIntExtra("outputX", 0));
		click(root, R.id.modifyBackground);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
		answer(base, 9998, null);
		assertEquals(600, answer(base, 9999, png(600, Color.BLUE)).getIntExtra("outputX", 0));
		click(root, R.id.submit);
		waitForToast("上传背景数据成功");
		UsersInfo u = serverUser();
		assertEquals("1988-06-06", u.getBirthday());
		assertEquals(2, u.getGender().getId());
		assertTrue(u.getAvatar_url().startsWith("/uploads/avatar"));
		assertTrue(u.getBg_picture_url().startsWith("/uploads/bg"));
		assertEquals(u.getAvatar_url(), MainService.usersInfo.getAvatar_url());
		assertEquals(130, ((BitmapDrawable) FragmentLeftMenu.myHeadImageLeftList.getDrawable()).getBitmap().getWidth());
		assertEquals("张三", FragmentLeftMenu.myNameLeftList.getText().toString());
	}

	@Test
	public void settingScreenOpensPickerOnBirthdayAndSurvivesLeavingBeforeReply() {
		Activity base = login("lisi@example.com", "654321");
		ActivityBase.slidingMenu.showMenu();
		click(ActivityBase.leftMenuFragment.getView(), R.id.setting);
		// recreated as on rotation: the restored fragment does not stay under the new one
		Activity setting = controller(next(base)).recreate().get();
		assertEquals(ActivitySetting.class, setting.getClass());
		assertEquals(1, ((ViewGroup) setting.findViewById(R.id.container)).getChildCount());
		View root = setting.getWindow().getDecorView();
		DatePicker picker = openBirthday(root);
		assertEquals("1990-6-1", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
		pickDate(picker, 1991, 0, 2);
		Object fragment = ((FragmentActivity) setting).getSupportFragmentManager().findFragmentById(R.id.container);
		synchronized (MainService.taskList) { // MainService's thread waits: the reply comes after the screen is gone
			click(root, R.id.submit);
			click(root, R.id.back);
			destroyFinished();
		}
		assertFalse(MainService.activityFrameList.contains(fragment));
		assertEquals("1991-01-02", serverUser().getBirthday());
	}

	private void changePassword(Activity a, String old, String pw, String confirm) {
		((EditText) a.findViewById(R.id.oriPassword)).setText(old);
		((EditText) a.findViewById(R.id.newPassword)).setText(pw);
		((EditText) a.findViewById(R.id.confirmPassword)).setText(confirm);
		click(a, R.id.submit);
	}

	private boolean loginTask(String password) {
		return (Boolean) reply(999, null, map("email", "zhangsan@example.com", "password", password, "neighborhood_id", "1")).obj;
	}

	@Test
	public void changePasswordRefusesBadInputAndChangesIt() {
		Activity base = login("zhangsan@example.com", "123456");
		menuRow(MainService.LEFTMENU_SETTING_POSITION);
		click(ActivityBase.leftMenuFragment.currentFragment.getView(), R.id.modifyPassword);
		Activity a = next(base);
		assertEquals(ActivityModifyPassword.class, a.getClass());
		waitFor(MainService.taskList::isEmpty);
		changePassword(a, "", "abcdef", "abcdef");
		assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
		changePassword(a, "123456", "abcdef", "abcdeg");
		assertEquals("新密码与确认密码不符", ShadowToast.getTextOfLatestToast());
		assertTrue(MainService.taskList.isEmpty());
		changePassword(a, "654321", "abcdef", "abcdef");
		waitForToast("原密码错误");
		assertFalse(a.isFinishing());
		changePassword(a, "123456", "abcdef", "abcdef");
		waitForToast("密码修改成功！");
		assertTrue(a.isFinishing());
		assertFalse(loginTask("123456"));
		assertTrue(loginTask("abcdef"));
	}
}
