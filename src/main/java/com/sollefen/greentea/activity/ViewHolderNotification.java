package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.TextView;

/***
 * 通知ViewHolder
 *
 */
class ViewHolderNotification {
    /**通知人名字*/
    TextView name;
    /**通知人头像*/
    ImageView headImage;
    /**标题*/
    TextView title;
    /**发帖时间*/
    TextView time;
    /**来源标记*/
    TextView marked;
    /**评论数*/
    TextView commentCount;
    /**点赞数*/
    TextView loveCount;
    /**用户标记*/
    TextView tag;
}
