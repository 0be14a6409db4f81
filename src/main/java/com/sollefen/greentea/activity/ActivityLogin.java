/*
 * Drives the login screen: it reads the email and password, queues a LOGIN task on
 * MainService.taskList, and handles the reply in refresh. On success, refresh queues a signed
 * check-in behavior task, registers the push alias and tags, opens ActivityBase, and closes this
 * screen and any open introduction screen. A password-recovery dialog queues a FINDBACK task, and
 * its reply is shown as a toast. The cancelLogin flag is shared by the progress dialog's cancel
 * listener, the login click and refresh, so a login cancelled while in flight is undone instead of
 * navigated.
 */
package com.sollefen.greentea.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sollefen.common.MedalUtil;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ActivityLogin extends MyActivity implements ActivityFrame {
	private Intent intent;
	private EditText card;
	private EditText password;
	private TextView loginBtn;
	/**
	 * Set when the user cancels the progress dialog and reset on each login click; refresh checks
	 * it so that a reply arriving after a cancel logs out rather than continuing.
	 */
	private boolean cancelLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) this.findViewById(R.id.navtitle)).setText("用户登录");
		this.loginBtn = (TextView) findViewById(R.id.login_txv);
		this.card = (EditText) findViewById(R.id.card_edt);
		this.password = (EditText) findViewById(R.id.passWord_edt);
		this.findViewById(R.id.add).setVisibility(View.GONE);
		this.findViewById(R.id.menu).setVisibility(View.GONE);
		this.findViewById(R.id.back).setVisibility(View.VISIBLE);

		// The progress dialog is cancellable so the user can abandon a pending login; cancelling
		// only flips cancelLogin, and the queued task is not withdrawn.
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(true);
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelLogin = true;
			}
		});
		this.loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.setMessage("正在登录...");
				progressDialog.show();
				// Reset before queueing so that a cancel from an earlier attempt doesn't discard
				// this attempt's result.
				cancelLogin = false;
				String card = ActivityLogin.this.card.getText().toString();
				String password = ActivityLogin.this.password.getText().toString();
				// An empty field hides the dialog again and queues nothing.
				if (card == null || "".equals(card) || password == null || "".equals(password)) {
					progressDialog.hide();
					ToastUtil.showMessage(ActivityLogin.this, "邮箱或密码为空");
				} else {
					Map<String, Object> postParam = new HashMap<String, Object>();
					postParam.put("email", card);
					postParam.put("password", password);
					// neighborhood_id is always sent as "1", the same value used as the single
					// push tag after login.
					postParam.put("neighborhood_id", "1");
					// The task is keyed by this activity's toString, and setActivityHashCode is
					// given the same string.
					Task task = new Task(ActivityLogin.this.toString(), Task.LOGIN, null, postParam);
					task.setActivityHashCode(ActivityLogin.this.toString());
					MainService.taskList.add(task);
				}
			}
		});
		this.findViewById(R.id.findpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText inputEmail = new EditText(ActivityLogin.this);
				inputEmail.setHint("请输入您的邮箱");
				inputEmail.setSingleLine(true);

				new AlertDialog.Builder(ActivityLogin.this)
						.setTitle("请填写您的注册邮箱")
						.setView(inputEmail)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progressDialog.setMessage("请稍候...");
								progressDialog.show();
								String email = inputEmail.getText().toString();
								if (email.equals("")) {
									progressDialog.hide();
									ToastUtil.showMessage(ActivityLogin.this, "不能填写空白");
								} else if (email.length() < 6) {
									progressDialog.hide();
									ToastUtil.showMessage(ActivityLogin.this, "内容不能少于6个字符");
								} else {
									Map<String, Object> postParam = new HashMap<String, Object>();
									postParam.put("email", email);
									postParam.put("device_token", "");
									Task task = new Task(ActivityLogin.this.toString(), Task.FINDBACK, null, postParam);
									MainService.taskList.add(task);
								}
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

			}
		});
		this.findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void refresh(Message msg, Object... param) {
		switch (msg.what) {
		case Task.REGISTER_PLAYER:
			UsersInfo usersInfo = (UsersInfo) msg.obj;
			break;
		case Task.LOGIN:
			this.progressDialog.hide();// 取消显示进程动画
			// For LOGIN, msg.obj is a Boolean success flag; on false, the session is cleared and
			// the server text from the bundle's "message" key is shown.
			if ((Boolean)msg.obj) {
				if(this.cancelLogin){
					// Login succeeded after the user cancelled, so the session is cleared and this
					// screen stays open.
					MainService.exitClearLogout(false);
					return;
				}
				try {
					Map<String, Object> getParam = new HashMap<String, Object>();
					getParam.put("app_key", "YOUR_APP_KEY");
					getParam.put("uid", MainService.usersInfo.getPlayer_uid());
					getParam.put("behavior_name", "checkin");
					Date date = new Date();
					// Milliseconds are cut to whole seconds, for example 5,999 ms gives 5; the
					// same value goes into the timestamp parameter and the signed string so the
					// two agree.
					Long time = new Long(date.getTime() / 1000);
					getParam.put("timestamp", time.intValue());
					StringBuilder tokenStrB = new StringBuilder();
					// The signed string takes the form
					// POST&/api/v1/players/<uid>/behaviors&behavior_name=checkin&timestamp=<seconds>.
					tokenStrB.append("POST&/api/v1/players/" + MainService.usersInfo.getPlayer_uid() + "/");
					tokenStrB.append("behaviors&behavior_name=").append("checkin");
					tokenStrB.append("&timestamp=").append(time.intValue());
					// 用密钥对请求串签名，并去掉签名末尾一个字符
					String token = MedalUtil.sha1(tokenStrB.toString(), "YOUR_APP_SECRET");
					token = token.substring(0, token.length() - 1);
					getParam.put("token", token);
					Task task = new Task(toString(), Task.TRIGGER_BEHAVIOR, getParam, null);
					MainService.taskList.add(task);
				} catch (Exception e) {
					e.printStackTrace();
				}
				JPushInterface.resumePush(ActivityLogin.this);
				Set<String> tags = new HashSet<String>();
				tags.add("1");
				// The push alias is the user's numeric id as text, tagged with "1".
				JPushInterface.setAliasAndTags(ActivityLogin.this, String.valueOf(MainService.usersInfo.getId()), tags);

				this.intent = new Intent(ActivityLogin.this, ActivityBase.class);
				this.startActivity(this.intent);
				// The introduction screen is closed through its static reference when one exists,
				// so that it is not left beneath ActivityBase.
				if(ActivityIntroduction.activityIntroduction != null) ActivityIntroduction.activityIntroduction.finish();
				this.finish();
			} else {
				MainService.exitClearLogout(false);
				ToastUtil.showMessage(ActivityLogin.this, msg.getData().getString("message"));
			}

			break;
		case Task.FINDBACK:
			try {
				JSONObject jsonObject = (JSONObject) msg.obj;
				// Status "800" is treated as failure and its nested json.message is shown; any
				// other status counts as success. A cast or JSON error is logged, and the dialog
				// is still hidden.
				if(jsonObject.getString("status").equals("800")){
					ToastUtil.showMessage(this, jsonObject.getJSONObject("json").getString("message"));
				}else{
					ToastUtil.showMessage(this, "申请成功！");
				}
				progressDialog.hide();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.hide();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 is a login-success alert whose button opens FragmentMain; other ids fall
		// through to the default.
		case 0:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("登录成功");
			alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					intent = new Intent(ActivityLogin.this, FragmentMain.class);
					ActivityLogin.this.startActivity(intent);
				}

			});
			dialog = alertDialog.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it doesn't outlive the activity's window.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void init(Object... obj) {
	}
}
