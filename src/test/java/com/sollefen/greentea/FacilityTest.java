/*
 * Checks the 社区配套 screen's six tiles and the supporting-services requests. page logs in and opens
 * menu row 5 only on its first call in a test, then taps a tile and checks the started screen's
 * transition, title and page count. shown finds the pager child whose page marker matches the
 * current item, and picture reads that page's background bitmap. The tile tests finish and destroy
 * each page before opening the next tile from the same ActivityBase. The services test queues
 * tasks 227 and 228 straight to MainService through reply.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollefen.custome.TravelPageControlView;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.model.SupportService;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Left menu row 5, 社区配套: six tiles, each a pager of pictures; and the supporting services (227/228). */
public class FacilityTest extends AppTest {
	/**
	 * TILES, NAMES and COUNTS are parallel by tile index; the counts add up to 23, the number of
	 * pictures the first test collects.
	 */
	private static final int[] TILES = { R.id.tiao1, R.id.tiao2, R.id.tiao3, R.id.tiao4, R.id.tiao5, R.id.tiao6 };
	private static final String[] NAMES = { "社区博物馆", "美丽洲堂", "亲子庄园", "玉鸟流苏", "社区客厅", "大雄宝殿" };
	private static final int[] COUNTS = { 3, 3, 6, 5, 3, 3 };
	/**
	 * Indexed by page position k, so page 0's title starts with "(一)".
	 */
	private static final String NUMERALS = "一二三四五六";
	/**
	 * JUnit makes a new instance for each test, so this starts null and page logs in once per
	 * test.
	 */
	private Activity base;

	/** Opens tile t from the facilities screen as a finger does. */
	private Activity page(int t) {
		if (base == null) {
			base = login("zhangsan@example.com", "123456");
			menuRow(5);
		}
		click(ActivityBase.leftMenuFragment.currentFragment.getView(), TILES[t]);
		Activity page = next(base);
		// The facilities screen records push_up_in as its pending enter animation when it opens a
		// tile.
		assertEquals(R.anim.push_up_in, shadowOf(base).getPendingTransitionEnterAnimationResourceId());
		assertEquals(NAMES[t], ((TextView) page.findViewById(R.id.navtitle)).getText().toString());
		assertEquals(COUNTS[t], pager(page).getAdapter().getCount());
		return page;
	}

	private static ViewPager pager(Activity page) {
		return (ViewPager) page.findViewById(R.id.viewpagerLayout);
	}

	/** The page the pager shows: each page's marker is fixed at its own index. */
	private static View shown(ViewPager pager) {
		// A ViewPager keeps neighbouring pages as children too, so child order does not tell which
		// page is current; each page's marker index is compared instead.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (((TravelPageControlView) v.findViewById(R.id.travelPageControlView)).getCurrent() == pager.getCurrentItem())
				return v;
		}
		throw new AssertionError("page " + pager.getCurrentItem() + " not shown");
	}

	private static Bitmap picture(View item) {
		return ((BitmapDrawable) item.findViewById(R.id.travel_image).getBackground()).getBitmap();
	}

	@Test
	public void eachTileOpensItsPagerOfPictures() {
		List<Bitmap> pictures = new ArrayList<>();
		for (int t = 0; t < TILES.length; t++) {
			Activity page = page(t);
			ViewPager pager = pager(page);
			assertEquals(0, pager.getCurrentItem());
			for (int k = 0; k < COUNTS[t]; k++) {
				// Jumps without smooth scrolling; waitFor with a condition that always holds idles
				// the main looper once so the page is laid out.
				pager.setCurrentItem(k, false);
				waitFor(() -> true);
				View item = shown(pager);
				assertEquals(COUNTS[t], ((TravelPageControlView) item.findViewById(R.id.travelPageControlView)).getSize());
				assertTrue(((TextView) item.findViewById(R.id.title)).getText().toString().startsWith("(" + NUMERALS.charAt(k) + ")"));
				assertTrue(((TextView) item.findViewById(R.id.content)).getText().length() > 10);
				// Each picture is compared with every one seen before, across all tiles, so the 23
				// pictures must all differ.
				for (Bitmap other : pictures)
					assertFalse(NAMES[t] + " page " + k + " has its own picture", other.sameAs(picture(item)));
				pictures.add(picture(item));
			}
			// Finishing and destroying the page leaves ActivityBase in front for the next tile.
			page.finish();
			destroyFinished();
		}
		assertEquals(23, pictures.size());
	}

	@Test
	public void menuJumpsPictureShowsLargeBackCloses() {
		for (int t = 0; t < TILES.length; t++) {
			Activity page = page(t);
			click(page, R.id.head);
			// Tapping the header shows a popup menu with one row per page.
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView menu = (ListView) popup.getContentView();
			int last = COUNTS[t] - 1;
			assertEquals(COUNTS[t], menu.getCount());
			// Tapping the last menu row should move the pager to that page and close the popup.
			menu.performItemClick(null, last, last);
			waitFor(() -> true);
			assertFalse(popup.isShowing());
			assertEquals(last, pager(page).getCurrentItem());
			View item = shown(pager(page));
			item.findViewById(R.id.travel_image).performClick();
			// The large picture is the first child of the latest dialog's content view.
			ImageView big = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
			assertTrue(((BitmapDrawable) big.getDrawable()).getBitmap().sameAs(picture(item)));
			big.performClick();
			click(page, R.id.pei_back);
			assertTrue(page.isFinishing());
			// Going back sets push_up_in1 and push_up_out1 as the page's pending transition.
			assertEquals(R.anim.push_up_in1, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
			assertEquals(R.anim.push_up_out1, shadowOf(page).getPendingTransitionExitAnimationResourceId());
			destroyFinished();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void supportingServicesArePaged() {
		// Task 227 returns page 1 at two per page; task 228 asks for page 2, which holds only the
		// third service, id 3.
		Message m = reply(227, map("neighborhood_id", "1", "page", "1", "per_page", "2"), null);
		List<SupportService> first = (List<SupportService>) m.obj;
		assertEquals(2, first.size());
		assertEquals("会所", first.get(0).getName());
		assertEquals("0571-80001001", first.get(0).getPhone_number());
		assertEquals("08:00-22:00", first.get(0).getOpen_time());
		assertEquals("业主客厅", first.get(1).getName());
		m = reply(228, map("neighborhood_id", "1", "page", "2", "per_page", "2"), null);
		List<SupportService> more = (List<SupportService>) m.obj;
		assertEquals(1, more.size());
		assertEquals(3, more.get(0).getId());
		assertEquals("会所二楼", more.get(0).getAddress());
		assertTrue(more.get(0).getPicture_url().endsWith("/uploads/service.png"));
	}
}
