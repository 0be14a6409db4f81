/*
 * Shows one article. onCreate reads article_id and magazine_id from the intent. init shows the
 * progress dialog and queues a GET_HOME_BOOK_ARTICLE task with both ids. refresh hides the dialog
 * and fills the title, the text and a column of pictures that load in the background.
 */
package com.sollefen.greentea.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.sollefen.common.NetUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.homebook.Article;
import com.sollefen.greentea.model.homebook.Picture;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One article of 青禾家书 (task 655), opened from FragmentHomeBook with "article_id" and "magazine_id".
 */
public class ActivityHomeBookDetail extends MyActivity implements ActivityFrame {
	/**
	 * Kept as text because they go into the task's parameter map as strings.
	 */
	private String article_id, magazine_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_book_detail);
		((TextView) findViewById(R.id.navtitle)).setText("青禾家书");
		findViewById(R.id.add).setVisibility(View.GONE);
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		// The ids may come as int or String, so they are read as objects.
		Bundle extras = getIntent().getExtras();
		// With no extras both ids are empty; a missing key inside existing extras gives
		// String.valueOf(null), the text "null".
		article_id = extras == null ? "" : String.valueOf(extras.get("article_id"));
		magazine_id = extras == null ? "" : String.valueOf(extras.get("magazine_id"));
		init();
	}

	@Override
	public void init(Object... obj) {
		progressDialog.show();
		Map<String, Object> getParam = new HashMap<String, Object>();
		getParam.put("article_id", article_id);
		getParam.put("magazine_id", magazine_id);
		// The reply returns to refresh with msg.what set to GET_HOME_BOOK_ARTICLE.
		MainService.taskList.add(new Task(toString(), Task.GET_HOME_BOOK_ARTICLE, getParam, null));
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_HOME_BOOK_ARTICLE:
			progressDialog.hide();
			Article article = (Article) msg.obj;
			// An error gives null or an empty Article.
			if (article == null || article.getTitle() == null && article.getContent() == null) {
				ToastUtil.showMessage(this, "文章加载失败");
				break;
			}
			((TextView) findViewById(R.id.article_title)).setText(article.getTitle());
			((TextView) findViewById(R.id.article_content)).setText(article.getContent());
			LinearLayout pictures = (LinearLayout) findViewById(R.id.article_pictures);
			// Cleared first so a repeated reply does not add its pictures twice.
			pictures.removeAllViews();
			for (Picture picture : article.getPictures()) {
				final ImageView imageView = new ImageView(this);
				// Keeps each picture's aspect ratio at full width; the view is final so the load
				// callback can fill it later, in whatever order downloads finish.
				imageView.setAdjustViewBounds(true);
				imageView.setPadding(0, 12, 0, 0);
				pictures.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				NetUtils.asynBitMapFromUri(picture.getUrl(), this, new GalHttpRequest.GalHttpLoadImageCallBack() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}, null, null, "获取家书图片");
			}
			break;
		default:
			break;
		}
	}
}
