package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.TextView;

/***
 * 动态集合ViewHolder
 *
 */
class ViewHolderCommunity {

    /**动态图片*/
    ImageView houseImage;
    /**用户头像*/
    ImageView headImage;
    /**动态标题*/
    TextView title;
    /**发帖时间*/
    TextView time;
    /**评论数*/
    TextView commentCount;
    /**点赞数*/
    TextView loveCount;
    /**动态标记*/
    TextView tag;
}
