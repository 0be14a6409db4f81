/*
 * Drives the feed in ActivityBase against the stub server through FeedBase's helpers. Each test
 * logs in, or enters as a visitor, then waits on the adapter's contents, because replies come back
 * through MainService. Some tests queue tasks with reply to create or read data that the screens
 * then show or should show. Dialogs are reached through ShadowDialog or through the support
 * fragment manager's "dialog" tag, and started screens through next or start.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sollefen.custome.ImageLoader;
import com.sollefen.custome.MyAdapter;
import com.sollefen.greentea.activity.HeadImageDialogFragment;
import com.sollefen.greentea.activity.LevelDialogFragment;
import com.sollefen.greentea.model.comment.Comment;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.vanke.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends FeedBase {
	// Per info type: a view its row layout has (unique to it but for R.id.name).
	static final int[] ROW_VIEW = { 0, R.id.activityImage, R.id.helpImage, R.id.price, R.id.houseImage, R.id.name, R.id.complaintImage };

	@Test
	public void feedLoadsMoreOfEveryTypeAndShowsPictureLarge() {
		login("zhangsan@example.com", "123456");
		waitRows(5);
		// A pull-up loads a second page of five posts.
		pullUp(feedView().findViewById(R.id.main_pull_refresh_view), feed());
		waitRows(10);
		int community = 0;
		// For each post at positions 1 to 10, the row view tied to its info type must exist in the
		// drawn row.
		for (int p = 1; p <= 10; p++) {
			int type = item(p).getInfo_type().getId();
			assertNotNull(row(feed(), p).findViewById(ROW_VIEW[type]));
			// Remembers where post 7 sits; it is a type 4 post, whose row has houseImage.
			if (item(p).getId() == 7)
				community = p;
		}
		assertEquals(4, item(community).getInfo_type().getId());
		row(feed(), community).findViewById(R.id.houseImage).performClick();
		ImageView big = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// The large picture loads in the background, so the test waits for the drawable.
		waitFor(() -> big.getDrawable() != null);
	}

	@Test
	public void aLateImageSkipsARowReusedForAnotherPost() {
		login("zhangsan@example.com", "123456");
		waitRows(5);
		// The list's adapter wraps MyAdapter to add header and footer, so the image loader is
		// reached through getWrappedAdapter.
		ImageLoader loader = ((MyAdapter<?>) ((HeaderViewListAdapter) feed().getAdapter()).getWrappedAdapter()).imageLoader;
		String picture = server.url() + "/uploads/store_c.png", avatar = server.url() + "/uploads/cover3.png";
		ImageView row = new ImageView(app), head = new ImageView(app);
		loader.loadImage(picture, row, null, false, false);
		loader.loadImage(avatar, head, null, false, true);
		// both rows are reused for posts without pictures before the downloads end
		loader.loadImage(null, row, null, false, false);
		loader.loadImage(null, head, null, false, true);
		// Waits until the picture is cached, then 500 ms more so that any late delivery to the
		// views would have happened; both views stay empty because their last request was null.
		waitFor(() -> loader.getBitmapFromCache(picture) != null);
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(row.getDrawable());
		assertNull(head.getDrawable());
	}

	@Test
	public void feedRefreshesAndFilters() {
		login("zhangsan@example.com", "123456");
		waitRows(5);
		// Task 62 posts a new help request as lisi, so the refresh should put it first.
		reply(62, null, map("token", "tok-lisi", "info_type_id", "2", "title", "刚发的求助", "content", "求帮忙"));
		click(feedView(), R.id.refreshWrapper);
		waitFor(() -> "刚发的求助".equals(item(1).getTitle()));
		// Filter row 5 leaves one post (count 2 with position 0); filter row 4 below also leaves
		// one.
		filter(5);
		waitFor(() -> feed().getAdapter().getCount() == 2 && "招募环保志愿者".equals(item(1).getTitle()));
		// Draws the first row before the tag label is read.
		row(feed(), 1);
		assertEquals("志愿者活动", ((TextView) feedView().findViewById(R.id.tag)).getText().toString());
		filter(4);
		waitFor(() -> feed().getAdapter().getCount() == 2 && "每天早上拼车去滨江".equals(item(1).getTitle()));
	}

	@Test
	public void myPostsTabPagesOnlyMine() {
		login("zhangsan@example.com", "123456");
		waitRows(5);
		click(feedView(), R.id.myDynamic);
		// My posts first show five with post 17 first; the pull-up brings the total to six, all by
		// user 1.
		waitFor(() -> feed().getAdapter().getCount() == 6 && item(1).getId() == 17);
		pullUp(feedView().findViewById(R.id.main_pull_refresh_view), feed());
		waitRows(6);
		for (int p = 1; p <= 6; p++)
			assertEquals(1, item(p).getUser().getId());
	}

	@Test
	public void commentsToMeWithUnreadCountReplyAndSource() {
		Activity base = login("zhangsan@example.com", "123456");
		TextView unread = (TextView) feedView().findViewById(R.id.unReadCount);
		// The stub reports 9 unread comments, and the badge must show that before the tab is
		// opened.
		waitFor(() -> unread.isShown() && "9".equals(unread.getText().toString()));
		click(feedView(), R.id.advise);
		waitFor(() -> feed().getAdapter().getCount() == 6 && feed().getAdapter().getItem(1) instanceof Comment);
		assertFalse(unread.isShown());
		// Opening comments hides the badge and stores the newest comment's time under
		// "lastComment".
		assertEquals("2014-05-09 18:00:00", app.getSharedPreferences("GreenTea", 0).getString("lastComment", null));
		pullUp(feedView().findViewById(R.id.main_pull_refresh_view), feed());
		waitFor(() -> feed().getAdapter().getCount() == 10);
		clickRow(feed(), 1);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		click(dialog, R.id.reply);
		// peek leaves the intent in place so next can take it.
		waitFor(() -> shadowOf(base).peekNextStartedActivity() != null);
		Activity reply = next(base);
		((EditText) reply.findViewById(R.id.content)).setText("谢谢，已经修好了");
		click(reply, R.id.submit);
		waitForToast("回复成功");
		assertTrue(reply.isFinishing());
		// Task 14 reads the top 5 comments to receiver 2; the reply just sent comes first, on post
		// 17.
		List<?> toLisi = (List<?>) reply(14, map("receiver_id", "2", "top", "5"), null).obj;
		assertEquals("谢谢，已经修好了", ((Comment) toLisi.get(0)).getContent());
		assertEquals(17, ((Comment) toLisi.get(0)).getInfo().getId());
		// The same comment dialog also opens the source post.
		click(dialog, R.id.see_source);
		Activity detail = next(base);
		waitFor(() -> shows(detail, "有人会修自行车吗"));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void posterCardShowsThatPostersLevel() {
		Activity base = login("zhangsan@example.com", "123456");
		waitRows(5);
		row(feed(), 1).findViewById(R.id.headImageShow).performClick();
		DialogFragment card = dialog(base);
		assertEquals(HeadImageDialogFragment.class, card.getClass());
		assertTrue(((UsersInfo) card.getArguments().getSerializable("userinfo")).getLevel_icon_url().endsWith("/level1.png"));
		card.dismiss();
		row(feed(), 4).findViewById(R.id.level_icon).performClick();
		DialogFragment level = dialog(base);
		assertEquals(LevelDialogFragment.class, level.getClass());
		assertEquals("李四", ((UsersInfo) level.getArguments().getSerializable("userinfo")).getName());
	}

	DialogFragment dialog(Activity base) {
		FragmentManager fm = ((FragmentActivity) base).getSupportFragmentManager();
		// The poster and level cards are shown with the tag "dialog"; the wait lets the fragment
		// transaction run.
		waitFor(() -> fm.findFragmentByTag("dialog") != null);
		return (DialogFragment) fm.findFragmentByTag("dialog");
	}

	@Test
	public void pushNotificationOpensThePost() {
		login("lisi@example.com", "654321");
		// The broadcast carries the package as category and a JSON extra with type 1 and id 5; the
		// app then starts the post screen, which start builds here.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"id\":5}"));
		shadowOf(Looper.getMainLooper()).idle();
		Activity detail = start(shadowOf(app).getNextStartedActivity());
		waitFor(() -> shows(detail, "九成新婴儿车"));
	}

	@Test
	public void visitorBrowsesButMustLogInToAct() {
		Activity intro = launch();
		click(intro, R.id.intro_visitor);
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		Activity base = next(intro);
		waitRows(5);
		// Visitors see neither the my-posts nor the comments tab.
		assertFalse(feedView().findViewById(R.id.myDynamic).isShown());
		assertFalse(feedView().findViewById(R.id.advise).isShown());
		clickRow(feed(), 1);
		Activity detail = next(base);
		waitFor(() -> shows(detail, "有人会修自行车吗"));
		click(detail, R.id.favInfo);
		// The toast is read at once, with no wait, so the refusal comes without a server reply;
		// the reset makes the second check see only the send tap.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(detail, R.id.send);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
