/*
 * Shows a pull-to-refresh list of complaint feedback entries and opens an entry's detail screen or
 * its poster's profile dialog on tap. Data is requested by adding Task objects to
 * MainService.taskList, and results come back through refresh(Message), chosen by msg.what. init
 * queues a first page of five, a pull-up queues the next five using the last loaded item's
 * created_at as the cursor, and tapping an avatar queues a user lookup whose reply opens a
 * head-image dialog. The view tree is inflated once in onCreate and handed back by every
 * onCreateView.
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.ListViewUtils;
import com.sollefen.common.ShowBigBitmap;
import com.sollefen.common.StringUtils;
import com.sollefen.common.UiUtils;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.custome.PullToRefreshView;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentComplaint extends MyFragmentSliding implements ActivityFrame,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private View root;
    /**
     * Holds the list most recently given to the adapter; the pull-up handlers read its last
     * element as the paging cursor and its size to decide whether paging is possible.
     */
    List<NewestInfo> complaintList = new ArrayList<NewestInfo>();
    MyAdapter<NewestInfo> complaintListAdapter;
    private PullToRefreshListView mPullRefreshListView;
    ListView complaintListView;
    /**
     * Derived at construction from scaled density, so BMapApiDemoApp.displayMetrics must already
     * be set when the fragment is created; for example a scaledDensity of 2.0 gives 60 pixels.
     */
    private int noDataHeight = (int) (30 * BMapApiDemoApp.displayMetrics.scaledDensity);
    TextView noData;

    @Override
    public void init(Object... info) {
        // During the first load, scrolling is locked and only pull-from-start is allowed; refresh
        // restores scrolling and switches to BOTH once any list result arrives.
        mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setRefreshing();
        Map<String, Object> getParam = new HashMap<String, Object>();
        getParam.put("neighborhood_id", "1");
        getParam.put("info_type_id", "6");
        getParam.put("user_id", MainService.usersInfo.getId());
        getParam.put("top", "5");
        // Every request in this class passes the fragment's toString() as the task's first
        // argument; the result is delivered later to refresh with msg.what equal to the task type.
        Task task = new Task(this.toString(), Task.INFO_REFRESH, getParam, null);
        MainService.taskList.add(task);

    }

    /**
     * Queues a lookup of the post author's user record, authenticated with the logged-in user's
     * token; the reply is handled by the GET_ONE_USER_INFO case of refresh.
     */
    public void initHeadImage(NewestInfo info) {
        Map<String, Object> getParam = new HashMap<String, Object>();
        getParam.put("token", MainService.usersInfo.getToken());
        getParam.put("user_id", info.getUser().getId());
        Task task = new Task(this.toString(), Task.GET_ONE_USER_INFO, getParam, null);
        MainService.taskList.add(task);
    }

    private void showDialog(UsersInfo userinfo) {
        // Show the head image dialog, reusing an existing one if present
        HeadImageDialogFragment temp = (HeadImageDialogFragment) getFragmentManager().findFragmentByTag("dialog");
        // Looks up an existing dialog by the "dialog" tag and shows that one again, so repeated
        // avatar taps do not stack a second HeadImageDialogFragment.
        if (temp == null) {
            HeadImageDialogFragment newFragment = HeadImageDialogFragment.newInstance(R.layout.dialog_head_image,
                    this.toString(), userinfo);
            newFragment.show(getFragmentManager(), "dialog");
        } else {
            temp.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void refresh(Message msg, Object... info) {
        // 通过what来判断消息的类型
        switch (msg.what) {
            case Task.INFO_REFRESH:
                // A refresh replaces the whole list, so the adapter is given exactly the new page.
                complaintList = (ArrayList<NewestInfo>) msg.obj;
                complaintListAdapter.refreshData(complaintList);

                // The noData header stays in the ListView permanently; it is hidden by setting
                // GONE and a zero height, and made to take noDataHeight pixels only when there is
                // nothing to show.
                if (complaintList.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                    noData.setHeight(noDataHeight);
                } else {
                    noData.setVisibility(View.GONE);
                    noData.setHeight(0);
                }
                // Re-enables scrolling and both pull directions so the user can now pull up to
                // load more; onRefreshComplete stops the spinner started by setRefreshing.
                mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                mPullRefreshListView.onRefreshComplete();
                break;
            case Task.INFO_MORE:
                complaintList = (ArrayList<NewestInfo>) msg.obj;
                // After the new page is handed to the adapter, complaintList is reassigned to the
                // adapter's own list, so the emptiness check and the next pull-up cursor use
                // everything the adapter holds rather than only the page just received.
                complaintListAdapter.addMoreData(complaintList);
                complaintList = complaintListAdapter.getList();
                if (complaintList.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                    noData.setHeight(noDataHeight);
                } else {
                    noData.setVisibility(View.GONE);
                    noData.setHeight(0);
                }
                mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                mPullRefreshListView.onRefreshComplete();
                break;
            case Task.GET_ONE_USER_INFO:
                List<UsersInfo> result = (ArrayList<UsersInfo>) msg.obj;
                // A null result shows nothing; a non-null result must contain at least one user
                // because element 0 is read.
                if (result != null) {
                    UsersInfo userinfo = result.get(0);
                    showDialog(userinfo);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is created once in onCreate and may still be attached to a parent from an earlier
        // view creation; it is detached first because Android refuses to add a view that already
        // has a parent.
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }

        // The fragment itself is the click listener for the menu and add buttons; the add button
        // is hidden in the layout until made visible here.
        root.findViewById(R.id.menu).setOnClickListener(this);
        root.findViewById(R.id.add).setVisibility(View.VISIBLE);
        root.findViewById(R.id.add).setOnClickListener(this);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Building the whole view in onCreate means onCreateView, which runs later in the
        // lifecycle, always finds root non-null.
        root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_complaint, null);

        ((TextView) root.findViewById(R.id.navtitle)).setText("意见反馈");

        mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setFilterTouchEvents(true);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);

        complaintListView = mPullRefreshListView.getRefreshableView();
        // The "no data" label is added as a list header, so it occupies row 0 and shifts item
        // positions; onItemClick therefore works from the row id instead of the position.
        noData = new TextView(getActivity());
        noData.setText("暂无动态");
        noData.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        noData.setTextColor(Color.BLACK);
        noData.setTextSize(14);
        noData.setVisibility(View.GONE);
        noData.setHeight(0);
        complaintListView.addHeaderView(noData);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull-down header with the current date and time, then reloads the
                // first page through init.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                mPullRefreshListView.setLastUpdatedLabel(label);
                init();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With items loaded, requests five more older than the last one's created_at; with
                // none, there is no cursor, so the refresh is just closed to stop the spinner.
                if (complaintList.size() > 0) {
                    Map<String, Object> getParam = new HashMap<String, Object>();
                    getParam.put("neighborhood_id", "1");
                    getParam.put("time", complaintList.get(complaintList.size() - 1).getCreated_at());
                    getParam.put("top", "5");
                    getParam.put("user_id", MainService.usersInfo.getId());
                    getParam.put("info_type_id", "6");
                    Task task = new Task(FragmentComplaint.this.toString(), Task.INFO_MORE, getParam, null);
                    MainService.taskList.add(task);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                }
            }

        });
        // Usable image width is the screen width minus 17 scaled pixels on each side; for example
        // 1080 pixels at density 3.0 gives 1080 - 102 = 978.
        final int width = (int) (BMapApiDemoApp.displayMetrics.widthPixels - (17 + 17) * BMapApiDemoApp.displayMetrics.scaledDensity);
        // Both status colors are read once and captured by the row builder below rather than
        // looked up per row.
        final int okColor = getResources().getColor(R.color.solved);
        final int notOkColor = getResources().getColor(R.color.unsolved);
        // 动态列表适配器设置 item_index_body_complaint
        complaintListAdapter = new MyAdapter<NewestInfo>(complaintList, getActivity(),
                new MyAdapter.OnGetItemViewListener<NewestInfo>() {
                    ViewHolderComplaint viewHolderComplaint;

                    @Override
                    public View getView(final List<NewestInfo> list, Context context, final int position,
                            View convertView, ViewGroup parent, boolean isBusy) {
                        // A fresh holder is made on every call but only kept when a new row is
                        // inflated; a recycled row replaces it with the holder stored in its tag.
                        viewHolderComplaint = new ViewHolderComplaint();
                        final NewestInfo newestInfo = list.get(position);

                        if (convertView == null) {
                            convertView = LayoutInflater.from(context)
                                    .inflate(R.layout.item_index_body_complaint, null);
                            viewHolderComplaint.title = (TextView) convertView.findViewById(R.id.title);
                            viewHolderComplaint.name = (TextView) convertView.findViewById(R.id.name);
                            viewHolderComplaint.time = (TextView) convertView.findViewById(R.id.time);
                            viewHolderComplaint.loveCount = (TextView) convertView.findViewById(R.id.loveCount);
                            viewHolderComplaint.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
                            viewHolderComplaint.complaintImage = (ImageView) convertView
                                    .findViewById(R.id.complaintImage);
                            viewHolderComplaint.marked = (TextView) convertView.findViewById(R.id.marked);
                            viewHolderComplaint.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                            viewHolderComplaint.tag = (TextView) convertView.findViewById(R.id.tag);

                            convertView.setTag(viewHolderComplaint);

                        } else
                            viewHolderComplaint = (ViewHolderComplaint) convertView.getTag();

                        viewHolderComplaint.title.setText(newestInfo.getTitle());
                        viewHolderComplaint.name.setText(newestInfo.getUser().getName());
                        viewHolderComplaint.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
                        viewHolderComplaint.loveCount.setText(newestInfo.getFavorite_count() + "");
                        viewHolderComplaint.commentCount.setText(newestInfo.getComment_count() + "");
                        // Avatar choice: user id 0 gets the built-in manager picture, the default
                        // avatar URL gets a male picture for gender id 1 and a female one
                        // otherwise, and any other URL is loaded by the adapter's image loader;
                        // built-in pictures get rounded corners of radius 55.
                        if (newestInfo.getUser().getId() == 0) {
                            Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.manger);
                            Bitmap output = UiUtils.getRoundedCornerBitmap(photo, 55.0F);

                            viewHolderComplaint.headImage.setImageBitmap(output);
                        } else if (newestInfo.getUser().getAvatar_url().equals("/assets/avatar_default.jpg")) {
                            Bitmap photo;
                            if (newestInfo.getUser().getGender().getId() == 1)
                                photo = BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
                            else
                                photo = BitmapFactory.decodeResource(getResources(), R.drawable.user_female);

                            Bitmap output = UiUtils.getRoundedCornerBitmap(photo, 55.0F);

                            viewHolderComplaint.headImage.setImageBitmap(output);
                        } else {
                            complaintListAdapter.imageLoader.loadImage(newestInfo.getUser().getAvatar_url(),
                                    viewHolderComplaint.headImage, null, isBusy, true);
                        }

                        // Avatar taps are ignored for user id 0 or when no user is logged in;
                        // otherwise they queue the profile lookup.
                        viewHolderComplaint.headImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                if (newestInfo.getUser().getId() == 0 || MainService.usersInfo == null)
                                    return;
                                initHeadImage(newestInfo);
                            }
                        });
                        // The status badge is colored as solved only when the status id equals
                        // MainService.INFO_STATE_COMPLAINT_SOLVED, and always shows the status
                        // name.
                        if (newestInfo.getComplaint_info().getComplaint_info_status().getId() == MainService.INFO_STATE_COMPLAINT_SOLVED) {
                            viewHolderComplaint.marked.setBackgroundColor(okColor);
                        } else {
                            viewHolderComplaint.marked.setBackgroundColor(notOkColor);
                        }
                        viewHolderComplaint.marked.setText(newestInfo.getComplaint_info().getComplaint_info_status()
                                .getName());

                        // Without a picture URL (null or empty) the image's container is hidden;
                        // because rows are recycled, the other branch must set it visible again
                        // explicitly.
                        if (newestInfo.getComplaint_info().getPicture_url() == null
                                || "".equals(newestInfo.getComplaint_info().getPicture_url())) {
                            ((View) viewHolderComplaint.complaintImage.getParent()).setVisibility(View.GONE);
                        } else {
                            // Image height follows the stored height-to-width ratio times the
                            // usable width, capped at 350; ratio 0.3 at width 978 gives 293, while
                            // ratio 0.75 gives 733 and is capped to 350.
                            int complaintImageHeight = (int) (newestInfo.getComplaint_info().getRate_height_width() * width);
                            ViewGroup.LayoutParams lp = viewHolderComplaint.complaintImage.getLayoutParams();
                            if (complaintImageHeight > 350)
                                complaintImageHeight = 350;
                            lp.height = complaintImageHeight;
                            complaintListAdapter.imageLoader.loadImage(newestInfo.getComplaint_info().getPicture_url(),
                                    viewHolderComplaint.complaintImage, null, isBusy, false);
                            // Tapping the picture opens it full size from its URL.
                            viewHolderComplaint.complaintImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShowBigBitmap.showImgUrl(getActivity(), newestInfo.getComplaint_info()
                                            .getPicture_url());
                                }
                            });
                            ((View) viewHolderComplaint.complaintImage.getParent()).setVisibility(View.VISIBLE);
                        }
                        // The tag label shows the complaint type's name.
                        viewHolderComplaint.tag.setText(newestInfo.getComplaint_info().getComplaint_info_type()
                                .getName());

                        return convertView;
                    }
                });
        ListViewUtils.setScrollListener(complaintListView, complaintListAdapter);
        complaintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows such as noData report id -1 and are ignored; other ids are used
                // directly as indexes into the adapter's list to find the info id for the detail
                // screen.
                if (id == -1)
                    return;
                Bundle bundle = new Bundle();
                bundle.putInt("info_id", complaintListAdapter.getList().get((int) id).getId());
                Intent intent = new Intent(getActivity(), ActivityInfoDetail.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }

        });

        // The adapter is set only after the header view was added, an order older ListView
        // versions require.
        complaintListView.setAdapter(complaintListAdapter);
        // The superclass onCreate runs last, after the view tree and adapter are ready.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Same cursor-based request as the pull-up handler, for the PullToRefreshView footer
        // listener, but sent without a user_id entry.
        if (complaintList.size() > 0) {
            Map<String, Object> getParam = new HashMap<String, Object>();
            getParam.put("neighborhood_id", "1");
            getParam.put("time", complaintList.get(complaintList.size() - 1).getCreated_at());
            getParam.put("top", "5");
            getParam.put("info_type_id", "6");
            Task task = new Task(this.toString(), Task.INFO_MORE, getParam, null);
            MainService.taskList.add(task);
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads the first page.
        init();
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's image loader before the fragment is destroyed.
        complaintListAdapter.imageLoader.clearOnExit();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so each return to this fragment reloads the first page and
        // replaces any pages appended earlier.
        init();
        super.onResume();
    }
}
