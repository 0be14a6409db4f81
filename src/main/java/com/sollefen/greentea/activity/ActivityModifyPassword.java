/*
 * Lets a logged-in user change their password. The submit button checks the three fields, and when
 * all are filled and the new and confirm values match, it queues a MODIFY_PASSWORD task on
 * MainService.taskList carrying the session token. refresh parses the reply string as JSON, shows
 * the server's message when the status is "800", and otherwise reports success and closes the
 * screen. A fresh progress dialog is created on each submit and is hidden on every validation and
 * reply path.
 */
package com.sollefen.greentea.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ActivityModifyPassword extends MyActivity implements ActivityFrame {

	private EditText oriPassword, newPassword, confirmPassword;  //界面输入框信息
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		//设置导航
		findViewById(R.id.back).setVisibility(RelativeLayout.VISIBLE);
		findViewById(R.id.submit).setVisibility(RelativeLayout.VISIBLE);
		findViewById(R.id.menu).setVisibility(RelativeLayout.GONE);
		findViewById(R.id.add).setVisibility(RelativeLayout.GONE);
		
		//C初始化模块
		oriPassword = (EditText) findViewById(R.id.oriPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		
		//设置导航标题
		((TextView)findViewById(R.id.navtitle)).setText("修改密码");
		
		//返回按钮点击事件
		findViewById(R.id.back).setOnClickListener(this);
		//提交按钮点击事件
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each submit replaces progressDialog with a new instance, so refresh hides the
				// one from the latest submit.
				progressDialog = new ProgressDialog(ActivityModifyPassword.this);
				progressDialog.setMessage("正在修改密码...");
				progressDialog.show();
				String oriPasswordValue = oriPassword.getText().toString();
				String newPasswordValue = newPassword.getText().toString().intern();
				String confirmPasswordValue = confirmPassword.getText().toString();
				// The checks run in order and stop at the first failure: empty original, empty
				// new, empty confirm, then a new/confirm mismatch, so "abc" against "abd" is
				// rejected.
				if("".equals(oriPasswordValue)){
					progressDialog.hide();
					ToastUtil.showMessage(ActivityModifyPassword.this, "原密码不能为空");
				}else if("".equals(newPasswordValue)){
					progressDialog.hide();
					ToastUtil.showMessage(ActivityModifyPassword.this, "新密码不能为空");
				}else if("".equals(confirmPasswordValue)){
					progressDialog.hide();
					ToastUtil.showMessage(ActivityModifyPassword.this, "确认密码不能为空");
				}else if(!newPasswordValue.equals(confirmPasswordValue)){
					progressDialog.hide();
					ToastUtil.showMessage(ActivityModifyPassword.this, "新密码与确认密码不符");
				}else{
					Map<String, Object> postParam = new HashMap<String, Object>();
					// The session token from MainService.usersInfo goes with the request; the
					// original field's value is sent under "newpwd" and the new value under
					// "new_password".
					postParam.put("token", MainService.usersInfo.getToken());
					postParam.put("newpwd", oriPasswordValue);
					postParam.put("new_password", newPasswordValue);
					Task task = new Task(ActivityModifyPassword.this.toString(), Task.MODIFY_PASSWORD, null, postParam);
					MainService.taskList.add(task);
				}
			}
		});
	}

	@Override
	public void refresh(Message msg, Object... param) {
		switch (msg.what) {
		case Task.MODIFY_PASSWORD:
			// For MODIFY_PASSWORD, msg.obj is the raw response string and is parsed here, whereas
			// the login screen's FINDBACK reply arrives already as a JSONObject.
			String ret = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(ret);
				progressDialog.hide();
				// The status is compared as text, so both a numeric 800 and the string "800"
				// match.
				if("800".equals(jsonObject.get("status").toString())){
					ToastUtil.showMessage(this, jsonObject.getJSONObject("json").getString("message"));
				}else{
					ToastUtil.showMessage(this, "密码修改成功！");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.hide();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void init(Object... obj) {
		
	}

}
