package com.sollefen.greentea.activity;

import com.sollefen.greentea.vanke.R;

/**
 * 社区客厅: the pages of ActivityMuseum with their own name, pictures and texts.
 */
public class ActivityKeTing extends ActivityMuseum {
	{
		// Runs in the constructor after ActivityMuseum's field values, so onCreate sees these. The
		// three arrays must keep the same length.
		name = "社区客厅";
		ids = new int[] { R.drawable.image_keting01, R.drawable.image_keting02, R.drawable.image_keting03 };
		titles = new String[] { "(一)会客区", "(二)阅读角", "(三)活动室" };
		contents = new String[] {
				"    社区客厅是邻居们共同的会客空间，沙发、茶桌一应俱全，可以在这里招待来访的亲友。",
				"    阅读角有报刊和图书，邻居们可以在午后安静地读书喝茶。",
				"    活动室可以预约举办生日会、兴趣小组和邻里聚会，让邻居变成朋友。" };
	}
}
