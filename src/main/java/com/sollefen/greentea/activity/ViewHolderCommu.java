/*
 * Package-private holder, without logic, for a shop row's name, address, distance, picture, tag
 * image and comment count views.
 */
package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderCommu {

    /**商店名称*/
    TextView name;
    /**商店地址*/
    TextView address;
    /**商店距离*/
    TextView distance;
    /**商店图片*/
    ImageView pic;
    /**一卡多惠*/
    ImageView shop_tag;

    /**评论数*/
    TextView commentCount;
}
