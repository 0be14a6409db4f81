package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***
 * 投诉ViewHolder
 *
 */
class ViewHolderComplaint {
    /**用户姓名*/
    TextView name;
    /**用户头像*/
    ImageView headImage;
    /**头像边缘控件*/
    RelativeLayout headImageShow;
    /**图片*/
    ImageView complaintImage;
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
    /**标签*/
    TextView tag;

}
