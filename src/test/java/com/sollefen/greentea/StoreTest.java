package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollefen.greentea.activity.ActivityStoreDetails;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.model.StoreComment;
import com.sollefen.greentea.model.StorePriceItem;
import com.sollefen.greentea.model.arroundSeller.Store;
import com.sollefen.greentea.model.storeDetail.DiscountInfos;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends AppTest {
	private Activity visitor() {
		Activity intro = launch();
		click(intro, R.id.intro_visitor);
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		return next(intro);
	}

	/** The stores screen (left menu row 3), with the device at a fix near the stores. */
	private View stores() {
		app.getSharedPreferences("baidu_location", 0).edit().putString("longitude", "120.1510")
				.putString("latitude", "30.2800").putString("address", "杭州市文三路").commit();
		menuRow(3);
		View root = ActivityBase.leftMenuFragment.currentFragment.getView();
		waitFor(() -> grid(root).getCount() > 0);
		return root;
	}

	private static Adapter grid(View root) {
		Adapter a = ((AbsListView) root.findViewById(R.id.indexGridView)).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Adapter rows(View root) {
		ListView lv = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** A finger drags the pull view down from the top, or up at the end of its list. */
	private void pull(View pullView, AbsListView list, boolean up) {
		for (int i = 0; i < 50 && list.canScrollList(up ? 1 : -1); i++)
			list.scrollListBy((up ? 1 : -1) * list.getHeight() / 2);
		long t = SystemClock.uptimeMillis();
		float x = pullView.getWidth() / 2f, y = up ? 300 : 20;
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 12; i++)
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + (up ? -30 : 30) * i, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + (up ? -360 : 360), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapStore(View root, int position) {
		AbsListView grid = (AbsListView) root.findViewById(R.id.indexGridView);
		grid.setSelection(position);
		waitFor(() -> grid.getChildAt(position - grid.getFirstVisiblePosition()) != null);
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pullGrid(View root, boolean up) {
		pull(root.findViewById(R.id.pull_refresh_list), (AbsListView) root.findViewById(R.id.indexGridView), up);
	}

	@Test
	public void storesAroundTheLocationPageAndFilterByType() {
		visitor();
		View root = stores();
		assertEquals(6, grid(root).getCount());
		waitForToast("您当前的位置在: \n杭州市文三路");
		assertTrue(texts(root), texts(root).contains("老张面馆\n餐饮\n文三路100号\n22米"));
		pullGrid(root, true);
		waitFor(() -> grid(root).getCount() == 8);
		pullGrid(root, true);
		waitFor(() -> root.findViewById(R.id.pull_refresh_list).getScrollY() == 0);
		assertEquals(8, grid(root).getCount());
		pullGrid(root, false);
		waitFor(() -> grid(root).getCount() == 6);

		click(root, R.id.tagWrapper);
		ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(7, types.getCount());
		clickRow(types, 1);
		assertEquals("餐饮", ((TextView) root.findViewById(R.id.tag)).getText().toString());
		waitFor(() -> grid(root).getCount() == 2);
		for (int i = 0; i < 2; i++)
			assertEquals("餐饮", ((Store) grid(root).getItem(i)).getMerchant_type().getName());
	}

	@Test
	public void discountsTabListsRunningDiscountsAndOpensTheStore() {
		Activity base = login("zhaoliu@example.com", "zhaoliu66");
		View root = stores();
		click(root, R.id.youhui);
		waitFor(() -> grid(root).getCount() > 0 && grid(root).getItem(0) instanceof DiscountInfos);
		assertEquals(9, grid(root).getCount());
		assertEquals("西瓜特价", ((DiscountInfos) grid(root).getItem(0)).getTitle());
		pullGrid(root, true);
		waitFor(() -> grid(root).getCount() == 11);
		assertEquals("开业酬宾", ((DiscountInfos) grid(root).getItem(10)).getTitle());
		tapStore(root, 0);
		Activity store = next(base);
		assertEquals(7, ((ActivityStoreDetails) store).getStore_id());
		waitFor(() -> "水果鲜生".equals(text(store.getWindow().getDecorView(), R.id.shopName)));
		// recreated as on rotation with the comment tab shown: only the new detail tab stays
		click(store, R.id.comment);
		Activity again = controller(store).recreate().get();
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void lateStoreTypesLeaveTheFeedFilterAlone() {
		visitor();
		synchronized (MainService.taskList) { // the replies come when the feed is back
			menuRow(3);
			menuRow(0);
		}
		waitFor(MainService.taskList::isEmpty);
		click(ActivityBase.leftMenuFragment.currentFragment.getView(), R.id.tagWrapper);
		assertEquals(6, ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).getCount());
	}

	@Test
	public void storeScreenShowsDetailSalesAndComments() {
		Activity base = visitor();
		View root = stores();
		ActivityStoreDetails store;
		synchronized (MainService.taskList) {
			tapStore(root, 0);
			store = (ActivityStoreDetails) next(base);
			click(store, R.id.saleInfo);
			assertNull(store.getStoreDetail());
		}
		View sales = store.getSupportFragmentManager().findFragmentByTag("saleInfo").getView();
		waitFor(() -> rows(sales).getCount() == 2);
		assertEquals("面馆五一特惠", ((DiscountInfos) rows(sales).getItem(0)).getTitle());
		assertEquals("老张面馆", text(store.getWindow().getDecorView(), R.id.shopName));

		click(store, R.id.storeDetail);
		View detail = store.getSupportFragmentManager().findFragmentByTag("storeDetail").getView();
		assertEquals("三十年老店|手工拉面，片儿川是招牌。|文三路100号|13800000001", text(detail, R.id.title) + "|"
				+ text(detail, R.id.content) + "|" + text(detail, R.id.address) + "|" + text(detail, R.id.phone));
		waitFor(() -> ((ImageView) detail.findViewById(R.id.name)).getDrawable() != null
				&& detail.findViewById(R.id.info).getBackground() instanceof BitmapDrawable);

		click(store, R.id.comment);
		View comments = store.getSupportFragmentManager().findFragmentByTag("comment").getView();
		waitFor(() -> rows(comments).getCount() == 10);
		assertEquals("五一特惠划算。", ((StoreComment) rows(comments).getItem(0)).getContent());
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list);
		pull(ptr, ptr.getRefreshableView(), true);
		waitFor(() -> rows(comments).getCount() == 11);
		assertEquals("面很筋道。", ((StoreComment) rows(comments).getItem(10)).getContent());
	}

	private View commentTab(String email, String password, int row) {
		Activity base = email == null ? visitor() : login(email, password);
		View root = stores();
		tapStore(root, row);
		ActivityStoreDetails store = (ActivityStoreDetails) next(base);
		click(store, R.id.comment);
		return store.getSupportFragmentManager().findFragmentByTag("comment").getView();
	}

	@Test
	public void userSendsStoreCommentAndEarnsPoints() {
		View comments = commentTab("lisi@example.com", "654321", 1);
		waitFor(() -> rows(comments).getCount() == 2 && MainService.taskList.isEmpty());
		click(comments, R.id.send);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(MainService.taskList.isEmpty());
		((EditText) comments.findViewById(R.id.comment)).setText("货很新鲜");
		click(comments, R.id.send);
		waitFor(() -> rows(comments).getCount() == 3);
		StoreComment sent = (StoreComment) rows(comments).getItem(0);
		assertEquals("货很新鲜", sent.getContent());
		assertEquals("李四", sent.getUser().getName());
		waitForToast("发表评论成功获得2");
		Message again = reply(113, map("neighborhood_id", "1", "store_id", "2", "top", "10"), null);
		assertEquals("货很新鲜", ((List<StoreComment>) again.obj).get(0).getContent());
	}

	@Test
	public void visitorIsAskedToLogInBeforeCommenting() {
		View comments = commentTab(null, null, 1);
		waitFor(() -> rows(comments).getCount() == 2 && MainService.taskList.isEmpty());
		((EditText) comments.findViewById(R.id.comment)).setText("货很新鲜");
		click(comments, R.id.send);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(MainService.taskList.isEmpty());
	}

	@Test
	public void bannedUserIsToldAndCannotComment() {
		View comments = commentTab("wangwu@example.com", "wangwu88", 1);
		waitFor(() -> comments.findViewById(R.id.bottom).getVisibility() == View.GONE);
		assertEquals("亲，您暂时不能发言，\n90分钟后再试试吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void priceListTaskAnswersTheStoresItems() {
		Message m = reply(118, map("store_id", "1"), null);
		List<StorePriceItem> items = (List<StorePriceItem>) m.obj;
		assertEquals(3, items.size());
		assertEquals("片儿川", items.get(0).getName());
		assertEquals(15.0, items.get(0).getPrice(), 0);
		assertEquals("碗", items.get(0).getUnit());
	}
}
