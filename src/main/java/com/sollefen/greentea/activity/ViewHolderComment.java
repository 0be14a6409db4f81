/*
 * Package-private holder of one comment row's views (text, avatar, avatar frame, name, source,
 * time and type); it has no behaviour of its own.
 */
package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolderComment {
    /**评论内容*/
    TextView content;
    /**用户头像*/
    ImageView headImage;
    /**头像边缘控件*/
    RelativeLayout headImageShow;
    /**用户姓名*/
    TextView name;
    /**评论来源*/
    TextView source;
    /**评论时间*/
    TextView time;
    TextView color;
    /**用户类别*/
    TextView type;
}
