package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***
 * 互助集合ViewHolder
 *
 */
class ViewHolderHelp {
    /**用户名字*/
    TextView name;
    /**等级图标*/
    ImageView level_icon;
    /**用户头像*/
    ImageView headImage;
    /**头像边缘控件*/
    RelativeLayout headImageShow;
    /**物品图片*/
    ImageView helpImage;
    /**标题*/
    TextView title;
    /**发帖时间*/
    TextView time;
    /**评论数*/
    TextView commentCount;
    /**点赞数*/
    TextView loveCount;
    /**来源标记*/
    TextView marked;

}
