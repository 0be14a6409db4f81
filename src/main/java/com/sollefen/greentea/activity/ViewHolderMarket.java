package com.sollefen.greentea.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***
 * 集市集合ViewHolder
 * 
 */
class ViewHolderMarket {
	/** 物品图片 */
	ImageView marketImage;
	/** 等级图标 */
	ImageView level_icon;
	/** 用户头像 */
	ImageView headImage;
    /**头像边缘控件*/
    RelativeLayout headImageShow;
	/** 用户标记 */
	TextView marked;
	/** 标签 */
	TextView tag;
	/** 物品标题 */
	TextView title;
	/** 物品价格 */
	TextView price;
	/** 用户姓名 */
	TextView name;
	/** 发帖时间 */
	TextView time;
	/** 物品生产年份 */
	TextView year;
	/** 评论数 */
	TextView commentCount;
	/** 点赞数 */
	TextView loveCount;
}
