/*
 * Checks the post detail screen. open logs in, optionally filters the feed by type, taps a row and
 * waits until the detail shows that row's title. The tests then use the comment box and the
 * favourite, state and delete buttons. They check each result on screen and again in the data
 * reply returns, so a change only drawn locally would fail.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollefen.custome.MyAdapter;
import com.sollefen.greentea.model.comment.Comment;
import com.sollefen.greentea.vanke.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoDetailTest extends FeedBase {
	/**
	 * Set by open and used again by the last test to tap another feed row after the detail closes.
	 */
	Activity base;

	// Logs in, filters the feed by a type (0: none) and opens the post in a row.
	Activity open(String email, String password, int type, int position) {
		base = login(email, password);
		waitRows(5);
		if (type > 0) {
			filter(type);
			// Waits until the first row has the chosen type, so position counts within the
			// filtered feed rather than the old one.
			waitFor(() -> item(1).getInfo_type().getId() == type);
		}
		// Read before the tap so that the detail can be recognised by this title once it shows it.
		String title = item(position).getTitle();
		clickRow(feed(), position);
		Activity detail = next(base);
		waitFor(() -> shows(detail, title));
		return detail;
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	List<Comment> shown(Activity detail) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the comments
		// are read from the MyAdapter inside it.
		return ((MyAdapter<Comment>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
	}

	List<?> comments(int info) {
		// Calls reply with the post id as a string and top set to 9; the tests cast its entries to
		// Comment.
		return (List<?>) reply(15, map("info_id", info + "", "top", "9"), null).obj;
	}

	boolean favourite() {
		// Checks post 17 with zhangsan's token by searching the raw reply text for is_favorited
		// true, apart from what the screen shows.
		return ((String) reply(21, null, map("token", "tok-zhangsan", "info_id", "17")).obj).contains("\"is_favorited\":true");
	}

	@Test
	public void postShowsTextPictureAndPagedComments() {
		Activity detail = open("zhangsan@example.com", "123456", 1, 3);
		assertEquals("周六在会所草坪烧烤，食材AA，欢迎报名。", text(detail, R.id.infoContent));
		assertEquals("会所草坪", text(detail, R.id.address));
		ImageView picture = (ImageView) detail.findViewById(R.id.activityImage);
		waitFor(() -> picture.getDrawable() != null);
		// The first page shows five comments; the pull up below must add a sixth at the end.
		waitFor(() -> shown(detail).size() == 5);
		assertEquals("我带饮料。", shown(detail).get(0).getContent());
		View ptr = detail.findViewById(R.id.pull_refresh_list);
		pullUp(ptr, ((PullToRefreshListView) ptr).getRefreshableView());
		waitFor(() -> shown(detail).size() == 6);
		assertEquals("报名两位！", shown(detail).get(5).getContent());
	}

	@Test
	public void commentOnPostButNotAnEmptyOne() {
		Activity detail = open("zhangsan@example.com", "123456", 0, 1);
		// A send with an empty box must raise the 请输入内容 toast.
		click(detail, R.id.send);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.comment)).setText("周末我来看看");
		click(detail, R.id.send);
		// The new comment is placed first, and the list goes from one comment to two.
		waitFor(() -> shown(detail).size() == 2 && "周末我来看看".equals(shown(detail).get(0).getContent()));
		assertEquals("2", text(detail, R.id.commentCount));
		assertEquals("周末我来看看", ((Comment) comments(17).get(0)).getContent());
	}

	@Test
	public void bannedUserCannotComment() {
		Activity detail = open("wangwu@example.com", "wangwu88", 0, 1);
		((EditText) detail.findViewById(R.id.comment)).setText("我也来说两句");
		click(detail, R.id.send);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("亲，您暂时不能发言"));
		// The server still holds just the post's one existing comment.
		assertEquals(1, comments(17).size());
	}

	@Test
	public void favouriteAndUnfavourite() {
		Activity detail = open("zhangsan@example.com", "123456", 0, 1);
		assertEquals("收藏", text(detail, R.id.favInfo));
		click(detail, R.id.favInfo);
		waitForToast("收藏成功");
		assertEquals("取消收藏", text(detail, R.id.favInfo));
		assertEquals("1", text(detail, R.id.loveCount));
		assertTrue(favourite());
		click(detail, R.id.favInfo);
		waitForToast("已取消收藏");
		assertFalse(favourite());
	}

	@Test
	public void ownerChangesStateAndDeletesOthersCannot() {
		Activity detail = open("zhangsan@example.com", "123456", 0, 1);
		assertEquals("设为已解决", text(detail, R.id.stateInfo));
		click(detail, R.id.stateInfo);
		waitFor(() -> "已解决".equals(text(detail, R.id.marked)));
		assertEquals("设为未解决", text(detail, R.id.stateInfo));
		click(detail, R.id.stateInfo);
		waitFor(() -> "未解决".equals(text(detail, R.id.marked)));
		click(detail, R.id.delInfo);
		// Confirms the delete in the alert; the detail then finishes and the reply for id 17 comes
		// back empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		assertTrue(detail.isFinishing());
		assertTrue(((List<?>) reply(565, map("id", "17"), null).obj).isEmpty());
		// Clears the finished detail before tapping row 4, another user's post, from the feed.
		destroyFinished();
		clickRow(feed(), 4);
		Activity other = next(base);
		waitFor(() -> shows(other, "求推荐钢琴老师"));
		// Neither owner button is shown on another user's post.
		assertFalse(other.findViewById(R.id.stateInfo).isShown());
		assertFalse(other.findViewById(R.id.delInfo).isShown());
	}
}
