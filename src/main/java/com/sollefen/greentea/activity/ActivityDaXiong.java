package com.sollefen.greentea.activity;

import com.sollefen.greentea.vanke.R;

/**
 * 大雄宝殿: the pages of ActivityMuseum with their own name, pictures and texts.
 */
public class ActivityDaXiong extends ActivityMuseum {
	{
		// An instance initializer runs after ActivityMuseum's constructor and before onCreate.
		// Each array holds three entries, one per page.
		name = "大雄宝殿";
		ids = new int[] { R.drawable.image_daxiong01, R.drawable.image_daxiong02, R.drawable.image_daxiong03 };
		titles = new String[] { "(一)山门", "(二)大殿", "(三)钟楼" };
		contents = new String[] {
				"    沿着石阶走进山门，古树掩映，香火清净，是居民散步静心的好去处。",
				"    大雄宝殿是寺院的主殿，殿内供奉佛像，梁柱上的彩绘保存完好。",
				"    钟楼晨钟暮鼓，每天清晨的钟声在小镇上空回荡。" };
	}
}
