/*
 * Shows a pull-to-refresh list of home books, where each row holds a nested list of article
 * previews that open a detail screen when tapped. Loading is asynchronous: init and the pull-up
 * handler queue Task objects on MainService.taskList, and the results come back through
 * refresh(Message). refresh either replaces or appends to the adapter's data, then ends the
 * refresh animation. The first page is requested by page number and later pages by the created_at
 * of the last loaded book, so bookList must track the adapter's full list.
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.ListViewUtils;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.homebook.ArticlePreview;
import com.sollefen.greentea.model.homebook.HomeBook;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentHomeBook extends MyFragmentSliding implements
		ActivityFrame {
	/**
	 * Holds the views of one outer row, including the nested ListView and the adapter that stays
	 * bound to it while the row view is recycled.
	 */
	class ViewHolderHomeBook {
		TextView title;
		TextView num;
		TextView time;
		ImageView img;
		ListView listView;

		MyAdapter<ArticlePreview> innerAdapter;
	}

	class ViewHolderInnerItem {
		TextView title;
		ImageView img;
	}

	/**
	 * Created in onCreate together with root; init and refresh switch its mode and scrolling lock
	 * around each load.
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Inflated once in onCreate and returned again from every onCreateView call, so it keeps its
	 * state when the fragment's view is rebuilt.
	 */
	private View root;

	MyAdapter<HomeBook> bookListAdapter;
	ListView bookListView;
	TextView noData;

	/**
	 * The pagination cursor reads this list, so after an append refresh points it at the adapter's
	 * whole list rather than at the last page alone.
	 */
	List<HomeBook> bookList = new ArrayList<HomeBook>();

	/**
	 * Height of the empty-list header when it is visible, scaled by font density; for example, a
	 * scaledDensity of 2 gives 60 pixels.
	 */
	private int noDataHeight = (int) (30 * BMapApiDemoApp.displayMetrics.scaledDensity);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// root may still be attached to the container from an earlier onCreateView, and a view
		// cannot be added to a second parent.
		if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		root.findViewById(R.id.jiashu).setVisibility(View.VISIBLE);
		root.findViewById(R.id.menu).setOnClickListener(this);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflated with a null parent because onCreateView attaches it later.
		root = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home_book, null);
		((TextView) root.findViewById(R.id.navtitle)).setText("家书");
		root.findViewById(R.id.jiashu).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog();

					}
				});

		mPullRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.pull_refresh_list);
		// Until the first load finishes, only pulling from the end is allowed; init switches to
		// PULL_FROM_START and refresh switches to BOTH.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setFilterTouchEvents(true);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		bookListView = mPullRefreshListView.getRefreshableView();

		noData = new TextView(getActivity());
		noData.setText("暂无家书");
		noData.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		noData.setTextColor(Color.BLACK);
		noData.setTextSize(14f);
		noData.setVisibility(View.GONE);
		// Zero height and GONE keep the header invisible; refresh sets a real height only when no
		// books are loaded.
		noData.setHeight(0);
		bookListView.addHeaderView(noData);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Do work to refresh the list here.
						mPullRefreshListView
								.setLastUpdatedLabel(DateUtils
										.formatDateTime(getActivity()
												.getApplicationContext(),
												System.currentTimeMillis(),
												DateUtils.FORMAT_SHOW_TIME
														| DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL));
						init();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// With nothing loaded there is no created_at to page from, so the spinner
						// is stopped at once.
						if (bookList.size() > 0) {
							// Load the page after the oldest loaded entry.
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("neighborhood_id", "1");
							// Paging is keyed by time: the created_at of the last loaded book is
							// the cursor, and the reply (task 654) is appended in refresh.
							params.put("time", bookList.get(bookList.size()-1).getCreated_at());
							params.put("top", "5");
							Task task = new Task(FragmentHomeBook.this
									.toString(), Task.GET_HOME_BOOK_MORE,
									params, null);
							MainService.taskList.add(task);

						} else {
							// Without this call the pull indicator would stay in its refreshing
							// state.
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});

		bookListAdapter = new MyAdapter<HomeBook>(bookList, getActivity(),
				new MyAdapter.OnGetItemViewListener<HomeBook>() {

					@Override
					public View getView(List<HomeBook> list, Context context,
							int position, View convertView, ViewGroup parent,
							boolean isBusy) {
						ViewHolderHomeBook viewHolder = new ViewHolderHomeBook();
						final HomeBook item = list.get(position);
						// Each new row view gets its own click listener and inner adapter;
						// recycled rows reuse them through the tag.
						if (convertView == null) {
							convertView = LayoutInflater.from(context)
									.inflate(R.layout.item_index_home_book, null);
							viewHolder.title = (TextView) convertView
									.findViewById(R.id.title);
							viewHolder.num = (TextView) convertView
									.findViewById(R.id.num);
							viewHolder.time = (TextView) convertView
									.findViewById(R.id.time);
							viewHolder.img = (ImageView) convertView
									.findViewById(R.id.img);
							viewHolder.listView = (ListView) convertView
							.findViewById(R.id.listView);
							viewHolder.listView.setOnItemClickListener(new OnItemClickListener(){

								@Override
								public void onItemClick(AdapterView<?> a,
										View view, int position, long id) {
									// The preview is read from the adapter the click came from, so
									// after setList it reflects whichever book the row now shows.
									ArticlePreview data = (((MyAdapter<ArticlePreview>)a.getAdapter()).getList().get(position));
									Intent intent = new Intent(FragmentHomeBook.this.getActivity(),ActivityHomeBookDetail.class);
									intent.putExtra("article_id", data.getArticle_id());
									intent.putExtra("magazine_id", data.getArticle_magazine_id());
									FragmentHomeBook.this.startActivity(intent);
							
								}
								
							});

							viewHolder.innerAdapter = new MyAdapter<ArticlePreview>(
									item.getArticle_preview(),
									FragmentHomeBook.this.getActivity(),
									new MyAdapter.OnGetItemViewListener<ArticlePreview>() {

										@Override
										public View getView(
												List<ArticlePreview> list,
												Context ctx, int position,
												View convertView,
												ViewGroup parent,
												boolean isBusy) {

											ArticlePreview item = list
													.get(position);
											ViewHolderHomeBook innerViewHolder = new ViewHolderHomeBook();
											if (convertView == null) {
												convertView = LayoutInflater
														.from(ctx)
														.inflate(
																R.layout.item_index_home_book_inner,
																null);
												innerViewHolder.title = (TextView) convertView
														.findViewById(R.id.title);
												innerViewHolder.img = (ImageView) convertView
														.findViewById(R.id.img);
												convertView.setTag(innerViewHolder);
											} else {
												// The inner rows use ViewHolderHomeBook and fill
												// only its title and img.
												innerViewHolder = (ViewHolderHomeBook) convertView
														.getTag();
											}
											innerViewHolder.title.setText(item
													.getArticle_title());
											// Inner images go through the outer adapter's
											// imageLoader, so the single clearOnExit in onDestroy
											// covers them too.
											bookListAdapter.imageLoader
													.loadImage(
															item.getArticle_attachment(),
															innerViewHolder.img,
															null,
															isBusy, false);
											return convertView;
										}
									});

							convertView.setTag(viewHolder);
						} else {
							viewHolder = (ViewHolderHomeBook) convertView
									.getTag();
						}
						viewHolder.title.setText(item.getTitle());
						viewHolder.num.setText(("第" + item.getSerial_number() + "辑"));
						viewHolder.time.setText(item.getCreated_at());
						
						// The inner adapter was created with the first book that used this row
						// view, so it must be pointed at the current book's previews on every
						// bind.
						viewHolder.innerAdapter.setList(item.getArticle_preview());
						viewHolder.listView.setAdapter(viewHolder.innerAdapter);
						// Sizes the nested list to fit every preview at 61 scaled units per row,
						// so the rows are not clipped inside the outer row; for example, 3
						// previews at scaledDensity 2 give 366 pixels.
						int height = (int) (viewHolder.innerAdapter.getList().size()*61*BMapApiDemoApp.displayMetrics.scaledDensity);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								height);
						viewHolder.listView.setLayoutParams(params);

						bookListAdapter.imageLoader.loadImage(
								item.getFront_cover_url(), viewHolder.img,
								null, isBusy, false);

						return convertView;
					}
				});
		// The shared scroll listener is what sets the isBusy flag that getView passes to the image
		// loader.
		ListViewUtils.setScrollListener(bookListView, bookListAdapter);
		bookListView.setAdapter(bookListAdapter);

		// Starts the first load as soon as the views exist.
		init();
		super.onCreate(savedInstanceState);
	}

	private void showDialog() {

		// A dialog already registered under the "dialog" tag is shown again instead of a second
		// one being created.
		JiaDialogFragment temp = (JiaDialogFragment) getFragmentManager()
				.findFragmentByTag("dialog");
		if (temp == null) {

			JiaDialogFragment newFragment = JiaDialogFragment.newInstance(
					R.layout.dialog_jia_shu, toString());
			// Create and show the dialog.
			newFragment.show(getFragmentManager(), "dialog");
		} else {
			temp.show(getFragmentManager(), "dialog");
		}

	}

	@Override
	public void init(Object... obj) {
		// Scrolling stays locked until refresh unlocks it when the reply arrives.
		mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		// Shows the header spinner programmatically, because this load is not triggered by the
		// user pulling.
		mPullRefreshListView.setRefreshing();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("neighborhood_id", "1");
		// Always requests the first page, so a pull-down discards the loaded pages.
		params.put("page", "1");
		params.put("per_page", "5");
		Task task = new Task(FragmentHomeBook.this.toString(), Task.GET_HOME_BOOK_REFRESH, params,
				null);
		// Only queues the request; the result is delivered later to refresh with what set to
		// GET_HOME_BOOK_REFRESH.
		MainService.taskList.add(task);

	}

	@Override
	public void refresh(Message msg, Object... obj) {
		// msg.what carries the Task type that was queued, and msg.obj carries the list of books
		// that came back.
		switch (msg.what) {
		case Task.GET_HOME_BOOK_MORE:
			// msg.obj holds only the newly fetched page, which addMoreData appends to the adapter.
			bookList = (ArrayList) msg.obj;
			bookListAdapter.addMoreData(bookList);
			// Pointing bookList back at the adapter's list makes the next pull-up use the oldest
			// book loaded so far, not just the last book of this page.
			bookList = bookListAdapter.getList();

			// The size is checked after the merge, so a short or empty page never hides books that
			// are already loaded.
			if (bookList.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				noData.setHeight(noDataHeight);
			} else {
				noData.setVisibility(View.GONE);
				noData.setHeight(0);
			}
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			// Once the first reply arrives, both pull directions are enabled.
			mPullRefreshListView.setMode(Mode.BOTH);
			mPullRefreshListView.onRefreshComplete();
			break;
		case Task.GET_HOME_BOOK_REFRESH:
			// A pull-down reply replaces everything, and the later size check and cursor use this
			// new list.
			bookList = (ArrayList) msg.obj;
			bookListAdapter.refreshData(bookList);
			if (bookList.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				noData.setHeight(noDataHeight);
			} else {
				noData.setVisibility(View.GONE);
				noData.setHeight(0);
			}
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			mPullRefreshListView.setMode(Mode.BOTH);
			mPullRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Releases the image loader shared by the outer and inner lists before the fragment goes
		// away.
		bookListAdapter.imageLoader.clearOnExit();
		super.onDestroy();
	}

}
