/*
 * Drives each posting screen from the right menu's upper list (help, activity, market, carpool and
 * complaint) and the edit flow from a post's detail screen. It then checks the stored post through
 * reply, and the served pictures against the stub image files. picture plays the camera and crop
 * apps by handing results back to the screen. Each commit clears and then reads ShownToasts.texts,
 * a static record filled by the toast shadow that @Config installs. edit stores detail and editing
 * for update to use, so update only works after edit.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollefen.greentea.activity.ActivityAddActivity;
import com.sollefen.greentea.activity.ActivityAddComplaint;
import com.sollefen.greentea.activity.ActivityAddHelp;
import com.sollefen.greentea.activity.ActivityAddMarket;
import com.sollefen.greentea.activity.ActivityInfoDetail;
import com.sollefen.greentea.activity.HeadImageDialogFragment;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode lets Bitmap.sameAs compare the real decoded pixels of the served and stub
 * pictures.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PostingTest.ShownToasts.class)
public class PostingTest extends AppTest {
	/** Each text as it was shown: ToastUtil reuses one Toast, so the points toast replaces "新增成功" in Robolectric's own record. */
	@Implements(Toast.class)
	public static class ShownToasts extends ShadowToast {
		/**
		 * Static and shared by every test; commit clears it before each send.
		 */
		static final List<String> texts = new ArrayList<>();

		@Implementation
		protected void show() {
			super.show();
			texts.add(getTextOfLatestToast());
		}
	}

	/**
	 * A relative path: the same files feed the crop step and serve as the expected pictures.
	 */
	private static final String IMG = "stubs/server/img/";

	private Activity detail;
	private Intent editing;

	/** Taps the title bar's add button, then a row of the right menu; returns the screen it opened. */
	private Activity post(Activity base, int row) {
		menu(base, row);
		// Waits until the tapped menu row has started a screen.
		waitFor(() -> shadowOf(base).peekNextStartedActivity() != null);
		return next(base);
	}

	private void menu(Activity base, int row) {
		click(base, R.id.add);
		// The add button must open the sliding menu before its right-hand list can be tapped.
		assertTrue(ActivityBase.slidingMenu.isMenuShowing());
		clickRow(ActivityBase.rightMenuFragment.getView().findViewById(R.id.rightUpList), row);
	}

	/** Plays the camera and the crop app: answers 9998, then the crop's 9999 with the image at the temp Uri. */
	private void picture(Activity a, String file) throws IOException {
		click(a, R.id.getPhoto);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
		// Answers the camera request with an empty OK result, after which the screen starts the
		// crop request read below.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("file:///sdcard/temp.jpg"), new FileInputStream(IMG + file));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private void assertServed(String url, String file) throws IOException {
		Bitmap got = BitmapFactory.decodeStream(new URL(url).openStream());
		// sameAs compares size, config and pixels, so a re-encoded file still passes as long as
		// its pixels match the stub.
		assertTrue(url, BitmapFactory.decodeFile(IMG + file).sameAs(got));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	// Tapped again until the list it offers has arrived (task 60) and its dialog shows.
	private void choose(Activity a, int id, int item) {
		waitFor(() -> {
			click(a, id);
			return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
		});
		// clickOnItem picks the entry by its index among the dialog's items.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private void commit(Activity a) {
		ShownToasts.texts.clear();
		click(a, R.id.commit);
		waitFor(() -> a.isFinishing());
		// Searches the whole record because a later toast from the same reused Toast replaces
		// 新增成功.
		assertTrue(ShownToasts.texts.contains("新增成功"));
		// Destroys the finished posting screen so base is current again for the refresh or pull
		// that follows.
		destroyFinished();
	}

	private void commitAndSeeInFeed(Activity base, Activity a, String title) {
		commit(a);
		// refreshWrapper reloads the feed, which is where the new title must appear.
		click(base, R.id.refreshWrapper);
		waitFor(() -> texts(base.getWindow().getDecorView()).contains(title));
	}

	private NewestInfo newest(String type) {
		// The post of the given type id with top 1; the tests take its first entry as the post
		// just made.
		return ((List<NewestInfo>) reply(1, map("neighborhood_id", "1", "info_type_id", type, "top", "1"), null).obj).get(0);
	}

	@Test
	public void postHelpWithPicture() throws IOException {
		Activity base = login("lisi@example.com", "654321");
		Activity help = post(base, 2);
		assertEquals(ActivityAddHelp.class, help.getClass());
		type(help, R.id.title, "求借梯子");
		click(help, R.id.commit);
		// With the detail and picture still missing, commit must be refused with 请填写完整.
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		type(help, R.id.detail, "换灯泡用");
		picture(help, "cat.png");
		commitAndSeeInFeed(base, help, "求借梯子");
		assertServed(newest("2").getHelp_info().getPicture_url(), "cat.png");
	}

	@Test
	public void postActivityWithTypeTimesAndPicture() throws IOException {
		Activity base = login("lisi@example.com", "654321");
		Activity a = post(base, 0);
		assertEquals(ActivityAddActivity.class, a.getClass());
		type(a, R.id.title, "中秋赏月");
		type(a, R.id.detail, "带月饼");
		type(a, R.id.locale, "中心花园");
		click(a, R.id.commit);
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		choose(a, R.id.type, 1);
		assertEquals("亲子活动", text(a, R.id.type));
		// Begins at 20:00 and ends at 22:00 on the date that time sets.
		time(a, R.id.timeBegin, 20);
		time(a, R.id.timeEnd, 22);
		picture(a, "bbq.png");
		commitAndSeeInFeed(base, a, "中秋赏月");
		NewestInfo n = newest("1");
		assertEquals("2014-09-08 22:00", n.getActivity_info().getTime_end());
		assertServed(n.getActivity_info().getPicture_url(), "bbq.png");
	}

	private void time(Activity a, int id, int hour) {
		click(a, id);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 8 is September: time(a, R.id.timeEnd, 22) gives
		// 2014-09-08 22:00.
		date.updateDate(2014, 8, 8);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// Confirming the date opens the time dialog, found as the latest dialog.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, 0);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void postCarpoolWithItsSubType() {
		Activity base = login("zhaoliu@example.com", "zhaoliu66");
		Activity a = post(base, 3);
		assertEquals(ActivityAddActivity.class, a.getClass());
		// Row 3 opens the activity screen already set to 拼车.
		assertEquals("拼车", text(a, R.id.type));
		type(a, R.id.title, "周末拼车去西湖");
		type(a, R.id.detail, "还有两个座位");
		type(a, R.id.locale, "北门");
		// The times are typed straight into the fields rather than picked, in the same format that
		// other tests read back.
		type(a, R.id.timeBegin, "2014-06-01 08:00");
		type(a, R.id.timeEnd, "2014-06-01 09:00");
		commitAndSeeInFeed(base, a, "周末拼车去西湖");
		// Filters by info type 1 and the carpool sub type, so the new post must be the first
		// carpool result.
		List<NewestInfo> car = (List<NewestInfo>) reply(1, map("neighborhood_id", "1", "info_type_id", 1, "activity_type_id", MainService.INFO_SUB_TYPE_ACTIVITY_CAR, "top", "1"), null).obj;
		assertEquals("周末拼车去西湖", car.get(0).getTitle());
	}

	@Test
	public void postMarketItem() throws IOException {
		Activity base = login("lisi@example.com", "654321");
		Activity a = post(base, 1);
		assertEquals(ActivityAddMarket.class, a.getClass());
		type(a, R.id.title, "旧台灯");
		type(a, R.id.detail, "能用");
		type(a, R.id.price, "25");
		click(a, R.id.commit);
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		choose(a, R.id.type, 1);
		choose(a, R.id.condition, 2);
		picture(a, "stroller.png");
		commitAndSeeInFeed(base, a, "旧台灯");
		NewestInfo n = newest("3");
		// Item 1 of the type list is 家居, and condition item 2 is stored as id 2.
		assertEquals("家居", n.getFlea_market_info().getFlea_market_type().getName());
		assertEquals(2, n.getFlea_market_info().getCondition_id());
		assertEquals(25.0, n.getFlea_market_info().getPrice(), 0);
		assertServed(n.getFlea_market_info().getPicture_url(), "stroller.png");
	}

	@Test
	public void postComplaintFromMyComplaints() {
		Activity base = login("zhaoliu@example.com", "zhaoliu66");
		// In My Complaints, right menu row 4 opens the complaint screen.
		menuRow(MainService.LEFTMENU_COMPLAINT_POSITION);
		Activity a = post(base, 4);
		assertEquals(ActivityAddComplaint.class, a.getClass());
		type(a, R.id.title, "电梯异响");
		type(a, R.id.detail, "3幢电梯运行有异响");
		click(a, R.id.commit);
		// A complaint without a department gets its own 投诉未填写完整 toast.
		assertEquals("投诉未填写完整", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		choose(a, R.id.depart, 2);
		commit(a);
		PullToRefreshListView ptr = (PullToRefreshListView) base.findViewById(R.id.pull_refresh_list);
		// A pull down refreshes the complaints list so the new complaint shows.
		pull(ptr, false);
		waitFor(() -> texts(ptr).contains("电梯异响"));
		assertEquals("工程部", newest("6").getComplaint_info().getComplaint_info_type().getName());
	}

	@Test
	public void bannedUserIsToldAndNoScreenOpens() {
		Activity base = login("wangwu@example.com", "wangwu88");
		menu(base, 2);
		// The banned toast starts with 亲，您暂时不能发言 and ends with the minutes to wait.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("亲，您暂时不能发言"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分钟后再试试吧"));
		assertNull(shadowOf(base).getNextStartedActivity());
	}

	private void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		// Puts the list at the edge the gesture pulls from: the last row for a pull up, the first
		// for a pull down.
		list.setSelection(up ? list.getCount() - 1 : 0);
		waitFor(() -> true);
		long t = SystemClock.uptimeMillis();
		// Starts at half the height and moves a third of it, upward for up; for example, a 600px
		// view goes from 300 to 100 in four steps of 50.
		float y = ptr.getHeight() / 2f, d = (up ? -1 : 1) * ptr.getHeight() / 3f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 4; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + d * i / 4, 0));
		// Four moves 10 ms apart, then a release 50 ms after the down at the full distance d.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y + d, 0));
	}

	private static Map<String, Object> complaint(String title) {
		// A complaint with info type 6 and department id 1; its content is a single dash.
		return map("token", MainService.usersInfo.getToken(), "info_type_id", "6", "content", "-", "complaint_info_type_id", "1", "title", title);
	}

	@Test
	public void myComplaintsListRefreshMoreCardAndDetail() {
		Activity base = login("zhangsan@example.com", "123456");
		for (int i = 1; i <= 4; i++)
			reply(62, null, complaint("投诉" + i));
		menuRow(MainService.LEFTMENU_COMPLAINT_POSITION);
		PullToRefreshListView ptr = (PullToRefreshListView) base.findViewById(R.id.pull_refresh_list);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 5);
		pull(ptr, true);
		waitFor(() -> rows(list) == 6 && texts(list).contains("地下车库漏水"));
		reply(62, null, complaint("投诉5"));
		pull(ptr, false);
		// A pull down reloads a first page of five rows, which now includes 投诉5.
		waitFor(() -> rows(list) == 5 && texts(list).contains("投诉5"));
		int first = list.getHeaderViewsCount();
		list.setSelection(first);
		waitFor(() -> true);
		// Children are indexed from the first visible position; tapping the head image must open a
		// HeadImageDialogFragment.
		list.getChildAt(first - list.getFirstVisiblePosition()).findViewById(R.id.headImage).performClick();
		waitFor(() -> ((FragmentActivity) base).getSupportFragmentManager().findFragmentByTag("dialog") instanceof HeadImageDialogFragment);
		clickRow(list, first);
		Intent detail = shadowOf(base).getNextStartedActivity();
		assertEquals(ActivityInfoDetail.class.getName(), detail.getComponent().getClassName());
		// The intent carries the newest complaint's id as info_id.
		assertEquals(newest("6").getId(), detail.getIntExtra("info_id", 0));
	}

	private static int rows(ListView list) {
		// Counts only the wrapped adapter's items, leaving out the list's header and footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static int rowOf(ListView list, String title) {
		// Scans list positions with headers included, so the result can go straight to clickRow;
		// -1 when no NewestInfo has the title.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof NewestInfo && ((NewestInfo) list.getItemAtPosition(i)).getTitle().equals(title))
				return i;
		return -1;
	}

	/** Opens the row's detail screen, taps its edit button; returns the filled posting screen. */
	private Activity edit(Activity base, ListView list, String title) {
		waitFor(() -> rowOf(list, title) >= 0);
		clickRow(list, rowOf(list, title));
		detail = next(base);
		waitFor(() -> detail.findViewById(R.id.editInfo).isShown());
		click(detail, R.id.editInfo);
		// Keeps the detail's started-for-result intent so that update can answer that request.
		editing = shadowOf(detail).peekNextStartedActivityForResult().intent;
		return next(detail);
	}

	/** Commits the edit and hands its result back to the detail screen as the host does. */
	private NewestInfo update(Activity a) {
		click(a, R.id.commit);
		waitFor(() -> a.isFinishing());
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// Delivers the editing screen's result code and intent to the detail screen for the
		// request that edit saved.
		shadowOf(detail).receiveResult(editing, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// The updated post comes back as the Serializable extra "return".
		return (NewestInfo) shadowOf(a).getResultIntent().getSerializableExtra("return");
	}

	@Test
	public void editOwnComplaintWithNewPicture() throws IOException {
		Activity base = login("zhangsan@example.com", "123456");
		menuRow(MainService.LEFTMENU_COMPLAINT_POSITION);
		Activity a = edit(base, ((PullToRefreshListView) base.findViewById(R.id.pull_refresh_list)).getRefreshableView(), "地下车库漏水");
		assertEquals(ActivityAddComplaint.class, a.getClass());
		assertEquals("工程部", text(a, R.id.depart));
		assertEquals("B区车位上方一直滴水。", text(a, R.id.detail));
		type(a, R.id.title, "地下车库还在漏水");
		picture(a, "cat.png");
		NewestInfo back = update(a);
		assertEquals("地下车库还在漏水", back.getTitle());
		assertServed(back.getComplaint_info().getPicture_url(), "cat.png");
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("地下车库还在漏水"));
		// The server's copy of post 11 carries the new title as well.
		assertEquals("地下车库还在漏水", ((List<NewestInfo>) reply(8, map("info_id", "11"), null).obj).get(0).getTitle());
	}

	@Test
	public void editOwnActivityFromTheFeed() throws IOException {
		Activity base = login("zhaoliu@example.com", "zhaoliu66");
		// This time the post is found in the home feed's list rather than the complaints list.
		Activity a = edit(base, (ListView) base.findViewById(R.id.indexListView), "亲子读书会");
		assertEquals(ActivityAddActivity.class, a.getClass());
		assertEquals("会所阅览室", text(a, R.id.locale));
		// The edit screen opens pre-filled with the post's stored place and end time.
		assertEquals("2014-05-07 21:00", text(a, R.id.timeEnd));
		type(a, R.id.locale, "三楼阅览室");
		picture(a, "may.png");
		NewestInfo back = update(a);
		assertEquals("三楼阅览室", back.getActivity_info().getLocale());
		assertServed(back.getActivity_info().getPicture_url(), "may.png");
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("三楼阅览室"));
	}
}
