/*
 * Collects reply text for a comment and queues a MAKE_COMMENT task on MainService.taskList. The
 * task carries the user's token, the info and comment ids from the launching intent, and the text.
 * The outcome comes back through refresh, which hides the progress dialog and then either finishes
 * the screen on a non-null result or stays open for another try.
 */
package com.sollefen.greentea.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

/**
 * Reply to a comment (opened by FragmentMain after the 1007 check): task 18 with the comment as
 * reply target.
 */
public class ActivityReply extends MyActivity implements ActivityFrame {
	EditText content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		((TextView) findViewById(R.id.navtitle)).setText("回复评论");
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.submit).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		// Every view other than submit, including back, is passed to the superclass handler.
		if (v.getId() != R.id.submit) {
			super.onClick(v);
		} else if ("".equals(content.getText().toString())) {
			ToastUtil.showMessage(this, "请输入内容");
		} else {
			Bundle extras = getIntent().getExtras();
			progressDialog.setMessage("正在回复...");
			progressDialog.show();
			// Ids become text by concatenation, so info_id 42 is sent as "42"; an extra that was
			// never put reads as 0.
			MainService.taskList.add(new Task(toString(), Task.MAKE_COMMENT, null, ActivityInfoDetail.params("token", MainService.usersInfo.getToken(),
					"info_id", extras.getInt("info_id") + "", "comment_id", extras.getInt("comment_id") + "", "content", content.getText().toString())));
		}
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		if (msg.what == Task.MAKE_COMMENT) {
			progressDialog.hide();
			if (msg.obj != null) {
				ToastUtil.showMessage(this, "回复成功");
				finish();
			} else {
				ToastUtil.showMessage(this, "回复失败");
			}
		}
	}
}
