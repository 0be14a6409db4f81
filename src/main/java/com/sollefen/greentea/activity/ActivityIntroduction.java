/*
 * Launcher that shows a three-page swipeable introduction with a login entry and a visitor entry,
 * and tries an automatic login first. The visitor entry clears visitor data and requests the phone
 * lists, opening ActivityBase when they load. autoLogin rebuilds MainService.usersInfo from JSON
 * saved in the "GreenTea" preferences, hides the entries and queues a token login. refresh()
 * receives both replies: a failed token login clears the login state and shows the entries again,
 * a successful one runs afterLogin().
 */
package com.sollefen.greentea.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.sollefen.common.MedalUtil;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyActivity;
import com.sollefen.custome.PageControlView;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Launcher: a few intro pages with 登录 and 随便看看 (visitor, task 161). A saved "UserInfo" logs in
 * again through task 331, unless the intent carries "exit" (set by logout).
 */
public class ActivityIntroduction extends MyActivity implements ActivityFrame {
	/**
	 * Points at the live instance; onDestroy clears it only while it still refers to this one.
	 */
	public static ActivityIntroduction activityIntroduction;
	/**
	 * Hidden during automatic login so no other path can be started while waiting, and shown again
	 * if the login fails.
	 */
	private View entries;
	/**
	 * One centred TextView is built per string, and the number of strings sets the number of dots.
	 */
	String[] pages = { "欢迎来到青禾社区\n\n邻里之间，常来常往", "邻里广场 · 社区广播\n\n身边的新鲜事，随时知道", "社区商业 · 黄页 · 家书\n\n生活所需，一手掌握" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityIntroduction = this;
		// A right swipe must not finish the launcher, and the pager needs the swipes.
		setCancelGesture(true);
		setContentView(R.layout.activity_introduction);
		entries = findViewById(R.id.intro_entries);
		final PageControlView pageControlView = (PageControlView) findViewById(R.id.intro_dots);
		pageControlView.setSize(pages.length);
		// The first dot is selected to match the pager's starting page.
		pageControlView.move(0);
		final List<View> views = new ArrayList<View>();
		for (String page : pages) {
			TextView textView = new TextView(this);
			textView.setText(page);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(20);
			textView.setTextColor(0xFF3C9D6A);
			views.add(textView);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.intro_pager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position), 0);
				return views.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageControlView.move(position);
			}
		});
		findViewById(R.id.intro_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityIntroduction.this, ActivityLogin.class));
			}
		});
		findViewById(R.id.intro_visitor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.setMessage("加载中...");
				progressDialog.show();
				// The phone lists are appended to, so they are emptied first.
				MainService.exitClearVisitor(false);
				Map<String, Object> getParam = new HashMap<String, Object>();
				getParam.put("neighborhood_id", "1");
				MainService.taskList.add(new Task(ActivityIntroduction.this.toString(), Task.GET_ALL_PHONE_VISITOR, getParam, null));
			}
		});
		if (!getIntent().getBooleanExtra("exit", false)) {
			autoLogin();
		}
	}

	private void autoLogin() {
		String userInfo = getSharedPreferences("GreenTea", Context.MODE_PRIVATE).getString("UserInfo", "");
		// The literal string "null" is also treated as nothing saved.
		if (userInfo == null || "".equals(userInfo) || "null".equals(userInfo)) {
			return;
		}
		try {
			// A parse failure resets usersInfo to null, and the screen then stays on the entries.
			MainService.usersInfo = new Gson().fromJson(userInfo, UsersInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			MainService.usersInfo = null;
		}
		if (MainService.usersInfo == null) {
			return;
		}
		entries.setVisibility(View.INVISIBLE);
		progressDialog.setMessage("正在登录...");
		progressDialog.show();
		MainService.taskList.add(new Task(toString(), Task.LOGIN_WITH_TOKEN, null, null));
	}

	@Override
	public void refresh(Message msg, Object... param) {
		switch (msg.what) {
		case Task.GET_ALL_PHONE_VISITOR:
			progressDialog.hide();
			if ((Boolean) msg.obj) {
				// This screen is not finished on the visitor path, so it remains under
				// ActivityBase.
				startActivity(new Intent(this, ActivityBase.class));
			} else {
				ToastUtil.showMessage(this, "加载失败，请检查网络");
			}
			break;
		case Task.LOGIN_WITH_TOKEN:
			progressDialog.hide();
			if ((Boolean) msg.obj) {
				afterLogin();
			} else {
				// A rejected token clears the restored login state, and the user chooses an entry
				// by hand.
				MainService.exitClearLogout(false);
				entries.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The same steps as ActivityLogin after a successful 999: checkin (302), push on, ActivityBase.
	 */
	private void afterLogin() {
		try {
			Map<String, Object> getParam = new HashMap<String, Object>();
			getParam.put("app_key", "YOUR_APP_KEY");
			getParam.put("uid", MainService.usersInfo.getPlayer_uid());
			getParam.put("behavior_name", "checkin");
			// Unix time in seconds, used both in the signed string and as the timestamp parameter.
			int time = (int) (new Date().getTime() / 1000);
			getParam.put("timestamp", time);
			StringBuilder tokenStrB = new StringBuilder();
			tokenStrB.append("POST&/api/v1/players/" + MainService.usersInfo.getPlayer_uid() + "/");
			tokenStrB.append("behaviors&behavior_name=").append("checkin");
			tokenStrB.append("&timestamp=").append(time);
			String token = MedalUtil.sha1(tokenStrB.toString(), "YOUR_APP_SECRET");
			token = token.substring(0, token.length() - 1);
			getParam.put("token", token);
			MainService.taskList.add(new Task(toString(), Task.TRIGGER_BEHAVIOR, getParam, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Push is resumed, the alias is the user's id and the tag set holds "1".
		JPushInterface.resumePush(this);
		Set<String> tags = new HashSet<String>();
		tags.add("1");
		JPushInterface.setAliasAndTags(this, String.valueOf(MainService.usersInfo.getId()), tags);
		startActivity(new Intent(this, ActivityBase.class));
		// Finished so that going back from ActivityBase does not return to the launcher.
		finish();
	}

	@Override
	protected void onDestroy() {
		// A CLEAR_TOP restart may create the new intro before the old one is destroyed.
		if (activityIntroduction == this) {
			activityIntroduction = null;
		}
		super.onDestroy();
	}

	@Override
	public void init(Object... obj) {
	}
}
