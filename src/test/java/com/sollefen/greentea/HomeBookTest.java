/*
 * Drives the 青禾家书 magazine screen from the left menu. Each test calls open first, which logs in,
 * opens the screen and waits for the first page of five magazines. serials and row then read the
 * PullToRefreshListView's adapter and drawn rows, so the checks see magazines by serial number and
 * by the text each card shows.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollefen.greentea.activity.ActivityHomeBookDetail;
import com.sollefen.greentea.activity.JiaDialogFragment;
import com.sollefen.greentea.model.homebook.HomeBook;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Left menu row 6, 青禾家书: magazines with article previews, an article, the information dialog. */
public class HomeBookTest extends AppTest {
	/**
	 * Set by open; list, serials and row all read it, so none of them works before open has run.
	 */
	private Activity base;

	@Test
	public void magazinesListWithPreviewsAndPullForMore() {
		open();
		// Newest first: the first page holds serials 7 down to 3.
		assertEquals(Arrays.asList(7, 6, 5, 4, 3), serials());
		// row(4) is the fifth magazine, serial 3 (第3辑), whose card also lists its article
		// previews.
		View row = row(4);
		assertTrue(texts(row).contains("青禾家书·秋\n第3辑\n2014-09-01\n秋游记\n物业年度报告"));
		// Pulling up at the list's end loads the next page, and serials 2 and 1 are appended after
		// the first five.
		pullUp(base.findViewById(R.id.pull_refresh_list), list());
		waitFor(() -> serials().size() == 7);
		assertEquals(Arrays.asList(7, 6, 5, 4, 3, 2, 1), serials());
		assertTrue(texts(row(6)).contains("春天的花园\n邻里故事"));
	}

	@Test
	public void previewTapOpensTheArticle() {
		open();
		// Taps the first preview in the nested list inside the third magazine's card, not the
		// magazine row itself.
		clickRow(row(2).findViewById(R.id.listView), 0);
		Activity detail = next(base);
		assertTrue(detail instanceof ActivityHomeBookDetail);
		TextView title = (TextView) detail.findViewById(R.id.article_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("新春联欢会", title.getText().toString());
		assertEquals("业主自编自演，热闹非凡。", ((TextView) detail.findViewById(R.id.article_content)).getText().toString());
		ImageView picture = (ImageView) ((LinearLayout) detail.findViewById(R.id.article_pictures)).getChildAt(0);
		waitFor(() -> picture.getDrawable() != null);
	}

	@Test
	public void jiashuOpensTheDialog() {
		open();
		click(base, R.id.jiashu);
		JiaDialogFragment dialog = (JiaDialogFragment) ((FragmentActivity) base).getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog.getDialog().isShowing());
		assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("青禾家书"));
		click(dialog.getDialog().getWindow().getDecorView(), R.id.close);
		// Closing must remove the tagged fragment, not just hide its dialog, for this null check
		// to pass.
		assertNull(((FragmentActivity) base).getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	private void open() {
		base = login("zhangsan@example.com", "123456");
		menuRow(6);
		waitFor(() -> serials().size() == 5);
	}

	private ListView list() {
		return ((PullToRefreshListView) base.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private List<Integer> serials() {
		List<Integer> l = new ArrayList<>();
		// Only HomeBook items are counted, so any other item the adapter returns adds no serial.
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			if (list().getAdapter().getItem(i) instanceof HomeBook)
				l.add(((HomeBook) list().getAdapter().getItem(i)).getSerial_number());
		return l;
	}

	private View row(int i) {
		// Offsets by the header count so that row(0) is the first magazine rather than a list
		// header.
		return row(list(), list().getHeaderViewsCount() + i);
	}
}
