/*
 * Collects title, description, price, condition, type and an optional picture for a second-hand
 * item, then queues it to MainService.taskList. A new item goes as COMMIT_INFO, and a NewestInfo
 * arriving in the "info" extra turns it into UPDATE_INFO. init always queues GET_SUB_TYPE for info
 * type 3, whose reply fills the type picker, and in edit mode copies the item's values, tags and
 * picture URL into the form. refresh handles the three replies. Pictures travel through a fixed
 * file uri to onActivityResult and wait as a Bitmap until commit, while alertSave guards leaving.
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
import android.widget.TextView;

import com.sollefen.common.FileUtils;
import com.sollefen.common.NetUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.Base64Coder;
import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.InfoSecondType;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.info.FleaMarketInfo;
import com.sollefen.greentea.model.info.NewestInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a market item (62, info type 3); with extra "info" it edits that item (91) and returns it
 * in "return".
 */
public class ActivityAddMarket extends MyActivity implements ActivityFrame {
	/**
	 * Same file uri for both sources, the crop and the decode; they must agree for the picked
	 * picture to be found.
	 */
	Uri uri = Uri.parse("file:///sdcard/temp.jpg");
	Dialog getPhotoDialog, backDialog;
	NewestInfo newestInfo;
	List<InfoSecondType> secondTypesList = new ArrayList<InfoSecondType>();
	/**
	 * type and condition keep the chosen id in their tag and only a name in their text; commit
	 * reads the tags.
	 */
	EditText title, detail, type, price, condition;
	ImageView tinyImage, bigImage;
	RelativeLayout bigImageLayout;
	/**
	 * Only a newly picked picture is held here and uploaded; a picture loaded in edit mode is only
	 * displayed.
	 */
	Bitmap toUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_market);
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
		price = (EditText) findViewById(R.id.price);
		condition = (EditText) findViewById(R.id.condition);
		tinyImage = (ImageView) findViewById(R.id.tinyImage);
		bigImage = (ImageView) findViewById(R.id.bigImage);
		bigImageLayout = (RelativeLayout) findViewById(R.id.bigImageLayout);
		// type and condition open picker dialogs 102 and 103; unlisted ids such as back go to
		// MyActivity's handler.
		for (int i : new int[] { R.id.back, R.id.commit, R.id.type, R.id.condition, R.id.getPhoto, R.id.delete, R.id.tinyImage, R.id.bigImage })
			findViewById(i).setOnClickListener(this);
		init();
	}

	@Override
	public void init(Object... obj) {
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.navtitle)).setText("卖东东");
		// Queued in both modes, since the type stays changeable when editing.
		MainService.taskList.add(new Task(toString(), Task.GET_SUB_TYPE, ActivityInfoDetail.params("info_type_id", "3", "neighborhood_id", "1"), null));
		newestInfo = extras == null ? null : (NewestInfo) extras.getSerializable("info");
		if (newestInfo != null) {
			((TextView) findViewById(R.id.navtitle)).setText("修改物品");
			title.setText(newestInfo.getTitle());
			detail.setText(newestInfo.getContent());
			FleaMarketInfo market = newestInfo.getFlea_market_info();
			// A null price becomes empty text, otherwise the number's string form; alertSave
			// builds its old value the same way, so an untouched price compares equal.
			price.setText(market.getPrice() == null ? "" : market.getPrice() + "");
			// condition_id is used directly as an index into MainService.types, matching dialog
			// 103, which stores the picked index as the id.
			condition.setText(MainService.types[market.getCondition_id()]);
			condition.setTag(market.getCondition_id());
			// The type is restored only when the item has a type name; otherwise the tag stays
			// null and commit sends no flea_market_type_id.
			if (market.getFlea_market_type().getName() != null) {
				type.setText(market.getFlea_market_type().getName());
				type.setTag(market.getFlea_market_type().getId());
			}
			// A missing or empty URL skips the download; a downloaded picture does not set
			// toUpload.
			String url = market.getPicture_url();
			if (url != null && !"".equals(url)) {
				NetUtils.asynBitMapFromUri(url, this, new GalHttpRequest.GalHttpLoadImageCallBack() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						tinyImage.setVisibility(View.VISIBLE);
						tinyImage.setImageBitmap(bitmap);
						bigImage.setImageBitmap(bitmap);
					}
				}, null, null, "获取物品图片");
			}
		}
	}

	/**
	 * msg.what names the task kind; msg.obj is the type list, the raw commit reply or the updated
	 * NewestInfo.
	 */
	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_SUB_TYPE:
			secondTypesList = (List<InfoSecondType>) msg.obj;
			break;
		case Task.COMMIT_INFO:
			progressDialog.hide();
			if (ActivityInfoDetail.ok(msg.obj)) {
				ActivityInfoDetail.sendBehavior(toString(), "post_market");
				ToastUtil.showMessage(this, "新增成功");
				finish();
			} else {
				try {
					// A failed commit shows the reply's "message" field when the reply parses as
					// JSON, and the fixed failure text otherwise.
					ToastUtil.showMessage(this, new JSONObject((String) msg.obj).optString("message", "新增失败"));
				} catch (Exception e) {
					ToastUtil.showMessage(this, "新增失败");
				}
			}
			break;
		case Task.UPDATE_INFO:
			progressDialog.hide();
			// A non-null result is the updated item, returned to the caller under "return" with
			// RESULT_OK.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			commit();
			break;
		case R.id.type:
			showDialog(102);
			break;
		case R.id.condition:
			showDialog(103);
			break;
		case R.id.getPhoto:
			showDialog(1);
			break;
		case R.id.delete:
			// Dropping toUpload keeps the picture out of the next commit; both previews and the
			// enlarged layout are hidden.
			toUpload = null;
			tinyImage.setImageBitmap(null);
			tinyImage.setVisibility(View.GONE);
			bigImage.setImageBitmap(null);
			bigImageLayout.setVisibility(View.GONE);
			break;
		case R.id.tinyImage:
		case R.id.bigImage:
			bigImageLayout.setVisibility(v == tinyImage ? View.VISIBLE : View.GONE);
			bigImageLayout.setClickable(v == tinyImage);
			break;
		default:
			super.onClick(v);
		}
	}

	private void commit() {
		// By Java precedence this reads (new item and no type) or no condition: a condition is
		// always required, a type only for new items; a blank title, description or price also
		// blocks.
		boolean empty = newestInfo == null && type.getTag() == null || condition.getTag() == null;
		for (EditText e : new EditText[] { title, detail, price })
			empty |= "".equals(e.getText().toString());
		if (empty) {
			ToastUtil.showMessage(this, "请填写完整");
			return;
		}
		// condition_id comes from the tag, an Integer index into MainService.types, sent as text
		// such as "2".
		Map<String, Object> postParam = ActivityInfoDetail.params("token", MainService.usersInfo.getToken(), "title", title.getText().toString(),
				"content", detail.getText().toString(), "price", price.getText().toString(), "condition_id", condition.getTag() + "");
		if (type.getTag() != null)
			postParam.put("flea_market_type_id", type.getTag() + "");
		if (toUpload != null)
			postParam.put("picture", Base64Coder.bitmapToBase64(toUpload));
		// New items add info_type_id "3"; edits add the item's id instead, and refresh hides the
		// progress dialog later.
		if (newestInfo == null) {
			progressDialog.setMessage("正在新增数据");
			postParam.put("info_type_id", "3");
			MainService.taskList.add(new Task(toString(), Task.COMMIT_INFO, null, postParam));
		} else {
			progressDialog.setMessage("正在更新数据");
			postParam.put("id", newestInfo.getId() + "");
			MainService.taskList.add(new Task(toString(), Task.UPDATE_INFO, null, postParam));
		}
		progressDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// 0 confirms leaving, 1 offers camera or files, 102 lists the fetched item types and 103
		// the conditions.
		switch (id) {
		case 0:
			backDialog = new AlertDialog.Builder(this).setTitle(newestInfo != null ? "放弃修改物品" : "放弃新增物品")
					.setNegativeButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setPositiveButton("否", null).create();
			return backDialog;
		case 1:
			View view = LayoutInflater.from(this).inflate(R.layout.imagepicker, null);
			view.findViewById(R.id.fromCamera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileUtils.getImageFromFile(ActivityAddMarket.this, uri);
					getPhotoDialog.hide();
				}
			});
			view.findViewById(R.id.fromFiles).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileUtils.getImageFromFile(ActivityAddMarket.this, -1, -1, -1, -1, uri);
					getPhotoDialog.hide();
				}
			});
			getPhotoDialog = new AlertDialog.Builder(this).setTitle("请添加一张物品图片").setView(view).setNegativeButton("取消", null).create();
			return getPhotoDialog;
		case 102:
			// Until the GET_SUB_TYPE reply arrives, a toast is shown and null returned; showDialog
			// keeps only created dialogs, so a later tap retries, while a created one is reused as
			// built.
			if (secondTypesList.size() == 0) {
				ToastUtil.showMessage(this, "正在获取物品类型");
				return null;
			}
			String[] names = new String[secondTypesList.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = secondTypesList.get(i).getName();
			return new AlertDialog.Builder(this).setTitle("选择物品类型").setNegativeButton("取消", null)
					.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							type.setTag(secondTypesList.get(which).getId());
							type.setText(secondTypesList.get(which).getName());
							dialog.dismiss();
						}
					}).create();
		case 103:
			return new AlertDialog.Builder(this).setTitle("选择新旧程度").setNegativeButton("取消", null)
					.setSingleChoiceItems(MainService.types, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list position is both the stored condition id and the index of
							// the name shown.
							condition.setTag(which);
							condition.setText(MainService.types[which]);
							dialog.dismiss();
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		// Non-OK results have already returned; 9998 hands the picture at uri to cropImage, and
		// 9999 decodes it into toUpload and both previews.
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
		// Only these three texts are compared, in the same order as the old values.
		EditText[] fields = { title, detail, price };
		// New items compare against nulls treated as empty text, so any typed title, description
		// or price brings up dialog 0 and returns false.
		String[] old = newestInfo == null ? new String[3] : new String[] { newestInfo.getTitle(), newestInfo.getContent(),
				newestInfo.getFlea_market_info().getPrice() == null ? "" : newestInfo.getFlea_market_info().getPrice() + "" };
		for (int i = 0; i < fields.length; i++) {
			if (!(old[i] == null ? "" : old[i]).equals(fields[i].getText().toString())) {
				showDialog(0);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The confirmation is dismissed so it does not outlive the destroyed window.
		if (backDialog != null)
			backDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * The back key and myFinish both leave only when alertSave finds no change.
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
