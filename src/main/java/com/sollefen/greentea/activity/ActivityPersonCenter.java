/*
 * Shows the signed-in user's profile screen. A header holds the name, avatar and a stretchable
 * background, and below it a single list switches between the user's own posts and their
 * favourites. Each tab's first page and each later page is requested by adding a Task to
 * MainService.taskList. refresh takes the replies by task type, stores them in publishList or
 * favList, and shows them only while that tab is still current. One shared adapter draws six kinds
 * of post, picking each row's layout from the post's info type id. Pulling down stretches the
 * header background, and on release a timer eases it back.
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.StringUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.common.UiUtils;
import com.sollefen.custome.MyActivity;
import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.PullToRefreshView;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityPersonCenter extends MyActivity implements ActivityFrame,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeadDraggingListener {

    /**
     * Tab labels inside the inflated list header. The highlight colour marks the current tab, and
     * a tap switches tabs through onClickPublish or onClickFav.
     */
    private TextView publish;
    private TextView fav;
    private PullToRefreshView pullToRefreshView;
    private ListView personCenterListView;
    /**
     * Posts for tab 0 (publishList) and tab 1 (favList). A first-page reply replaces the list, and
     * after a page is appended the field is pointed back at the adapter's combined list. The
     * adapter shows whichever list currentTab selects.
     */
    private List<NewestInfo> publishList = new ArrayList<NewestInfo>();
    private List<NewestInfo> favList = new ArrayList<NewestInfo>();
    private MulItemAdapter<NewestInfo> personCenterListAdapter;
    /**
     * 0 means the publish tab and 1 means the favourites tab. Only onClickPublish and onClickFav
     * set it. refresh, the item click and onFooterRefresh read it to decide which list a reply or
     * a tap belongs to.
     */
    private int currentTab = 0;

    private RelativeLayout myBackGroundWrapper;
    private ImageView myHeadImage;
    private ImageView myBackGround;

    /**
     * The progress bar and the empty-list notice live in the list header, so they sit above the
     * rows. The progress bar is shown when a tab's first page is requested and hidden when the
     * first-page reply arrives.
     */
    private ProgressBar progressBar;
    private TextView noData;
    /**
     * Height of the background wrapper as set by the layout, read once before any drag. The
     * spring-back in onDraggingUp aims for this value.
     */
    private int rawHeight;

    /**
     * Created with the activity on the main thread, so its messages run there. Message 1 carries
     * layout params computed on the timer thread and applies them to the view, because views must
     * be changed on the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) msg.obj;
                    myBackGroundWrapper.setLayoutParams(layoutParams);
                    break;
            }
        }
    };
    /**
     * Drives the spring-back animation. A cancelled java.util.Timer cannot schedule again, which
     * is why onDraggingUp builds a new one on each release.
     */
    Timer timer = new Timer();
    /**
     * Pixels moved per spring-back tick, equal to 3 scaled-density units. For example, at a
     * scaledDensity of 2.0 the step is 6 px.
     */
    int step = (int) (3 * BMapApiDemoApp.displayMetrics.scaledDensity);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        personCenterListView = (ListView) findViewById(R.id.personCenterListView);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) (findViewById(R.id.name))).setText(MainService.usersInfo.getName());

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeadDraggingListener(this);
        // The header pull is not used to reload the list, so its indicator is hidden. Downward
        // drags reach onDragging instead, which stretches the background.
        pullToRefreshView.setHeaderInvisible();

        // The header is inflated with no parent and added as the ListView's header view. It
        // therefore scrolls with the rows and takes position 0, which is why the click handler
        // subtracts one.
        LinearLayout head = (LinearLayout) getLayoutInflater().inflate(
                R.layout.activity_person_center_head, null);
        publish = (TextView) head.findViewById(R.id.publish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPublish();
            }
        });
        fav = (TextView) head.findViewById(R.id.fav);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFav();
            }
        });

        myBackGroundWrapper = (RelativeLayout) head.findViewById(R.id.myBackGroundWrapper);
        // Read from the layout params before any drag has changed them, so it holds the resting
        // height.
        rawHeight = myBackGroundWrapper.getLayoutParams().height;
        myHeadImage = (ImageView) head.findViewById(R.id.myHeadImage);
        myBackGround = (ImageView) head.findViewById(R.id.myBackGround);

        progressBar = (ProgressBar) head.findViewById(R.id.progressBar);
        noData = (TextView) head.findViewById(R.id.noData);
        personCenterListView.addHeaderView(head);


        // The adapter starts on publishList to match currentTab 0. After this, onClickPublish,
        // onClickFav and refresh swap its list with setList.
        personCenterListAdapter = new MulItemAdapter<NewestInfo>(publishList, this,
                new MyAdapter.OnGetItemViewListener<NewestInfo>() {

                    // These holder fields are shared across getView calls. Each call sets the
                    // holder for its own row's type and reads only that one, so a holder left over
                    // from another row is never used.
                    ViewHolderActivity viewHolderActivity;
                    ViewHolderCommunity viewHolderCommunity;
                    ViewHolderComplaint viewHolderComplaint;
                    ViewHolderHelp viewHolderHelp;
                    ViewHolderMarket viewHolderMarket;
                    ViewHolderNotification viewHolderNotification;
                    // Width given to post pictures: the screen width minus 34 scaled-density
                    // units. For example, 1080 px at scaledDensity 3.0 gives 978 px, and a picture
                    // with a height/width rate of 0.75 is then made 733 px tall.
                    int width = (int)(BMapApiDemoApp.displayMetrics.widthPixels-34 * BMapApiDemoApp.displayMetrics.scaledDensity);
                    Drawable defaultDrawable = getResources().getDrawable(R.drawable.avatar_mini_default);
                    int okColor = getResources().getColor(R.color.solved);
                    int notOkColor = getResources().getColor(R.color.unsolved);

                    @Override
                    public View getView(List<NewestInfo> list, Context context, int position, View itemView, ViewGroup parent, boolean isBusy) {
                        NewestInfo newestInfo = list.get(position);
                        // When there is no view to reuse, inflate the layout for this row's type,
                        // look up its child views once, and keep them in the view's tag.
                        if (itemView == null) {
                            // The type comes from getItemViewType, which is the post's info type
                            // id. ListView only hands back a recycled view built for the same
                            // type, so the tag cast in the else branch matches.
                            switch (personCenterListAdapter.getItemViewType(position)) {
                                case MainService.INFO_TYPE_ACTIVITY:
                                    viewHolderActivity = new ViewHolderActivity();
                                    itemView = LayoutInflater.from(context).inflate(
                                            R.layout.item_index_body_activity, null);
                                    viewHolderActivity.title = (TextView) itemView
                                            .findViewById(R.id.title);
                                    viewHolderActivity.name = (TextView) itemView
                                            .findViewById(R.id.name);
                                    viewHolderActivity.time = (TextView) itemView
                                            .findViewById(R.id.time);
                                    viewHolderActivity.marked = (TextView) itemView.findViewById(R.id.marked);
                                    viewHolderActivity.headImage = (ImageView) itemView.findViewById(R.id.headImage);
                                    viewHolderActivity.address = (TextView) itemView.findViewById(R.id.address);
                                    viewHolderActivity.startTime = (TextView) itemView.findViewById(R.id.startTime);
                                    viewHolderActivity.loveCount = (TextView) itemView.findViewById(R.id.loveCount);
                                    viewHolderActivity.commentCount = (TextView) itemView.findViewById(R.id.commentCount);
                                    viewHolderActivity.howLong = (TextView) itemView.findViewById(R.id.howLong);
                                    viewHolderActivity.activityImage = (ImageView) itemView.findViewById(R.id.activityImage);
                                    itemView.setTag(viewHolderActivity);
                                    break;
                                case MainService.INFO_TYPE_HELP:
                                    viewHolderHelp = new ViewHolderHelp();
                                    itemView = LayoutInflater.from(context).inflate(R.layout.item_index_body_help, null);
                                    viewHolderHelp.title = (TextView) itemView.findViewById(R.id.title);
                                    viewHolderHelp.marked = (TextView) itemView.findViewById(R.id.marked);
                                    viewHolderHelp.headImage = (ImageView) itemView.findViewById(R.id.headImage);
                                    viewHolderHelp.name = (TextView) itemView.findViewById(R.id.name);
                                    viewHolderHelp.time = (TextView) itemView.findViewById(R.id.time);
                                    viewHolderHelp.loveCount = (TextView) itemView
                                            .findViewById(R.id.loveCount);
                                    viewHolderHelp.commentCount = (TextView) itemView
                                            .findViewById(R.id.commentCount);
                                    viewHolderHelp.helpImage = (ImageView) itemView.findViewById(R.id.helpImage);
                                    itemView.setTag(viewHolderHelp);
                                    break;
                                case MainService.INFO_TYPE_MARKET:
                                    viewHolderMarket = new ViewHolderMarket();
                                    itemView = LayoutInflater.from(context).inflate(R.layout.item_index_body_market, null);
                                    viewHolderMarket.title = (TextView) itemView.findViewById(R.id.title);
                                    viewHolderMarket.name = (TextView) itemView.findViewById(R.id.name);
                                    viewHolderMarket.time = (TextView) itemView.findViewById(R.id.time);
                                    viewHolderMarket.loveCount = (TextView) itemView.findViewById(R.id.loveCount);
                                    viewHolderMarket.commentCount = (TextView) itemView.findViewById(R.id.commentCount);
                                    viewHolderMarket.marketImage = (ImageView) itemView.findViewById(R.id.marketImage);


                                    viewHolderMarket.marked = (TextView) itemView.findViewById(R.id.marked);
                                    viewHolderMarket.headImage = (ImageView) itemView.findViewById(R.id.headImage);
                                    viewHolderMarket.year = (TextView) itemView.findViewById(R.id.year);
                                    viewHolderMarket.price = (TextView) itemView.findViewById(R.id.price);
                                    itemView.setTag(viewHolderMarket);
                                    break;
                                case MainService.INFO_TYPE_COMMUNITY:
                                    viewHolderCommunity = new ViewHolderCommunity();
                                    itemView = LayoutInflater.from(context).inflate(
                                            R.layout.item_index_body_community, null);
                                    viewHolderCommunity.title = (TextView) itemView
                                            .findViewById(R.id.title);
                                    viewHolderCommunity.houseImage = (ImageView) itemView.findViewById(R.id.houseImage);
                                    viewHolderCommunity.time = (TextView) itemView.findViewById(R.id.time);
                                    itemView.setTag(viewHolderCommunity);
                                    break;
                                case MainService.INFO_TYPE_NOTIFICATION:
                                    viewHolderNotification = new ViewHolderNotification();
                                    itemView = LayoutInflater.from(context).inflate(
                                            R.layout.item_index_body_notification, null);
                                    viewHolderNotification.title = (TextView) itemView
                                            .findViewById(R.id.title);
                                    viewHolderNotification.time = (TextView) itemView
                                            .findViewById(R.id.time);
                                    viewHolderNotification.loveCount = (TextView) itemView
                                            .findViewById(R.id.loveCount);
                                    viewHolderNotification.commentCount = (TextView) itemView
                                            .findViewById(R.id.commentCount);
                                    viewHolderNotification.name = (TextView) itemView
                                            .findViewById(R.id.name);
                                    itemView.setTag(viewHolderNotification);
                                    break;
                                case MainService.INFO_TYPE_COMPLAINT:
                                    viewHolderComplaint = new ViewHolderComplaint();
                                    itemView = LayoutInflater.from(context).inflate(
                                            R.layout.item_index_body_complaint, null);
                                    viewHolderComplaint.title = (TextView) itemView
                                            .findViewById(R.id.title);
                                    viewHolderComplaint.name = (TextView) itemView.findViewById(R.id.name);
                                    viewHolderComplaint.time = (TextView) itemView.findViewById(R.id.time);
                                    viewHolderComplaint.loveCount = (TextView) itemView.findViewById(R.id.loveCount);
                                    viewHolderComplaint.commentCount = (TextView) itemView.findViewById(R.id.commentCount);
                                    viewHolderComplaint.complaintImage = (ImageView) itemView.findViewById(R.id.complaintImage);
                                    viewHolderComplaint.marked = (TextView) itemView.findViewById(R.id.marked);
                                    viewHolderComplaint.headImage = (ImageView) itemView.findViewById(R.id.headImage);
                                    itemView.setTag(viewHolderComplaint);
                                    break;
                            }
                        } else {
                            // For a recycled view, the holder is taken from its tag and no
                            // findViewById lookups are repeated.
                            switch (personCenterListAdapter.getItemViewType(position)) {
                                case MainService.INFO_TYPE_ACTIVITY:
                                    viewHolderActivity = (ViewHolderActivity) itemView.getTag();
                                    break;
                                case MainService.INFO_TYPE_HELP:
                                    viewHolderHelp = (ViewHolderHelp) itemView.getTag();
                                    break;
                                case MainService.INFO_TYPE_MARKET:
                                    viewHolderMarket = (ViewHolderMarket) itemView.getTag();
                                    break;
                                case MainService.INFO_TYPE_COMMUNITY:
                                    viewHolderCommunity = (ViewHolderCommunity) itemView.getTag();
                                    break;
                                case MainService.INFO_TYPE_NOTIFICATION:
                                    viewHolderNotification = (ViewHolderNotification) itemView.getTag();
                                    break;
                                case MainService.INFO_TYPE_COMPLAINT:
                                    viewHolderComplaint = (ViewHolderComplaint) itemView.getTag();
                                    break;
                            }
                        }
                        // This second switch fills the views from newestInfo. Every shown field is
                        // set on every call, because a recycled view still holds the previous
                        // row's data.
                        switch (personCenterListAdapter.getItemViewType(position)) {
                            case MainService.INFO_TYPE_ACTIVITY:
                                viewHolderActivity.title.setText(newestInfo.getTitle());
                                viewHolderActivity.name.setText(newestInfo.getUser().getName());
                                viewHolderActivity.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
                                viewHolderActivity.loveCount.setText(newestInfo.getFavorite_count() + "");
                                viewHolderActivity.commentCount.setText(newestInfo.getComment_count() + "");
                                // An overdue activity gets its label on the not-ok colour. Any
                                // other status shows the in-progress label on the ok colour.
                                if (newestInfo.getActivity_info().getActivity_status().getId()==MainService.INFO_STATE_ACTIVITY_OVERDUE) {
                                    viewHolderActivity.marked.setText("已过期");
                                    viewHolderActivity.marked.setBackgroundColor(notOkColor);
                                } else {
                                    viewHolderActivity.marked.setText("进行中");
                                    viewHolderActivity.marked.setBackgroundColor(okColor);
                                }
                                // A picture is shown only when its URL is non-null and non-empty.
                                // The image height is set from the post's height/width rate before
                                // loading, so the row has its final height without waiting for the
                                // image. Otherwise the image's parent is hidden so the row has no
                                // empty gap. It is set visible again here, because a recycled view
                                // may have hidden it.
                                if(newestInfo.getActivity_info().getPicture_url()!=null&&!"".equals(newestInfo.getActivity_info().getPicture_url())){
                                    viewHolderActivity.activityImage.getLayoutParams().height=(int)(newestInfo.getActivity_info().getRate_height_width()*width);
                                    // Post pictures are loaded with no default drawable and false
                                    // as the last argument. Avatar loads pass defaultDrawable and
                                    // true. isBusy is passed through from the adapter.
                                    personCenterListAdapter.imageLoader.loadImage(newestInfo.getActivity_info().getPicture_url(), viewHolderActivity.activityImage,null, isBusy,false);
                                    ((View)viewHolderActivity.activityImage.getParent()).setVisibility(View.VISIBLE);
                                }else{
                                    ((View)viewHolderActivity.activityImage.getParent()).setVisibility(View.GONE);
                                }
                                personCenterListAdapter.imageLoader.loadImage(
                                        newestInfo.getUser().getAvatar_url(),
                                        viewHolderActivity.headImage,
                                        defaultDrawable, isBusy,true);
                                viewHolderActivity.address.setText(newestInfo.getActivity_info().getLocale());
                                viewHolderActivity.startTime.setText(StringUtils.transDateStartTime(newestInfo.getActivity_info().getTime_begin()));
                                viewHolderActivity.howLong.setText(StringUtils.transHowLongTime(
                                        newestInfo.getActivity_info().getTime_begin(),
                                        newestInfo.getActivity_info().getTime_end()));
                                break;
                            case MainService.INFO_TYPE_HELP:
                                viewHolderHelp.title.setText(newestInfo.getTitle());
                                viewHolderHelp.name.setText(newestInfo.getUser().getName());
                                viewHolderHelp.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
                                viewHolderHelp.loveCount.setText(newestInfo.getFavorite_count() + "");
                                viewHolderHelp.commentCount.setText(newestInfo.getComment_count() + "");
                                // A solved help request shows on the ok colour. Any other status
                                // shows as unsolved on the not-ok colour.
                                if (newestInfo.getHelp_info().getHelp_status().getId()== MainService.INFO_STATE_HELP_SOLVED) {
                                    viewHolderHelp.marked.setText("已解决");
                                    viewHolderHelp.marked.setBackgroundColor(okColor);
                                } else {
                                    viewHolderHelp.marked.setText("未解决");
                                    viewHolderHelp.marked.setBackgroundColor(notOkColor);
                                }
                                if(newestInfo.getHelp_info().getPicture_url()!=null&&!"".equals(newestInfo.getHelp_info().getPicture_url())){
                                    viewHolderHelp.helpImage.getLayoutParams().height=(int)(newestInfo.getHelp_info().getRate_height_width()*width);
                                    personCenterListAdapter.imageLoader.loadImage(newestInfo.getHelp_info().getPicture_url(), viewHolderHelp.helpImage,null, isBusy,false);
                                    ((View)viewHolderHelp.helpImage.getParent()).setVisibility(View.VISIBLE);
                                }else{
                                    ((View)viewHolderHelp.helpImage.getParent()).setVisibility(View.GONE);
                                }
                                personCenterListAdapter.imageLoader.loadImage(newestInfo.getUser().getAvatar_url(), viewHolderHelp.headImage,defaultDrawable, isBusy,true);
                                break;
                            case MainService.INFO_TYPE_MARKET:
                                viewHolderMarket.title.setText(newestInfo.getTitle());
                                viewHolderMarket.name.setText(newestInfo.getUser().getName());
                                viewHolderMarket.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
                                viewHolderMarket.loveCount.setText(newestInfo.getFavorite_count() + "");
                                viewHolderMarket.commentCount.setText(newestInfo.getComment_count() + "");
                                // A sold-out item shows on the ok colour. Any other status shows
                                // as not sold on the not-ok colour.
                                if (newestInfo.getFlea_market_info().getFlea_market_status().getId()== MainService.INFO_STATE_MARKET_SELL_OUT) {
                                    viewHolderMarket.marked.setText("已售出");
                                    viewHolderMarket.marked.setBackgroundColor(okColor);
                                } else {
                                    viewHolderMarket.marked.setText("未售出");
                                    viewHolderMarket.marked.setBackgroundColor(notOkColor);
                                }
                                personCenterListAdapter.imageLoader.loadImage(
                                        newestInfo.getUser().getAvatar_url(),
                                        viewHolderMarket.headImage,
                                        defaultDrawable, isBusy,true);
                                if(newestInfo.getFlea_market_info().getPicture_url()!=null&&!"".equals(newestInfo.getFlea_market_info().getPicture_url())){
                                    viewHolderMarket.marketImage.getLayoutParams().height=(int)(newestInfo.getFlea_market_info().getRate_height_width()*width);
                                    personCenterListAdapter.imageLoader.loadImage(newestInfo.getFlea_market_info().getPicture_url(), viewHolderMarket.marketImage,null, isBusy,false);
                                    ((View)viewHolderMarket.marketImage.getParent()).setVisibility(View.VISIBLE);
                                }else{
                                    ((View)viewHolderMarket.marketImage.getParent()).setVisibility(View.GONE);
                                }
                                // The condition text is looked up in MainService.types by
                                // condition_id, so that id must be a valid index into the array.
                                // The price is shown followed by " 元".
                                viewHolderMarket.year.setText(MainService.types[newestInfo.getFlea_market_info().getCondition_id()]);
                                viewHolderMarket.price.setText(newestInfo.getFlea_market_info().getPrice() + " 元");
                                break;
                            case MainService.INFO_TYPE_COMMUNITY:
                                viewHolderCommunity.title.setText(newestInfo.getTitle());
                                viewHolderCommunity.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
                                // A community post shows the first entry of its pictures list.
                                // With no pictures, the image's parent is hidden.
                                if(newestInfo.getReal_estate_info().getPictures().size()>0){
                                    personCenterListAdapter.imageLoader.loadImage(newestInfo.getReal_estate_info().getPictures().get(0).getUrl(), viewHolderCommunity.houseImage,null, isBusy,false);
                                    ((View)viewHolderCommunity.houseImage.getParent()).setVisibility(View.VISIBLE);
                                }else{
                                    ((View)viewHolderCommunity.houseImage.getParent()).setVisibility(View.GONE);
                                }
                                break;
                            // Notification rows have no status label, avatar or picture, so only
                            // text fields are filled.
                            case MainService.INFO_TYPE_NOTIFICATION:
                                viewHolderNotification.title.setText(newestInfo.getTitle());
                                viewHolderNotification.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
                                viewHolderNotification.loveCount.setText(newestInfo.getFavorite_count()+"");
                                viewHolderNotification.commentCount.setText(newestInfo.getComment_count()+"");
                                break;
                            case MainService.INFO_TYPE_COMPLAINT:
                                viewHolderComplaint.title.setText(newestInfo.getTitle());
                                viewHolderComplaint.name.setText(newestInfo.getUser().getName());
                                viewHolderComplaint.time.setText(StringUtils.transUpdateTime(newestInfo.getCreated_at()));
                                viewHolderComplaint.loveCount.setText(newestInfo.getFavorite_count() + "");
                                viewHolderComplaint.commentCount.setText(newestInfo.getComment_count() + "");
                                // A handled complaint shows on the ok colour. Any other status
                                // shows as submitted on the not-ok colour.
                                if (newestInfo.getComplaint_info().getComplaint_info_status().getId()== MainService.INFO_STATE_COMPLAINT_SOLVED) {
                                    viewHolderComplaint.marked.setText("已处理");
                                    viewHolderComplaint.marked.setBackgroundColor(okColor);
                                } else {
                                    viewHolderComplaint.marked.setText("已提交");
                                    viewHolderComplaint.marked.setBackgroundColor(notOkColor);
                                }
                                personCenterListAdapter.imageLoader.loadImage(
                                        newestInfo.getUser().getAvatar_url(),
                                        viewHolderComplaint.headImage,
                                        defaultDrawable, isBusy,true);
                                if(newestInfo.getComplaint_info().getPicture_url()!=null&&!"".equals(newestInfo.getComplaint_info().getPicture_url())){
                                    viewHolderComplaint.complaintImage.getLayoutParams().height=(int)(newestInfo.getComplaint_info().getRate_height_width()*width);
                                    personCenterListAdapter.imageLoader.loadImage(newestInfo.getComplaint_info().getPicture_url(), viewHolderComplaint.complaintImage,null, isBusy,false);
                                    ((View)viewHolderComplaint.complaintImage.getParent()).setVisibility(View.VISIBLE);
                                }else{
                                    ((View)viewHolderComplaint.complaintImage.getParent()).setVisibility(View.GONE);
                                }
                                break;
                        }
                        return itemView;
                    }
                }
        );
        personCenterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header (tabs and profile), so a tap there opens nothing.
                if(position==0){
                    return;
                }
                NewestInfo newestInfo = null;
                // The row is taken from the current tab's list at position-1 to skip the header.
                // This lines up with the displayed rows because the adapter's list is set from the
                // same field whenever the tab or the data changes.
                if(currentTab==0){
                    newestInfo = publishList.get(position-1);
                }else if(currentTab==1){
                    newestInfo = favList.get(position-1);
                }
                Bundle bundle = new Bundle();
                // Only the post id is passed to ActivityInfoDetail, under the key "info_id".
                bundle.putInt("info_id",newestInfo.getId());
                Intent intent = new Intent(ActivityPersonCenter.this,ActivityInfoDetail.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        personCenterListView.setAdapter(personCenterListAdapter);
        // Queues the first page of the publish tab and fills the header images.
        init();
    }

    @Override
    public void init(Object... obj) {
        // The first-page request for the publish tab carries the token, the user id,
        // neighborhood_id "1" and top "5". The reply reaches refresh as GET_CENTER_INFO_REFRESH.
        Map<String, Object> getParam = new HashMap<String, Object>();
        getParam.put("token", MainService.usersInfo.getToken());
        getParam.put("user_id", MainService.usersInfo.getId() + "");
        getParam.put("neighborhood_id", "1");
        getParam.put("top", "5");
        Task task = new Task(this.toString(), Task.GET_CENTER_INFO_REFRESH, getParam, null);
        MainService.taskList.add(task);
        // The header images come from bitmaps already held on MainService.usersInfo. The avatar is
        // rounded by UiUtils with 130 passed as the corner value.
        myHeadImage.setImageBitmap(UiUtils.getRoundedCornerBitmap(MainService.usersInfo.getAvatar(),130));
        myBackGround.setImageBitmap(MainService.usersInfo.getBg_picture());
    }

    @Override
    public void refresh(Message msg, Object... obj) {
        // Replies are told apart by msg.what, which holds the Task type that was queued.
        switch (msg.what) {
            case Task.GET_CENTER_INFO_REFRESH:
                // The progress bar is hidden on any first-page reply. The list is stored even when
                // the other tab is showing, so it is on hand when the user switches back, because
                // onClickPublish sets the adapter to this field.
                progressBar.setVisibility(View.GONE);
                // A first-page reply replaces the whole list, which drops any pages appended
                // earlier.
                publishList = (ArrayList<NewestInfo>) msg.obj;
                if (currentTab == 0) {
                    personCenterListAdapter.setList(publishList);
                    personCenterListAdapter.notifyDataSetChanged();
                    // The empty notice is decided only by first-page replies. Appended pages never
                    // change it.
                    if (publishList.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        noData.setVisibility(View.GONE);
                    }
                    // Both complete calls are made, so whichever pull indicator started the load
                    // is ended.
                    pullToRefreshView.onFooterRefreshComplete();
                    pullToRefreshView.onHeaderRefreshComplete();
                }
                break;
            case Task.GET_CENTER_INFO_MORE:
                if (currentTab == 0) {
                    // A next-page reply is appended through the adapter. The field is then pointed
                    // back at the adapter's combined list, so the next footer load reads its time
                    // cursor from the real last row, not from the last page alone. A page that
                    // arrives after a tab switch is dropped; the switch reloads the first page.
                    personCenterListAdapter.addMoreData((ArrayList<NewestInfo>) msg.obj);
                    personCenterListAdapter.notifyDataSetChanged();
                    publishList = personCenterListAdapter.getList();
                    pullToRefreshView.onFooterRefreshComplete();
                    pullToRefreshView.onHeaderRefreshComplete();
                }
                break;
            // Same handling as the publish first page, but for favList and tab 1.
            case Task.GET_CENTER_FAV_REFRESH:
                progressBar.setVisibility(View.GONE);
                favList = (ArrayList<NewestInfo>) msg.obj;
                if (currentTab == 1) {
                    personCenterListAdapter.setList(favList);
                    personCenterListAdapter.notifyDataSetChanged();
                    if (favList.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        noData.setVisibility(View.GONE);
                    }
                    pullToRefreshView.onFooterRefreshComplete();
                    pullToRefreshView.onHeaderRefreshComplete();
                }
                break;
            // Mirrors the publish next-page case above, including dropping a page that arrives
            // after a tab switch.
            case Task.GET_CENTER_FAV_MORE:
                if (currentTab == 1) {
                    personCenterListAdapter.addMoreData((ArrayList<NewestInfo>) msg.obj);
                    personCenterListAdapter.notifyDataSetChanged();
                    favList = personCenterListAdapter.getList();
                    pullToRefreshView.onFooterRefreshComplete();
                    pullToRefreshView.onHeaderRefreshComplete();
                }
                break;
            case Task.GET_USER_INFO:
                // The fresh user info is given the avatar and background bitmaps already held, so
                // they carry over to the new object. A null reply (a failed request) keeps the
                // user info held.
                UsersInfo info = (UsersInfo)msg.obj;
                if(info!=null){
                    info.setAvatar(MainService.usersInfo.getAvatar());
                    info.setBg_picture(MainService.usersInfo.getBg_picture());
                    MainService.usersInfo=info;
                }
                break;
        }
    }

    /**
     * Requests the next page of the current tab. The created_at of the last row shown is passed as
     * "time". For example, if the last row was created at T, the request carries time=T and top
     * "5", and the reply is appended in refresh.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        Map<String, Object> getParam = new HashMap<String, Object>();
        int whatType = 0;
        switch (currentTab) {
            case 0:
                // With no rows there is no created_at to page from. The footer indicator is closed
                // and no task is queued.
                if(publishList==null||publishList.size()==0){
                    pullToRefreshView.onFooterRefreshComplete();
                    return;
                }
                whatType = Task.GET_CENTER_INFO_MORE;
                getParam.put("user_id", MainService.usersInfo.getId() + "");
                getParam.put("token", MainService.usersInfo.getToken());
                getParam.put("neighborhood_id", "1");
                getParam.put("time", publishList.get(publishList.size() - 1).getCreated_at());
                getParam.put("top", "5");
                break;
            case 1:
                if(favList==null||favList.size()==0){
                    pullToRefreshView.onFooterRefreshComplete();
                    return;
                }
                whatType = Task.GET_CENTER_FAV_MORE;
                // Only the favourites branch checks for a missing user. With none, it closes the
                // indicator and shows a not-logged-in toast instead of queueing a request.
                if(MainService.usersInfo!=null){
                    getParam.put("user_id", MainService.usersInfo.getId() + "");
                    getParam.put("token", MainService.usersInfo.getToken());
                    getParam.put("favorite", "true");
                    getParam.put("top", "5");
                    getParam.put("neighborhood_id", "1");
                    getParam.put("time", favList.get(favList.size() - 1).getCreated_at());
                }else {
                    pullToRefreshView.onFooterRefreshComplete();
                    ToastUtil.showMessage(this, "您没有登录");
                    return;
                }

                break;
        }
        // The reply reaches refresh as GET_CENTER_INFO_MORE or GET_CENTER_FAV_MORE, matching
        // whatType.
        Task task = new Task(this.toString(), whatType, getParam, null);
        MainService.taskList.add(task);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull does not reload anything. It is completed right away so the indicator is
        // not left running.
        pullToRefreshView.onHeaderRefreshComplete();
    }


    @Override
    public void onDragging(int distance) {
        // Stops any running spring-back so it does not fight the user's drag. Cancelling a Timer
        // that is already cancelled has no effect.
        timer.cancel();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myBackGroundWrapper.getLayoutParams();
        // The background grows by a third of the reported distance. For example, a distance of 90
        // adds 30 px, and a negative distance shrinks it.
        layoutParams.height = layoutParams.height + (distance / 3);
        myBackGroundWrapper.setLayoutParams(layoutParams);
    }

    @Override
    public void onDraggingUp() {
        // Step the header background back towards its original height until it is within one step of it.
        timer = new Timer();
        // Starts at once and ticks every 3 ms. Each tick moves the height one step toward
        // rawHeight.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // These are the wrapper's own layout params object, read here on the timer thread.
                // The new value is applied to the view through the handler.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myBackGroundWrapper.getLayoutParams();
                if (layoutParams.height > rawHeight) {
                    layoutParams.height = layoutParams.height - step;
                } else {
                    layoutParams.height = layoutParams.height + step;
                }
                // Stops once within one step of rawHeight. For example, with rawHeight 400, step 6
                // and height 430, the ticks give 424, 418, 412 and 406, and 406 falls inside
                // 394..406, so the timer is cancelled. Starting from 380, the ticks give 386, 392
                // and 398, then it stops.
                if (layoutParams.height >= (rawHeight - step) && layoutParams.height <= (rawHeight + step)) {
                    timer.cancel();
                } else {
                    // Every step outside the stop range is posted as message 1, so setLayoutParams
                    // runs on the main thread.
                    Message msg = handler.obtainMessage();
                    msg.obj = layoutParams;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }, 0l, 3);

    }

    @Override
    protected void onResume() {
        // The header images are re-read from MainService.usersInfo each time the screen comes to
        // the front.
        myBackGround.setImageBitmap(MainService.usersInfo.getBg_picture());
        myHeadImage.setImageBitmap(UiUtils.getRoundedCornerBitmap(MainService.usersInfo.getAvatar(),130));
        Map<String, Object> getParam = new HashMap<String, Object>();
        // A fresh user info request is sent with the token only. Its reply is merged in refresh
        // under GET_USER_INFO.
        getParam.put("token", MainService.usersInfo.getToken());
        Task task = new Task(this.toString(), Task.GET_USER_INFO, getParam, null);
        MainService.taskList.add(task);
        // The current tab's first page is reloaded on every resume. On first start this runs right
        // after onCreate's init, so the publish page is requested twice.
        switch (currentTab) {
            case 0:
                onClickPublish();
                break;
            case 1:
                onClickFav();
                break;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The adapter's image loader is cleared before the activity is torn down.
        personCenterListAdapter.imageLoader.clearOnExit();
        super.onDestroy();
    }

    /**
     * Switches to the publish tab. It highlights the label, shows the list already held at once,
     * then shows the progress bar and queues a fresh first page, which refresh puts in place.
     */
    private void onClickPublish() {
        int hl = getResources().getColor(R.color.index_color);
        int white = getResources().getColor(android.R.color.white);
        currentTab = 0;
        publish.setTextColor(hl);
        fav.setTextColor(white);
        // The empty notice is hidden until the first-page reply decides whether to show it.
        noData.setVisibility(View.GONE);
        personCenterListAdapter.setList(publishList);
        personCenterListAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> getParam = new HashMap<String, Object>();
        getParam.put("neighborhood_id", "1");
        getParam.put("user_id", MainService.usersInfo.getId() + "");
        getParam.put("top", "5");
        getParam.put("token", MainService.usersInfo.getToken());
        Task task = new Task(this.toString(), Task.GET_CENTER_INFO_REFRESH, getParam, null);
        MainService.taskList.add(task);
    }

    /**
     * Switches to the favourites tab, following the same steps as onClickPublish but with favList
     * and tab 1.
     */
    private void onClickFav() {
        int hl = getResources().getColor(R.color.index_color);
        int white = getResources().getColor(android.R.color.white);
        currentTab = 1;
        fav.setTextColor(hl);
        publish.setTextColor(white);
        noData.setVisibility(View.GONE);
        personCenterListAdapter.setList(favList);
        personCenterListAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> getParam = new HashMap<String, Object>();
        getParam.put("neighborhood_id", "1");
        getParam.put("token", MainService.usersInfo.getToken());
        getParam.put("favorite", "true");
        getParam.put("top", "5");
        // Unlike the publish request, this one carries favorite "true" and no user_id. Its reply
        // reaches refresh as GET_CENTER_FAV_REFRESH.
        Task task = new Task(this.toString(), Task.GET_CENTER_FAV_REFRESH, getParam, null);
        MainService.taskList.add(task);
    }


    /**
     * A MyAdapter that differs only in reporting a view type per row, so that the ListView
     * recycles item views by kind of post.
     */
    public class MulItemAdapter<T> extends MyAdapter<T> {

        public MulItemAdapter(List<T> list, Context context, OnGetItemViewListener<T> onGetItemViewListener) {
            super(list, context, onGetItemViewListener);
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires getItemViewType to return a value from 0 to getViewTypeCount()-1.
            // With 7 here, every info type id shown must fall in 0..6.
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            // A row's view type is its post's info type id. This is the same value getView
            // switches on through the MainService.INFO_TYPE_* constants.
            return ((NewestInfo)list.get(position)).getInfo_type().getId();
        }
    }
}
