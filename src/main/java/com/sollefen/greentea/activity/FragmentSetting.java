/*
 * Shows and edits the signed-in user's profile settings: avatar, background picture, gender and
 * birthday, plus password change and logout. onCreate inflates a single root view, fills it from
 * MainService.usersInfo through init and wires the listeners; onCreateView only reattaches that
 * view. Changes are sent by queuing Task objects on MainService.taskList, and results arrive
 * through refresh. refresh chains the steps: the profile update first, then a pending avatar
 * upload, then a pending background upload. onActivityResult turns picked images into bitmaps and
 * Base64 strings, and the setAvatar flag decides whether the avatar or the background is the
 * target.
 */
package com.sollefen.greentea.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.FileUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.common.UiUtils;
import com.sollefen.custome.Base64Coder;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.index.FragmentLeftMenu;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 个人设置
 */
public class FragmentSetting extends MyFragmentSliding implements
		ActivityFrame {
	Dialog getAvatarDialog, getBgDialog;
	TextView maleBtn, femaleBtn, birthday;
	/**
	 * Text color for the gender button that is not selected; the selected one is drawn white on
	 * the register_seclect_sex drawable.
	 */
	int genderColor;
	Calendar calendar;
	View imagePickerDialogViewHead, imagePickerDialogViewBg;
	static final int PICK_FROM_CAMERA = 1;
	static final int PICK_FROM_FILE = 2;
	Uri mImageCaptureUri;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	TextView nickname;
	ImageView avatar ,avatarLayout;
	View root;
	/**
	 * Set by the modifyAvatar and modifyBackground buttons before their picker dialog opens; the
	 * picker listeners and onActivityResult read it to choose the size and target of the image.
	 */
	boolean setAvatar = true;
	/**
	 * Base64 text of a newly picked avatar; a non-empty value means an upload is still pending,
	 * and it is reset to "" only after a successful MODIFY_AVATAR result.
	 */
	String avatarBase64Coder = "";
	/**
	 * Base64 text of a newly picked background, pending in the same way until a successful
	 * MODIFY_BACKGROUND result.
	 */
	String backgroundBase64Coder = "";
	ProgressDialog progressDialog;
	
	/**
	 * Shared file location used for both the avatar and the background image requests, so only one
	 * pick can be in progress at a time.
	 */
	Uri uri = Uri.parse("file:///sdcard/temp.jpg");
	
	/**
	 * Static, so the picked bitmaps are still available when refresh installs them into
	 * MainService.usersInfo after an upload succeeds.
	 */
	static Bitmap tempAvatar, tempBg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// root is built once in onCreate and returned again on each view creation; a view that
		// still has a parent cannot be added to another container, so it is detached first.
		if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		
		return root;
	}

	/**
	 * 界面创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
		root = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_setting, null);
		root.findViewById(R.id.submit).setVisibility(View.VISIBLE);
		root.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						submitChange();
					}
				});

		((TextView) root.findViewById(R.id.navtitle)).setText("设置");
		root.findViewById(R.id.add).setVisibility(View.GONE);
		// Exact class comparison: only an ActivityBase host shows the menu button, and any other
		// host gets a back button instead. refresh uses the same test to decide whether to finish
		// the activity.
		if (getActivity().getClass() == ActivityBase.class) {
			root.findViewById(R.id.menu).setOnClickListener(this);
		} else {
			root.findViewById(R.id.menu).setVisibility(View.GONE);
			root.findViewById(R.id.back).setVisibility(View.VISIBLE);
			root.findViewById(R.id.back).setOnClickListener(this);
		}

		genderColor = getResources().getColor(R.color.gender_color);

		imagePickerDialogViewHead = LayoutInflater.from(getActivity())
				.inflate(R.layout.imagepicker, null);
		imagePickerDialogViewBg = LayoutInflater.from(getActivity()).inflate(
				R.layout.imagepicker, null);

		avatarLayout = (ImageView) root.findViewById(R.id.avatarLayout);
		avatar = (ImageView) root.findViewById(R.id.headImage);
		nickname = (TextView) root.findViewById(R.id.nickname);
		maleBtn = (TextView) root.findViewById(R.id.male);
		femaleBtn = (TextView) root.findViewById(R.id.female);
		birthday = (TextView) root.findViewById(R.id.birthday);

		// Must run after the views above are looked up, because init writes into them directly.
		init(true);

		birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dialog ids 110, 111 and 200 match the cases in onCreateDialog and
				// onPrepareDialog.
				getActivity().showDialog(200);
			}
		});
		maleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				femaleBtn.setBackgroundResource(0);
				maleBtn.setTextColor(Color.WHITE);
				femaleBtn.setTextColor(genderColor);
				maleBtn.setBackgroundResource(R.drawable.register_seclect_sex);
			}
		});
		femaleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maleBtn.setBackgroundResource(0);
				femaleBtn.setTextColor(Color.WHITE);
				maleBtn.setTextColor(genderColor);
				femaleBtn.setBackgroundResource(R.drawable.register_seclect_sex);
			}
		});
		root.findViewById(R.id.modifyAvatar).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						setAvatar = true;
						getActivity().showDialog(110);
					}
				});

		root.findViewById(R.id.modifyBackground).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						setAvatar = false;
						getActivity().showDialog(111);
					}
				});
		root.findViewById(R.id.modifyPassword).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ActivityModifyPassword.class);
						getActivity().startActivity(intent);
					}
				});
		root.findViewById(R.id.loginout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Map<String, Object> postParam = new HashMap<String, Object>();
						postParam.put("token",
								MainService.usersInfo.getToken());
						// Tagged with this fragment's toString(), as all tasks here are. The
						// LOGOUT case in refresh then clears the session and restarts at the
						// introduction screen.
						Task task = new Task(FragmentSetting.this.toString(),
								Task.LOGOUT, null, postParam);
						progressDialog.setMessage("正在注销");
						progressDialog.show();
						MainService.taskList.add(task);
					}
				});

		// Each of the two picker layouts gets its own listeners, but both share uri and setAvatar.
		setImagePickerEve(imagePickerDialogViewHead);
		setImagePickerEve(imagePickerDialogViewBg);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init(Object... obj) {
		final UsersInfo usersInfo = MainService.usersInfo;
		Bitmap roundedBitmap;
		// Id 0 gets the manager drawable, the default avatar URL gets a male or female drawable by
		// gender id (1 is male), and any other user gets their stored avatar bitmap with a larger
		// corner radius.
		if (usersInfo.getId() == 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.manger);
			roundedBitmap = UiUtils.getRoundedCornerBitmap(bitmap, 55f);
			avatar.setImageBitmap(roundedBitmap);
		} else if (usersInfo.getAvatar_url().equals(
				"/assets/avatar_default.jpg")) {
			Bitmap bitmap;
			if (usersInfo.getGender().getId() == 1) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.user_male);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.user_female);
			}
			roundedBitmap = UiUtils.getRoundedCornerBitmap(bitmap, 55f);
			avatar.setImageBitmap(roundedBitmap);
		} else {
			avatar.setImageBitmap(UiUtils.getRoundedCornerBitmap(usersInfo.getAvatar(), 130f));
		}
		

		// The width subtracts 40 scaled-density units of margin from the screen width, and the
		// height is 200 units. For example, a screen 1080 px wide at density 3 gives 1080 - 120 =
		// 960 px by 600 px.
		avatarLayout.setImageBitmap(UiUtils.getRoundedCornerBitmap(usersInfo.getBg_picture(),
				15f, (int) (BMapApiDemoApp.displayMetrics.widthPixels - 40
						* BMapApiDemoApp.displayMetrics.scaledDensity),
				(int) (200 * BMapApiDemoApp.displayMetrics.scaledDensity)));

		nickname.setText(usersInfo.getName());
		((TextView) root.findViewById(R.id.email)).setText(usersInfo.getEmail());
		// Gender is chosen by its name here. Anything other than "男" shows as female.
		if (usersInfo.getGender().getName().equals("男")) {
			femaleBtn.setBackgroundResource(0);
			maleBtn.setTextColor(Color.WHITE);
			maleBtn.setBackgroundResource(R.drawable.register_seclect_sex);
		} else {
			maleBtn.setBackgroundResource(0);
			femaleBtn.setTextColor(Color.WHITE);
			femaleBtn.setBackgroundResource(R.drawable.register_seclect_sex);
		}
		birthday.setText(usersInfo.getBirthday());
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		UsersInfo usersInfo;
		Task task;
		Map<String, Object> postParam;
		switch (msg.what) {
		// Reached after submitChange. Before any upload starts, the new user object inherits the
		// current avatar and background bitmaps. Uploads then follow this order whether or not the
		// update succeeded.
		case Task.MODIFY_USER_INFO:
			progressDialog.hide();
			usersInfo = (UsersInfo) msg.obj;
			if (usersInfo == null) {
				ToastUtil.showMessage(getActivity(), "更新个人信息失败");
			} else {
				// Copies the bitmaps from the current user object so replacing
				// MainService.usersInfo does not lose the images already shown.
				usersInfo.setAvatar(MainService.usersInfo.getAvatar());
				usersInfo.setBg_picture(MainService.usersInfo.getBg_picture());
				MainService.usersInfo = usersInfo;

				ToastUtil.showMessage(getActivity(), "更新个人信息成功");
			}

			// The avatar goes first. Its result case then starts the background upload, so at most
			// one task of this chain is queued at a time.
			if (!"".equals(avatarBase64Coder)) {
				postParam = new HashMap<String, Object>();
				postParam.put("token", MainService.usersInfo.getToken()
						.toString());
				postParam.put("avatar", avatarBase64Coder);
				task = new Task(this.toString(), Task.MODIFY_AVATAR, null, postParam);
				MainService.taskList.add(task);
				progressDialog.setMessage("上传用户头像");
				progressDialog.show();
			} else if (!"".equals(backgroundBase64Coder)) {
				postParam = new HashMap<String, Object>();
				postParam.put("token", MainService.usersInfo.getToken()
						.toString());
				postParam.put("bg_picture", backgroundBase64Coder);
				task = new Task(this.toString(), Task.MODIFY_BACKGROUND, null, postParam);
				MainService.taskList.add(task);
				progressDialog.setMessage("上传背景数据");
				progressDialog.show();
			} else {
				// With nothing left to upload, a non-ActivityBase host is closed. The ActivityBase
				// host stays open.
				if (getActivity().getClass() != ActivityBase.class) {
					getActivity().finish();
				}
			}
			break;

		case Task.LOGOUT:
			// Clears the stored session before onDestroy runs. The null check in onDestroy relies
			// on this.
			MainService.exitClearLogout(true);
			progressDialog.dismiss();
			Intent intent = new Intent(getActivity(),
					ActivityIntroduction.class);
			intent.putExtra("exit", true);
			// CLEAR_TOP with the "exit" extra removes the activities above the introduction
			// screen, if it is already in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case Task.MODIFY_AVATAR:
			progressDialog.hide();
			usersInfo = (UsersInfo) msg.obj;
			if (usersInfo == null) {
				ToastUtil.showMessage(getActivity(), "上传用户头像失败");
				// On failure avatarBase64Coder is kept and the chain stops here, so a pending
				// background is not uploaded.
				break;
			}
			usersInfo.setAvatar(MainService.usersInfo.getAvatar());
			usersInfo.setBg_picture(MainService.usersInfo.getBg_picture());
			avatarBase64Coder = "";
			ToastUtil.showMessage(getActivity(), "上传用户头像成功");
			MainService.usersInfo = usersInfo;
			// Replaces the inherited bitmap with the newly picked one, and the left menu's head
			// image is redrawn from it.
			MainService.usersInfo.setAvatar(tempAvatar);
			FragmentLeftMenu.myHeadImageLeftList.setImageBitmap(UiUtils
					.getRoundedCornerBitmap(usersInfo.getAvatar(), 130f));
			if (!"".equals(backgroundBase64Coder)) {
				postParam = new HashMap<String, Object>();
				postParam.put("token", MainService.usersInfo.getToken()
						.toString());
				postParam.put("bg_picture", backgroundBase64Coder);
				task = new Task(this.toString(), Task.MODIFY_BACKGROUND, null, postParam);
				MainService.taskList.add(task);
				progressDialog.setMessage("上传背景数据");
				progressDialog.show();
			} else {
				if (getActivity().getClass() != ActivityBase.class) {
					getActivity().finish();
				}
			}
			break;
		case Task.MODIFY_BACKGROUND:
			progressDialog.hide();
			usersInfo = (UsersInfo) msg.obj;
			if (usersInfo == null) {
				ToastUtil.showMessage(getActivity(), "上传背景数据失败");
				break;
			}
			usersInfo.setAvatar(MainService.usersInfo.getAvatar());
			usersInfo.setBg_picture(MainService.usersInfo.getBg_picture());
			backgroundBase64Coder = "";
			ToastUtil.showMessage(getActivity(), "上传背景数据成功");
			MainService.usersInfo = usersInfo;
			// Last step of the chain. The picked background becomes the stored one, and a
			// non-ActivityBase host is then closed.
			MainService.usersInfo.setBg_picture(tempBg);
			if (getActivity().getClass() != ActivityBase.class) {
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}

	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 200:
			calendar = Calendar.getInstance();
			Date date = null;
			// An empty or unparsable birthday leaves the calendar at the current date. For
			// example, "1990-05-20" gives year 1990, month 4 (zero-based) and day 20.
			if (birthday.getText().toString() != null
					&& !"".equals(birthday.getText().toString())) {
				try {
					date = simpleDateFormat.parse(birthday.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (date != null) {
				calendar.setTime(date);
			}
			// Found through the id that onCreateDialog assigns to the picker it creates for this
			// dialog.
			DatePicker datePicker = (DatePicker) dialog
					.findViewById(R.id.datePicker);
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
		}
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Each builder wraps one of the picker layouts inflated in onCreate. The created dialogs
		// are stored so that onActivityResult can dismiss the matching id.
		case 110:
			AlertDialog.Builder dialogImage = new AlertDialog.Builder(
					getActivity());
			dialogImage.setTitle("上传头像").setView(imagePickerDialogViewHead)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			getAvatarDialog = dialog = dialogImage.create();
			break;
		case 111:
			AlertDialog.Builder dialogBg = new AlertDialog.Builder(getActivity());
			dialogBg.setTitle("上传背景").setView(imagePickerDialogViewBg)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			getBgDialog = dialog = dialogBg.create();
			break;
		case 200:
			calendar = Calendar.getInstance();
			AlertDialog.Builder dialogBirthday = new AlertDialog.Builder(
					getActivity());
			final DatePicker datePicker = new DatePicker(getActivity());
			datePicker.setId(R.id.datePicker);
			dialogBirthday.setView(datePicker);
			dialogBirthday.setTitle("设置生日");
			// The button labelled 取消 only dismisses. The one labelled 确定 writes the picked date
			// into the birthday field in yyyy-MM-dd form.
			dialogBirthday.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogBirthday.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Hour and minute are set to zero. Only the date part reaches the formatter.
					calendar.set(datePicker.getYear(), datePicker.getMonth(),
							datePicker.getDayOfMonth(), 0, 0);
					birthday.setText(simpleDateFormat.format(calendar.getTime()));
					dialog.dismiss();
				}
			});
			// Starts the picker at today. onPrepareDialog later moves it to the current birthday
			// each time the dialog is shown.
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);

			dialog = dialogBirthday.create();
			break;
		}
		return dialog;
	}

	public void submitChange() {
		Map<String, Object> postParam = new HashMap<String, Object>();
		// Sends only the token, birthday and gender. The nickname and email are displayed but not
		// sent.
		postParam.put("token", MainService.usersInfo.getToken().toString());
		postParam.put("birthday", birthday.getText().toString());

		try {
			// When the female button is selected, maleBtn's background is cleared by
			// setBackgroundResource(0), so getBackground() returns null. The call then throws, and
			// the catch sends gender 2.
			if (maleBtn.getBackground().isVisible()) {
				postParam.put("gender_id", "1");// 1男,2女
			}
		} catch (Exception e) {
			postParam.put("gender_id", "2");// 1男,2女
		}
		Task task = new Task(this.toString(), Task.MODIFY_USER_INFO, null, postParam);
		MainService.taskList.add(task);
		progressDialog.setMessage("更新个人信息");
		progressDialog.show();
	}

	public void onDestroy() {
		// Saves the current user as JSON under "UserInfo" in the private "GreenTea" preferences.
		// commit writes synchronously before the fragment goes away.
		SharedPreferences userSharedPreferences = this
				.getActivity()
				.getSharedPreferences("GreenTea", Activity.MODE_PRIVATE);
		Gson gson = new Gson();
		Type usersInfoType = new TypeToken<UsersInfo>() {
		}.getType();
		// 已注销时不再写回，否则会存成 "null"
		if (MainService.usersInfo != null)
			userSharedPreferences.edit()
					.putString("UserInfo", gson.toJson(MainService.usersInfo, usersInfoType))
					.commit();
		super.onDestroy();
	}

	private void setImagePickerEve(View view) {
		view.findViewById(R.id.fromCamera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fromCamera button uses the two-argument call with only the target
						// uri. The fromFiles button also passes a 1:1 aspect ratio and an output
						// size.
						FileUtils.getImageFromFile(getActivity(), uri);
					}
				});

		view.findViewById(R.id.fromFiles).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (setAvatar) {
							// Avatars are requested at 130×130 and backgrounds at 600×600, the
							// same sizes used for cropping in onActivityResult.
							FileUtils.getImageFromFile(getActivity(), 1, 1,
									130, 130, uri);
						} else {
							FileUtils.getImageFromFile(getActivity(), 1, 1,
									600, 600, uri);
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed requests are ignored, so the pending Base64 fields stay as they
		// were.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
		case 9999:
			if (uri != null) {
				if (setAvatar) {
					// The bitmap is read back from the shared uri file. It is shown at once and
					// also encoded, so the next submit chain uploads it after the profile update.
					tempAvatar = FileUtils.decodeUriAsBitmap(getActivity(), uri);
					getActivity().dismissDialog(110);
					avatar.setImageBitmap(UiUtils.getRoundedCornerBitmap(
							tempAvatar, 130f));
					avatarBase64Coder = Base64Coder.bitmapToBase64(tempAvatar);
				} else {
					tempBg = FileUtils.decodeUriAsBitmap(getActivity(), uri);
					getActivity().dismissDialog(111);
					// Rounded to the current size of the background view, so the preview matches
					// the space the image fills.
					avatarLayout.setImageBitmap(UiUtils.getRoundedCornerBitmap(
							tempBg, 15f, avatarLayout.getWidth(),
							avatarLayout.getHeight()));
					backgroundBase64Coder = Base64Coder.bitmapToBase64(tempBg);
				}
			}

			break;

		case 9998:
			// The result for request 9998 starts a crop of the shared file, with the same 1:1
			// ratio and the size chosen by setAvatar.
			if (setAvatar) {
				FileUtils.cropImage(getActivity(), 1, 1, 130, 130, uri);
			} else {
				FileUtils.cropImage(getActivity(), 1, 1, 600, 600, uri);
			}
			break;
		}
	}
}
