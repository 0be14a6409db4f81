/*
 * Screen for creating a new help request or editing an existing one, made of a title, a detail
 * text and an optional picture. init reads an optional serialized NewestInfo from the intent; if
 * one is present the screen is in edit mode, with the fields prefilled and the stored picture
 * loaded asynchronously. A picture is chosen through a dialog, returns through onActivityResult
 * and is kept in toUpload. Commit queues a Task on MainService.taskList, and the reply arrives in
 * refresh, keyed by msg.what. Leaving with unsaved text shows a confirmation dialog.
 */
package com.sollefen.greentea.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollefen.common.FileUtils;
import com.sollefen.common.MedalUtil;
import com.sollefen.common.NetUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.Base64Coder;
import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.galhttprequest.GalHttpRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddHelp extends MyActivity implements ActivityFrame, View.OnClickListener {
	
	EditText title, detail;
	ImageView tinyImage, bigImage;
	RelativeLayout bigImageLayout;
	/**
	 * A non-null value means edit mode; it is set only in init and also decides which confirmation
	 * title is shown.
	 */
	NewestInfo newestInfo;
	/**
	 * The picture to send; when null, commit sends no picture parameter.
	 */
	Bitmap toUpload;
	/**
	 * getPhotoDialog is assigned when the picker dialog is first built, and the picker buttons
	 * hide it.
	 */
	Dialog getPhotoDialog = null, backDialog;
	/**
	 * Copied from newestInfo and sent only with updates.
	 */
	int id;
	/**
	 * One fixed file location shared by the picker, the crop step and the final decode, so all
	 * three read and write the same image.
	 */
	Uri uri = Uri.parse("file:///sdcard/temp.jpg");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_help);

		// For each input row, the clear button and the field are found by the tags "del_btn" and
		// "content"; temp is final so the listeners can capture the row id.
		Integer[] del_btns = { R.id.title_layout, R.id.detail_layout };
		for (Integer integer : del_btns) {
			final int temp = integer;
			final View del_btn = findViewById(temp).findViewWithTag("del_btn");
			del_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((EditText) findViewById(temp).findViewWithTag("content")).setText("");
				}
			});

			findViewById(temp).findViewWithTag("content").setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The clear button is visible only while that row's field has focus.
					if (hasFocus) {
						del_btn.setVisibility(View.VISIBLE);
					} else {
						del_btn.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);

		title = (EditText) findViewById(R.id.title);
		detail = (EditText) findViewById(R.id.detail);
		tinyImage = (ImageView) findViewById(R.id.tinyImage);
		bigImage = (ImageView) findViewById(R.id.bigImage);
		bigImageLayout = (RelativeLayout) findViewById(R.id.bigImageLayout);

		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing toUpload means the next commit omits the picture; both image views are
				// emptied and hidden.
				toUpload = null;
				tinyImage.setImageBitmap(null);
				tinyImage.setVisibility(View.GONE);
				bigImage.setImageBitmap(null);
				bigImageLayout.setVisibility(View.GONE);
			}
		});

		tinyImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The overlay is made clickable only while visible, so it catches taps only when
				// shown.
				bigImageLayout.setVisibility(View.VISIBLE);
				bigImageLayout.setClickable(true);
			}
		});

		bigImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bigImageLayout.setVisibility(View.GONE);
				bigImageLayout.setClickable(false);
			}
		});

		findViewById(R.id.getPhoto).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showDialog builds the dialog once through onCreateDialog and reuses it on later
				// calls.
				showDialog(DIALOG_GETPHOTO);
			}
		});

		init();
	}

	/**
	 * Distinct from id 0, which the back-confirmation dialog uses.
	 */
	private static final int DIALOG_GETPHOTO = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_GETPHOTO:
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				View view = LayoutInflater.from(ActivityAddHelp.this).inflate(R.layout.imagepicker, null);
				setImagePickerEve(view);
				alertDialog
						.setTitle("请添加一张活动图片")
						.setView(view)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				getPhotoDialog = alertDialog.create();
				return getPhotoDialog;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commit:

				// Both fields must be non-empty; text is not trimmed, so whitespace alone passes.
				if (title.getText().toString() == null || "".equals(title.getText().toString()) || detail.getText().toString() == null || "".equals(detail.getText().toString())) {
					ToastUtil.showMessage(ActivityAddHelp.this, "请填写完整");
					return;
				}
				Map<String, Object> postParam = new HashMap<String, Object>();
				// Create mode sends info_type_id "2"; edit mode sends the stored id instead. The
				// picture is Base64-encoded only when one was picked.
				if (newestInfo == null) {
					progressDialog.setMessage("正在新增数据");
					postParam.put("token", MainService.usersInfo.getToken());
					postParam.put("info_type_id", "2");
					postParam.put("title", title.getText().toString());
					postParam.put("content", detail.getText().toString());
					if (toUpload != null) {
						postParam.put("picture", Base64Coder.bitmapToBase64(toUpload));
					}
					// Nothing is sent here: the task is queued, and its reply comes back through
					// refresh under the same Task constant.
					Task task = new Task(this.toString(), Task.COMMIT_INFO, null, postParam);
					MainService.taskList.add(task);
				} else {
					progressDialog.setMessage("正在更新数据");
					postParam.put("token", MainService.usersInfo.getToken());
					postParam.put("id", id + "");
					postParam.put("title", title.getText().toString());
					postParam.put("content", detail.getText().toString());
					if (toUpload != null) {
						postParam.put("picture", Base64Coder.bitmapToBase64(toUpload));
					}
					Task task = new Task(this.toString(), Task.UPDATE_INFO, null, postParam);
					MainService.taskList.add(task);
				}
				// Hidden again in refresh for both reply types.
				progressDialog.show();
				break;
		}
		// super.onClick receives every click, commit included.
		super.onClick(v);
	}

	@Override
	public void init(Object... obj) {
		// Extras are absent in create mode; newestInfo then stays null.
		if (getIntent().getExtras() != null) {
			newestInfo = (NewestInfo) getIntent().getExtras().getSerializable("info");
			if (newestInfo != null) {
				id = newestInfo.getId();
				title.setText(newestInfo.getTitle());
				detail.setText(newestInfo.getContent());
				// In edit mode getHelp_info() must be non-null, because getPicture_url is called
				// on it without a check.
				if (newestInfo.getHelp_info().getPicture_url() != null) {
					NetUtils.asynBitMapFromUri(newestInfo.getHelp_info().getPicture_url(), this, new GalHttpRequest.GalHttpLoadImageCallBack() {

						@Override
						public void imageLoaded(Bitmap bitmap) {
							tinyImage.setVisibility(View.VISIBLE);
							tinyImage.setImageBitmap(bitmap);
							bigImage.setImageBitmap(bitmap);
						}
					}, null, null, "获取帮助图片");
				}
			}
		}
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		// COMMIT_INFO carries the raw JSON string, while UPDATE_INFO carries a parsed NewestInfo,
		// or null on failure.
		switch (msg.what) {
			case Task.COMMIT_INFO:
				String ret = (String) msg.obj;
				progressDialog.hide();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(ret);
					// A status of 600 counts as success; any other status shows the server's
					// message and keeps the screen open.
					if (jsonObject.getInt("status") == 600) {
						try {

							Map<String, Object> getParam = new HashMap<String, Object>();
							getParam.put("app_key", "YOUR_APP_KEY");
							getParam.put("uid", MainService.usersInfo.getPlayer_uid());
							getParam.put("behavior_name", "post_help");
							Date now = new Date();
							// The timestamp is in seconds, for example 1700000000123 ms / 1000 =
							// 1700000000, and the same value goes into both the parameter and the
							// signed string.
							Long longTime = new Long(now.getTime() / 1000);
							getParam.put("timestamp", longTime.intValue());

							// Signed request string for the medal behavior API
							StringBuilder s = new StringBuilder();
							// The signed text is
							// "POST&/api/v1/players/<uid>/behaviors&behavior_name=post_help&timestamp=<seconds>",
							// hashed with MedalUtil.sha1 and the secret; the token is that digest
							// minus its last character.
							s.append("POST&");
							s.append("/api/v1/players/" + MainService.usersInfo.getPlayer_uid() + "/");
							s.append("behaviors");
							s.append("&behavior_name=");
							s.append("post_help");
							s.append("&timestamp=");
							s.append(longTime.intValue());
							String baseStr = MedalUtil.sha1(s.toString(), "YOUR_SECRET_KEY");

							String token = baseStr.substring(0, baseStr.length() - 1);

							getParam.put("token", token);

							Task task = new Task(this.toString(), Task.TRIGGER_BEHAVIOR, getParam, null);
							MainService.taskList.add(task);

						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtil.showMessage(ActivityAddHelp.this, "新增成功");
						ActivityAddHelp.this.finish();
					} else {
						ToastUtil.showMessage(ActivityAddHelp.this, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Task.UPDATE_INFO:
				progressDialog.hide();
				NewestInfo info = (NewestInfo) msg.obj;
				if (info != null) {
					ToastUtil.showMessage(ActivityAddHelp.this, "更新成功");
					Intent intent = new Intent();
					intent.putExtra("return", info);
					// Returns the updated info to the caller under the extra "return" with
					// RESULT_OK.
					ActivityAddHelp.this.setResult(RESULT_OK, intent);
					ActivityAddHelp.this.finish();
				} else {
					ToastUtil.showMessage(ActivityAddHelp.this, "更新失败");
				}
				break;
		}

	}

	/**
	 * Both picker buttons write to the same uri. The dialog is hidden rather than dismissed, so
	 * the same instance is shown again next time.
	 */
	private void setImagePickerEve(View view) {
		view.findViewById(R.id.fromCamera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileUtils.getImageFromFile(ActivityAddHelp.this, uri);
						getPhotoDialog.hide();
					}
				});
		view.findViewById(R.id.fromFiles).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileUtils.getImageFromFile(ActivityAddHelp.this, -1, -1, -1, -1, uri);
						getPhotoDialog.hide();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored, so toUpload keeps its previous picture.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Result code 9998 starts the crop step on uri. Result code 9999 decodes the file
				// at uri into toUpload and shows it in both views.
				case 9998:
					FileUtils.cropImage(ActivityAddHelp.this, -1, -1, -1, -1, uri);
					break;
				case 9999:
					if (uri != null) {
						toUpload = FileUtils.decodeUriAsBitmap(ActivityAddHelp.this, uri);
						tinyImage.setVisibility(View.VISIBLE);
						tinyImage.setImageBitmap(toUpload);
						bigImage.setImageBitmap(toUpload);
					}

					break;
			}
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
			case 0:
				// The title differs between edit and create mode. The negative button finishes
				// without saving, and the positive button only closes the dialog.
				AlertDialog.Builder backBuilder = new AlertDialog.Builder(this);
				if (newestInfo != null)
					backBuilder.setTitle("放弃修改求助");
				else
					backBuilder.setTitle("放弃新增求助");
				backBuilder.setNegativeButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				backBuilder.setPositiveButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						backDialog.dismiss();
					}
				});
				backDialog = backBuilder.create();
				return backDialog;
		}
		// Passing other ids to super lets the default implementation reach onCreateDialog(int),
		// where the picker dialog is built.
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the destroyed
		// activity's window.
		if (backDialog != null) {
			backDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Returns true when nothing typed would be lost. In edit mode the text is compared with the
	 * original title and content, and picture changes are not counted. In create mode any
	 * non-empty field counts, for example title "a" with an empty detail: the dialog is shown and
	 * the method returns false.
	 */
	private boolean alertSave() {
		if (newestInfo != null) {
			if (!newestInfo.getTitle().equals(title.getText().toString()) || !newestInfo.getContent().equals(detail.getText().toString())) {
				showDialog(0);
				return false;
			}

		} else {
			if (!"".equals(title.getText().toString()) || !"".equals(detail.getText().toString())) {
				showDialog(0);
				return false;
			}
		}
		return true;
	}

	/**
	 * Back is allowed through only when alertSave finds nothing to lose; otherwise the
	 * confirmation dialog decides.
	 */
	@Override
	public void onBackPressed() {
		if (alertSave())
			super.onBackPressed();
	}

	/**
	 * Gated by the same check as onBackPressed, so this exit path also asks before discarding
	 * text.
	 */
	@Override
	protected void myFinish() {
		if (alertSave())
			super.myFinish();
	}
}
