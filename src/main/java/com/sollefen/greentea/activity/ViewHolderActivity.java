package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***
 * 动态集合ViewHolder
 *
 */
class ViewHolderActivity {
    /**用户名字*/
    TextView name;
    /**等级图标*/
    ImageView level_icon;
    /**用户头像*/
    ImageView headImage;
    /**活动图片*/
    ImageView activityImage;
    /**头像边缘控件*/
    RelativeLayout headImageShow;
    /**活动标题*/
    TextView title;
    /**活动地点*/
    TextView address;
    /**活动开始时间*/
    TextView startTime;
    /**活动持续时间*/
    TextView howLong;
    /**点赞数*/
    TextView loveCount;
    /**评论数*/
    TextView commentCount;
    /**发帖时间*/
    TextView time;
    /**活动标记*/
    TextView marked;
    /**活动标签*/
    TextView tag;
}
