/*
 * Lets the user create a new complaint, or edit one passed in as the "info" extra, with a title, a
 * department picked from a server-loaded list, a detail text and an optional picture. Network work
 * is queued as Task objects on MainService.taskList, tagged with this activity's toString(), and
 * results come back through refresh(), which switches on the same Task constants. The department
 * list must arrive before the department dialog can be built. A picture passes through the picker
 * dialog and onActivityResult into toUpload, which commit sends as Base64. Leaving with edits goes
 * through alertSave() and a confirmation dialog.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddComplaint extends MyActivity implements ActivityFrame,
		OnClickListener {
	/**
	 * Shared target file for picking and cropping; the picker buttons and onActivityResult all
	 * read this same URI.
	 */
	Uri uri = Uri.parse("file:///sdcard/temp.jpg");
	/**
	 * Set when dialog id 1 is first built; the picker buttons hide it through this field.
	 */
	Dialog getPhotoDialog = null;
	/**
	 * Confirmation dialog for leaving, kept in a field so its "否" button and onDestroy can reach
	 * it.
	 */
	Dialog backDialog;
	int dialogId;
	TextView commit;

	/**
	 * Non-null only in edit mode; it switches commit, the leave dialog title and alertSave between
	 * update and create behaviour.
	 */
	NewestInfo newestInfo;
	List<InfoSecondType> secondTypesList = new ArrayList<InfoSecondType>();
	/**
	 * Names parallel to secondTypesList, so an index picked in the department dialog maps straight
	 * back to the list entry.
	 */
	String[] secondTypesArray;
	EditText depart, title, detail;
	ImageView tinyImage, bigImage;
	RelativeLayout bigImageLayout;
	/**
	 * Picture chosen on this screen; null means no picture field is sent. A picture loaded from
	 * the server in edit mode is only shown, never stored here.
	 */
	Bitmap toUpload;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_complaint);

		// Each of these layouts holds a child tagged "content" (the EditText) and one tagged
		// "del_btn"; the loop makes the clear button visible only while its field has focus, and a
		// click empties the field.
		Integer [] del_btns = new Integer[]{
				R.id.title_layout,
				R.id.detail_layout
		};
		for(Integer i : del_btns){
			final View temp = findViewById(i);
			final View del_btn = temp.findViewWithTag("del_btn");
			del_btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					((EditText)temp.findViewWithTag("content")).setText("");
				}
			});
			
			temp.findViewWithTag("content").setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
						del_btn.setVisibility(View.VISIBLE);
					else
						del_btn.setVisibility(View.INVISIBLE);
				}
			});
			
		}
		
		
		findViewById(R.id.back).setOnClickListener(this);

		commit = (TextView) findViewById(R.id.commit);
		commit.setOnClickListener(this);

		title = (EditText) findViewById(R.id.title);

		depart = (EditText) findViewById(R.id.depart);
		// The department field is not typed into; clicking it opens the department choice dialog
		// (id 102).
		depart.setOnClickListener(this);

		detail = (EditText) findViewById(R.id.detail);

		tinyImage = (ImageView) findViewById(R.id.tinyImage);
		// Removes the chosen picture from the upload slot and both image views. bigImage and
		// bigImageLayout are assigned below, which works because this listener only runs after
		// onCreate has finished.
		findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toUpload = null;
				tinyImage.setImageBitmap(null);
				tinyImage.setVisibility(View.GONE);
				bigImage.setImageBitmap(null);
				bigImageLayout.setVisibility(View.GONE);
			}
		});

		bigImage = (ImageView) findViewById(R.id.bigImage);

		bigImageLayout = (RelativeLayout) findViewById(R.id.bigImageLayout);
		// Tapping the thumbnail opens the full-size overlay; tapping the large image closes it
		// again.
		tinyImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bigImageLayout.setVisibility(View.VISIBLE);
				bigImageLayout.setClickable(true);
			}
		});

		bigImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bigImageLayout.setVisibility(View.GONE);
				bigImageLayout.setClickable(false);
			}
		});

		findViewById(R.id.getPhoto).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});

		// init runs last so every view it fills in has already been looked up.
		init();
	}

	@Override
	public void init(Object... obj) {
		// The department request uses fixed ids "6" and "1"; its result arrives in refresh as
		// Task.GET_SUB_TYPE.
		Map<String, Object> getParam = new HashMap<String, Object>();
		getParam.put("info_type_id", "6");
		getParam.put("neighborhood_id", "1");
		Task task = new Task(toString(), Task.GET_SUB_TYPE, getParam, null);
		MainService.taskList.add(task);

		if (getIntent().getExtras() != null) {
			newestInfo = (NewestInfo) getIntent().getExtras().getSerializable(
					"info");
			if (newestInfo != null) {
				title.setText(newestInfo.getTitle());
				depart.setText(newestInfo.getComplaint_info()
						.getComplaint_info_type().getName());
				// The tag holds the department id that commit sends; the department dialog later
				// replaces it with a String form of the id.
				depart.setTag(newestInfo.getComplaint_info()
						.getComplaint_info_type().getId());
				detail.setText(newestInfo.getContent());
				// Only a non-null, non-empty URL starts the asynchronous load; the callback fills
				// the thumbnail and large image but leaves toUpload null.
				if (newestInfo.getComplaint_info().getPicture_url() != null
						&& !("".equals(newestInfo.getComplaint_info()
								.getPicture_url()))) {
					NetUtils.asynBitMapFromUri(newestInfo.getComplaint_info()
							.getPicture_url(), this,
							new GalHttpRequest.GalHttpLoadImageCallBack() {

								@Override
								public void imageLoaded(Bitmap bitMap) {
									tinyImage.setVisibility(View.VISIBLE);
									tinyImage.setImageBitmap(bitMap);
									bigImage.setImageBitmap(bitMap);
								}
							}, null, null, "获取投诉图片");
				}
			}

		}
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		// msg.what is matched against the Task type constants used when the tasks were queued.
		switch (msg.what) {
		case Task.GET_SUB_TYPE:// complaint departments loaded
			// For example, list [A with id 3, B with id 7] gives array ["A","B"]; picking index 1
			// in the dialog later sets the depart tag to "7".
			secondTypesList = (List<InfoSecondType>) msg.obj;
			secondTypesArray = new String[secondTypesList.size()];
			for (int i = 0; i < secondTypesList.size(); i++)
				secondTypesArray[i] = secondTypesList.get(i).getName();
			break;

		case Task.COMMIT_INFO:// add info
			String ret = (String) msg.obj;
			// The progress dialog shown by the commit click is hidden before the response is
			// inspected.
			progressDialog.hide();
			try {
				JSONObject object = new JSONObject(ret);
				// Only status 600 closes the screen; any other status, or a response that fails to
				// parse, keeps the form open with a toast.
				if (object.getInt("status") == 600) {
					ToastUtil.showMessage(ActivityAddComplaint.this, "新增成功");
					finish();
				} else
					ToastUtil.showMessage(ActivityAddComplaint.this, "新增失败");
			} catch (JSONException e1) {
				e1.printStackTrace();
				ToastUtil.showMessage(ActivityAddComplaint.this, "新增失败");
			}

			break;
		case Task.UPDATE_INFO:// update info
			progressDialog.hide();
			// A non-null NewestInfo is handed back to the caller under "return" with RESULT_OK;
			// null keeps the form open.
			NewestInfo info = (NewestInfo) msg.obj;
			if (info != null) {
				ToastUtil.showMessage(ActivityAddComplaint.this, "更新成功");
				Intent intent = new Intent();
				intent.putExtra("return", info);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.showMessage(ActivityAddComplaint.this, "更新失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity caches each created dialog by id, so these dialogs are built once and then
		// reused.
		Dialog result = null;
		switch (id) {
		case 1:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.imagepicker, null);
			setImagePickerEve(view);
			alertDialog
					.setTitle("请添加一张投诉图片")
					.setView(view)
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			getPhotoDialog = alertDialog.create();
			result = getPhotoDialog;
			break;
		case 102:
			// Before the department list has arrived, this only shows a toast and returns null.
			if (secondTypesList.size() == 0) {
				ToastUtil.showMessage(ActivityAddComplaint.this, "正在获取部门");
				break;
			}
			// In edit mode, finds the index of the current department so it shows as checked; -1
			// leaves nothing checked.
			int i = -1;
			if (newestInfo != null)
				for (int j = 0; j < secondTypesList.size(); j++) {
					if (newestInfo.getComplaint_info().getComplaint_info_type()
							.getId() == secondTypesList.get(j).getId()) {
						i = j;
						break;
					}
				}
			AlertDialog.Builder typeDialog = new AlertDialog.Builder(this);
			typeDialog.setTitle("选择部门")
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setSingleChoiceItems(
							secondTypesArray,
							(newestInfo == null ? -1 : i),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The id is stored as a String here, while init stores the raw
									// id; commit appends "" so both forms become strings.
									depart.setTag(secondTypesList.get(which)
											.getId() + "");
									depart.setText(secondTypesList.get(which)
											.getName());
									dialog.dismiss();
								}
							});
			result = typeDialog.create();
		}
		return result;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// All three fields must be non-empty; depart only gets text from the dialog or the
			// edit-mode prefill.
			if (title.getText().toString() == null
					|| "".equals(title.getText().toString())
					|| depart.getText().toString() == null
					|| "".equals(depart.getText().toString())
					|| detail.getText().toString() == null
					|| "".equals(detail.getText().toString())) {
				ToastUtil.showMessage(ActivityAddComplaint.this, "投诉未填写完整");
			} else {
				Map<String, Object> postParam;
				// Create sends info_type_id "6" and queues COMMIT_INFO; update sends the item id
				// and queues UPDATE_INFO. Both add picture only when toUpload is set.
				if (newestInfo == null) {
					progressDialog.setMessage("正在新增数据");
					postParam = new HashMap<String, Object>();
					postParam.put("token", MainService.usersInfo.getToken());
					postParam.put("info_type_id", "6");
					postParam.put("title", title.getText().toString());
					postParam.put("content", detail.getText().toString());
					postParam.put("complaint_info_type_id", depart.getTag()
							+ "");
					if(toUpload != null)
						{
						postParam.put("picture", Base64Coder.bitmapToBase64(toUpload));
						}
					Task task = new Task(toString(), Task.COMMIT_INFO, null, postParam);
					MainService.taskList.add(task);
				} else {
					progressDialog.setMessage("正在更新数据");
					postParam = new HashMap<String, Object>();
					postParam.put("token", MainService.usersInfo.getToken());
					postParam.put("id", newestInfo.getId() + "");
					postParam.put("title", title.getText().toString());
					postParam.put("content", detail.getText().toString());
					postParam.put("complaint_info_type_id", depart.getTag()
							+ "");
					if(toUpload != null)
						{
						postParam.put("picture", Base64Coder.bitmapToBase64(toUpload));
						}
					Task task = new Task(toString(), Task.UPDATE_INFO, null, postParam);
					MainService.taskList.add(task);
				}
				// Shown after queuing; refresh hides it when the matching result arrives.
				progressDialog.show();
			}
			break;
		case R.id.depart:
			showDialog(102);
			break;
		default:
			// Other ids, such as R.id.back, go to MyActivity's handler.
			super.onClick(v);
			break;
		}
	}

	/**
	 * Wires the two picker buttons; both pass the shared uri to FileUtils.getImageFromFile, and
	 * the result returns through onActivityResult.
	 */
	private void setImagePickerEve(View view) {
		View temp = view.findViewById(R.id.fromCamera);
		temp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.getImageFromFile(ActivityAddComplaint.this, uri);
				// hide keeps the cached dialog, so a later showDialog(1) can show it again.
				getPhotoDialog.hide();
			}
		});

		temp = view.findViewById(R.id.fromFiles);
		temp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.getImageFromFile(ActivityAddComplaint.this, -1, -1,
						-1, -1, uri);
				getPhotoDialog.hide();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Cancelled picks fall through and leave the current picture alone.
		case RESULT_OK:
			// A 9998 result starts cropping into uri; a 9999 result decodes uri into toUpload and
			// shows it in both image views.
			switch (requestCode) {
			case 9998:
				FileUtils.cropImage(ActivityAddComplaint.this, -1, -1, -1, -1,
						uri);
				break;
			case 9999:
				if (uri != null) {
					toUpload = FileUtils.decodeUriAsBitmap(this, uri);
					tinyImage.setVisibility(View.VISIBLE);
					tinyImage.setImageBitmap(toUpload);
					bigImage.setImageBitmap(toUpload);
					}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * showDialog(id) calls this two-argument form; id 0 builds the leave confirmation here, and
	 * every other id falls to super, which calls onCreateDialog(int).
	 */
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// This local shadows the field; the field is also set so the "否" button and onDestroy can
		// reach the dialog.
		Dialog backDialog;
		AlertDialog.Builder builder = null;
		switch (id) {
		case 0:
			builder = new AlertDialog.Builder(this);
			if (newestInfo != null)
				builder.setTitle("放弃修改投诉意见");
			else
				builder.setTitle("放弃新增投诉意见");
			// This button calls finish() directly, skipping alertSave, so the prompt does not
			// appear again.
			builder.setNegativeButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});
			builder.setPositiveButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							ActivityAddComplaint.this.backDialog.dismiss();
						}
					});

			this.backDialog = builder.create();
			backDialog = this.backDialog;
			break;
		default:
			backDialog = super.onCreateDialog(id, args);
		}
		return backDialog;
	}

	// Returns true when nothing was changed; otherwise asks before leaving.
	private boolean alertSave() {
		// In edit mode nothing has changed when title, content and department name equal the
		// loaded info; in create mode, when all three fields are empty.
		if (newestInfo != null) {
			if (newestInfo.getTitle().equals(title.getText().toString())
					&& newestInfo.getContent().equals(
							detail.getText().toString())
					&& newestInfo.getComplaint_info()
							.getComplaint_info_type().getName()
							.equals(depart.getText().toString()))
				return true;
		} else {
			if ("".equals(title.getText().toString())
					&& "".equals(depart.getText().toString())
					&& "".equals(detail.getText().toString()))
				return true;
		}
		// showDialog(0) reaches the two-argument onCreateDialog, which builds the leave
		// confirmation.
		showDialog(0);
		return false;
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the confirmation window from outliving the activity.
		if (backDialog != null)
			backDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only leaves when alertSave finds nothing to save.
		if (alertSave())
			super.onBackPressed();
	}

	@Override
	protected void myFinish() {
		// myFinish gets the same guard, so MyActivity's finish path also prompts before leaving.
		if (alertSave())
			super.myFinish();
	}

}
