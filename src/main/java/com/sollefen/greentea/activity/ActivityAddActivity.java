/*
 * Collects the title, content, place, start and end time, type and optional picture of an activity
 * post, then queues it to MainService.taskList. A new post goes as COMMIT_INFO; when a NewestInfo
 * arrived in the "info" extra, the change goes as UPDATE_INFO. init fills the form and, unless a
 * sub-type came in the extras, queues GET_SUB_TYPE, whose list later feeds the type picker.
 * refresh receives the replies of all three task kinds. Pictures pass through a fixed file uri and
 * onActivityResult and wait as a Bitmap until commit. Back and myFinish go through alertSave,
 * which asks first when a text field has changed.
 */
package com.sollefen.greentea.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sollefen.common.FileUtils;
import com.sollefen.common.NetUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.Base64Coder;
import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.InfoSecondType;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts an activity (62, info type 1) or, with extras "sub_type"/"name", a carpool; with extra
 * "info" it edits that activity (91) and returns it in "return".
 */
public class ActivityAddActivity extends MyActivity implements ActivityFrame {
	/**
	 * Shared target of both image sources, the crop step and the decode in onActivityResult; all
	 * of them must use this same uri for the picked picture to be found.
	 */
	Uri uri = Uri.parse("file:///sdcard/temp.jpg");
	/**
	 * Kept so the image picker can hide itself from its own buttons and so onDestroy can dismiss
	 * the back confirmation.
	 */
	Dialog getPhotoDialog, backDialog;
	/**
	 * Non-null only in edit mode; commit, alertSave and the dialog titles branch on it.
	 */
	NewestInfo newestInfo;
	/**
	 * Starts empty so dialog 102 can test size() before the GET_SUB_TYPE reply replaces it.
	 */
	List<InfoSecondType> secondTypesList = new ArrayList<InfoSecondType>();
	EditText title, detail, type, locale, timeBegin, timeEnd;
	ImageView tinyImage, bigImage;
	RelativeLayout bigImageLayout;
	/**
	 * Newly picked picture, or null; only this bitmap is sent by commit, so a picture merely
	 * loaded for display in edit mode is not uploaded again.
	 */
	Bitmap toUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_activity);
		// Each of the two wrappers holds a child tagged "content" and one tagged "del_btn"; the
		// button clears its own field and is visible only while that field has focus.
		for (int i : new int[] { R.id.title_layout, R.id.detail_layout }) {
			final View temp = findViewById(i);
			final View del_btn = temp.findViewWithTag("del_btn");
			del_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((EditText) temp.findViewWithTag("content")).setText("");
				}
			});
			temp.findViewWithTag("content").setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					del_btn.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
		title = (EditText) findViewById(R.id.title);
		detail = (EditText) findViewById(R.id.detail);
		type = (EditText) findViewById(R.id.type);
		locale = (EditText) findViewById(R.id.locale);
		timeBegin = (EditText) findViewById(R.id.timeBegin);
		timeEnd = (EditText) findViewById(R.id.timeEnd);
		tinyImage = (ImageView) findViewById(R.id.tinyImage);
		bigImage = (ImageView) findViewById(R.id.bigImage);
		bigImageLayout = (RelativeLayout) findViewById(R.id.bigImageLayout);
		// R.id.type is left out here: init makes it clickable only when a sub-type list is to be
		// fetched.
		for (int i : new int[] { R.id.back, R.id.commit, R.id.timeBegin, R.id.timeEnd, R.id.getPhoto, R.id.delete, R.id.tinyImage, R.id.bigImage })
			findViewById(i).setOnClickListener(this);
		// init runs after every view field is assigned, since it writes into them.
		init();
	}

	@Override
	public void init(Object... obj) {
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.navtitle)).setText(extras != null && extras.getString("name") != null ? "发起" + extras.getString("name") : "发起活动");
		// A carpool comes with its sub-type; -1 means the server has none, so the picker stays.
		if (extras != null && extras.getInt("sub_type", -1) != -1) {
			type.setText(extras.getString("name"));
			type.setTag(extras.getInt("sub_type"));
		} else {
			// The type picker opens on click only in this branch; with a sub_type extra the type
			// stays fixed to that value.
			type.setOnClickListener(this);
			// Asks for the sub-types of info type 1; refresh stores the reply in secondTypesList.
			MainService.taskList.add(new Task(toString(), Task.GET_SUB_TYPE, ActivityInfoDetail.params("info_type_id", "1", "neighborhood_id", "1"), null));
		}
		// A missing "info" extra leaves newestInfo null, which keeps the screen in new-post mode.
		newestInfo = extras == null ? null : (NewestInfo) extras.getSerializable("info");
		if (newestInfo != null) {
			((TextView) findViewById(R.id.navtitle)).setText("修改活动");
			title.setText(newestInfo.getTitle());
			detail.setText(newestInfo.getContent());
			locale.setText(newestInfo.getActivity_info().getLocale());
			timeBegin.setText(newestInfo.getActivity_info().getTime_begin());
			timeEnd.setText(newestInfo.getActivity_info().getTime_end());
			// An empty or missing picture_url skips the download; a loaded picture is only
			// displayed and toUpload stays null.
			String url = newestInfo.getActivity_info().getPicture_url();
			if (url != null && !"".equals(url)) {
				NetUtils.asynBitMapFromUri(url, this, new GalHttpRequest.GalHttpLoadImageCallBack() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						tinyImage.setVisibility(View.VISIBLE);
						tinyImage.setImageBitmap(bitmap);
						bigImage.setImageBitmap(bitmap);
					}
				}, null, null, "获取活动图片");
			}
		}
	}

	/**
	 * Called with the reply of a queued task: msg.what is the task kind and msg.obj its result.
	 */
	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_SUB_TYPE:
			secondTypesList = (List<InfoSecondType>) msg.obj;
			break;
		case Task.COMMIT_INFO:
			progressDialog.hide();
			// ActivityInfoDetail.ok judges the raw reply; only on success is the post_activity
			// behaviour recorded and the screen closed.
			if (ActivityInfoDetail.ok(msg.obj)) {
				ActivityInfoDetail.sendBehavior(toString(), "post_activity");
				ToastUtil.showMessage(this, "新增成功");
				finish();
			} else {
				// A failed commit shows the reply's "message" field when the reply parses as JSON,
				// and the fixed failure text otherwise.
				try {
					ToastUtil.showMessage(this, new JSONObject((String) msg.obj).optString("message", "新增失败"));
				} catch (Exception e) {
					ToastUtil.showMessage(this, "新增失败");
				}
			}
			break;
		case Task.UPDATE_INFO:
			progressDialog.hide();
			// A null result means the update failed; otherwise it is the updated NewestInfo,
			// handed back to the caller under "return" with RESULT_OK.
			if (msg.obj != null) {
				ToastUtil.showMessage(this, "更新成功");
				setResult(RESULT_OK, new Intent().putExtra("return", (NewestInfo) msg.obj));
				finish();
			} else {
				ToastUtil.showMessage(this, "更新失败");
			}
			break;
		}
	}

	/**
	 * R.id.back and any other id not listed here fall through to MyActivity's handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			commit();
			break;
		case R.id.type:
			showDialog(102);
			break;
		case R.id.timeBegin:
		case R.id.timeEnd:
			pickTime((EditText) v);
			break;
		case R.id.getPhoto:
			showDialog(1);
			break;
		case R.id.delete:
			// Clearing toUpload drops the picture from the next commit; both previews and the
			// enlarged layout are hidden.
			toUpload = null;
			tinyImage.setImageBitmap(null);
			tinyImage.setVisibility(View.GONE);
			bigImage.setImageBitmap(null);
			bigImageLayout.setVisibility(View.GONE);
			break;
		case R.id.tinyImage:
		case R.id.bigImage:
			// Tapping the thumbnail opens the enlarged view and makes it clickable; tapping the
			// enlarged picture closes it again.
			bigImageLayout.setVisibility(v == tinyImage ? View.VISIBLE : View.GONE);
			bigImageLayout.setClickable(v == tinyImage);
			break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * Validates the form, builds the request map and queues exactly one task; the progress dialog
	 * stays up until refresh hides it.
	 */
	private void commit() {
		// A new post must have a picked type (the tag holds its id), while an edit may keep none;
		// then any blank field among the five marks the form incomplete.
		boolean empty = newestInfo == null && type.getTag() == null;
		for (EditText e : new EditText[] { title, detail, locale, timeBegin, timeEnd })
			empty |= "".equals(e.getText().toString());
		if (empty) {
			ToastUtil.showMessage(this, "请填写完整");
			return;
		}
		// Both times are written as zero-padded "yyyy-MM-dd HH:mm", so string order equals time
		// order: month 9 is "09" and sorts before "10".
		if (timeEnd.getText().toString().compareTo(timeBegin.getText().toString()) < 0) {
			ToastUtil.showMessage(this, "结束时间不能早于开始时间");
			return;
		}
		Map<String, Object> postParam = ActivityInfoDetail.params("token", MainService.usersInfo.getToken(), "title", title.getText().toString(),
				"content", detail.getText().toString(), "locale", locale.getText().toString(), "time_begin", timeBegin.getText().toString(),
				"time_end", timeEnd.getText().toString());
		// Concatenation turns the Integer tag into text, so id 4 is sent as "4".
		if (type.getTag() != null)
			postParam.put("activity_type_id", type.getTag() + "");
		if (toUpload != null)
			postParam.put("picture", Base64Coder.bitmapToBase64(toUpload));
		// A new post adds info_type_id "1"; an edit adds the id of the info being changed instead.
		if (newestInfo == null) {
			progressDialog.setMessage("正在新增数据");
			postParam.put("info_type_id", "1");
			MainService.taskList.add(new Task(toString(), Task.COMMIT_INFO, null, postParam));
		} else {
			progressDialog.setMessage("正在更新数据");
			postParam.put("id", newestInfo.getId() + "");
			MainService.taskList.add(new Task(toString(), Task.UPDATE_INFO, null, postParam));
		}
		// Shown after the task is queued; the COMMIT_INFO or UPDATE_INFO branch of refresh hides
		// it.
		progressDialog.show();
	}

	/** Date then time picker; writes "yyyy-MM-dd HH:mm". */
	private void pickTime(final EditText field) {
		// Both pickers start at the current date and time.
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				new TimePickerDialog(ActivityAddActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// DatePicker months count from 0, so month 0 is written "01"; hour 9 and
						// minute 7 become "09:07".
						field.setText(String.format("%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Builds the dialogs opened by showDialog: 0 confirms leaving, 1 picks the picture source and
	 * 102 picks the activity type.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The negative button "是" finishes the screen; "否" only closes the dialog.
		case 0:
			backDialog = new AlertDialog.Builder(this).setTitle(newestInfo != null ? "放弃修改活动" : "放弃新增活动")
					.setNegativeButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setPositiveButton("否", null).create();
			return backDialog;
		// Both buttons start a pick that writes to uri and whose result returns through
		// onActivityResult; the dialog hides itself right after.
		case 1:
			View view = LayoutInflater.from(this).inflate(R.layout.imagepicker, null);
			view.findViewById(R.id.fromCamera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileUtils.getImageFromFile(ActivityAddActivity.this, uri);
					getPhotoDialog.hide();
				}
			});
			view.findViewById(R.id.fromFiles).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileUtils.getImageFromFile(ActivityAddActivity.this, -1, -1, -1, -1, uri);
					getPhotoDialog.hide();
				}
			});
			getPhotoDialog = new AlertDialog.Builder(this).setTitle("请添加一张活动图片").setView(view).setNegativeButton("取消", null).create();
			return getPhotoDialog;
		case 102:
			// Until the GET_SUB_TYPE reply arrives, a toast is shown and null returned; showDialog
			// keeps only a created dialog, so a later tap tries again, while a created one is
			// reused with the list it was built from.
			if (secondTypesList.size() == 0) {
				ToastUtil.showMessage(this, "正在获取活动类型");
				return null;
			}
			String[] names = new String[secondTypesList.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = secondTypesList.get(i).getName();
			return new AlertDialog.Builder(this).setTitle("选择活动类型").setNegativeButton("取消", null)
					.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen item's id goes to the tag that commit sends as
							// activity_type_id, and its name to the visible text.
							type.setTag(secondTypesList.get(which).getId());
							type.setText(secondTypesList.get(which).getName());
							dialog.dismiss();
						}
					}).create();
		}
		// Ids not handled here go to the base class.
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode != RESULT_OK)
			return;
		// A 9998 result passes the picture at uri on to cropImage; a 9999 result decodes the file
		// at uri into toUpload and shows it in both image views.
		if (requestCode == 9998) {
			FileUtils.cropImage(this, -1, -1, -1, -1, uri);
		} else if (requestCode == 9999) {
			toUpload = FileUtils.decodeUriAsBitmap(this, uri);
			tinyImage.setVisibility(View.VISIBLE);
			tinyImage.setImageBitmap(toUpload);
			bigImage.setImageBitmap(toUpload);
		}
	}

	/** True when nothing was changed; otherwise asks before leaving. */
	private boolean alertSave() {
		// The two arrays must stay in the same order, field i against old value i.
		EditText[] fields = { title, detail, locale, timeBegin, timeEnd };
		// In new mode all old values are null and compared as empty text, so typing only a title
		// already makes it differ and brings up dialog 0.
		String[] old = newestInfo == null ? new String[5] : new String[] { newestInfo.getTitle(), newestInfo.getContent(),
				newestInfo.getActivity_info().getLocale(), newestInfo.getActivity_info().getTime_begin(), newestInfo.getActivity_info().getTime_end() };
		for (int i = 0; i < fields.length; i++) {
			// The first differing field shows the confirmation and returns false, so the caller
			// does not leave; leaving then happens only through the dialog's "是".
			if (!(old[i] == null ? "" : old[i]).equals(fields[i].getText().toString())) {
				showDialog(0);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Dismisses the confirmation if it was ever built, so a dialog still on screen is not left
		// attached to the destroyed window.
		if (backDialog != null)
			backDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Both the system back key and myFinish leave only when alertSave returns true.
	 */
	@Override
	public void onBackPressed() {
		if (alertSave())
			super.onBackPressed();
	}

	@Override
	protected void myFinish() {
		if (alertSave())
			super.myFinish();
	}
}
