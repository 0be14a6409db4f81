/*
 * Package-private holder, without logic, for a store row's name, address, distance, picture,
 * category text and tag image views.
 */
package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderStore {

    /**商店名称*/
    TextView name;
    /**商店地址*/
    TextView address;
    /**商店距离*/
    TextView distance;
    /**商店图片*/
    ImageView pic;
    /**类别*/
    TextView lei_bie;
    /**一卡多惠*/
    ImageView shop_tag;
}
