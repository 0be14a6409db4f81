package com.sollefen.greentea.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollefen.common.Encryption;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.CountryCard;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 三好卡 login: task 192 against the card server; on "0000" the card is kept in
 * MainService.countryCard and ActivityBase shows FragmentCardInfo when this screen is gone.
 */
public class ActivityCardLogin extends MyActivity implements ActivityFrame {
	private EditText card;
	private EditText password;
	private String cardNumber;
	private boolean loggedIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_login);
		((TextView) findViewById(R.id.navtitle)).setText("三好卡登录");
		card = (EditText) findViewById(R.id.card_edt);
		password = (EditText) findViewById(R.id.passWord_edt);
		findViewById(R.id.add).setVisibility(View.GONE);
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		// Cancelling only hides the dialog. The queued task is not withdrawn, and its reply still
		// reaches refresh.
		progressDialog.setCancelable(true);
		findViewById(R.id.login_txv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card number is trimmed but the password is not, so spaces in a password are
				// sent as typed.
				cardNumber = card.getText().toString().trim();
				String pwd = password.getText().toString();
				if ("".equals(cardNumber) || "".equals(pwd)) {
					ToastUtil.showMessage(ActivityCardLogin.this, "卡号或密码为空");
					return;
				}
				progressDialog.setMessage("正在登录...");
				progressDialog.show();
				Map<String, Object> getParam = new HashMap<String, Object>();
				getParam.put("card", cardNumber);
				getParam.put("password", pwd);
				// Keys in alphabetical order plus the secret, as for the consumption records.
				getParam.put("sign", Encryption.MD5("card" + cardNumber + "password" + pwd + "YOUR_SIGN_KEY"));
				MainService.taskList.add(new Task(ActivityCardLogin.this.toString(), Task.CARD_LOAD, getParam, null));
			}
		});
	}

	@Override
	public void refresh(Message msg, Object... param) {
		switch (msg.what) {
		case Task.CARD_LOAD:
			progressDialog.hide();
			CountryCard countryCard = (CountryCard) msg.obj;
			if (countryCard != null && "0000".equals(countryCard.getReturnCode())) {
				// The card number kept is the one typed, saved before the card is shared through
				// MainService.
				countryCard.setCard(cardNumber);
				MainService.countryCard = countryCard;
				// Only a successful login sets this. Leaving any other way changes nothing in
				// ActivityBase.
				loggedIn = true;
				finish();
			} else {
				// No returnCode means the request or the reply failed, not a refusal.
				ToastUtil.showMessage(this, countryCard == null || countryCard.getReturnCode() == null ? "登录失败，请检查网络" : "卡号或密码错误");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Switches ActivityBase's content as the left menu does (currentFragment + replaceContent), once
	 * ActivityBase is started again: under this screen it is stopped, and a commit would throw.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With no left menu fragment there is nothing to switch, and the card stays stored.
		if (loggedIn && ActivityBase.leftMenuFragment != null) {
			FragmentCardInfo fragmentCardInfo = new FragmentCardInfo();
			ActivityBase.leftMenuFragment.currentFragment = fragmentCardInfo;
			ActivityBase.leftMenuFragment.replaceContent(fragmentCardInfo);
		}
	}

	@Override
	public void init(Object... obj) {
	}
}
