/*
 * Main screen: a sliding menu with left and right panels around a content frame. onCreate puts the
 * activity, its fragment manager and its sliding menu into static fields. It then loads
 * FragmentMain into the content frame and the two menu fragments into their panels, and builds a
 * header whose buttons open the menus. attachContent and replaceContent swap the content fragment
 * and close the menu. Old-style dialogs with ids 100, 110, 111 and 200 are passed on to
 * leftMenuFragment.currentFragment; id 2 is a call confirmation handled here. The back key opens
 * the menu first, then needs a second press within two seconds to exit.
 */
package com.sollefen.greentea.activity.index;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.LogUtils;
import com.sollefen.common.ToastUtil;
import com.sollefen.custome.MyActivitySliding;
import com.sollefen.greentea.activity.FragmentConvenience;
import com.sollefen.greentea.activity.FragmentMain;
import com.sollefen.greentea.activity.FragmentSetting;
import com.sollefen.greentea.model.convenience.ConveniencePhone;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;
import com.slidingmenu.lib.CustomViewAbove;
import com.slidingmenu.lib.SlidingMenu;

public class ActivityBase extends MyActivitySliding {

	public Fragment mContent;
	View head;
	public static FragmentManager fragmentManager;
	/**
	 * Created when the class loads and kept in a static field, so one instance is shared by every
	 * ActivityBase.
	 */
	public static FragmentRightMenu rightMenuFragment = new FragmentRightMenu();
	public static FragmentLeftMenu leftMenuFragment;
	public static ActivityBase baseActivity;
	public static SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature((long) Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_main);
		// These static references are valid only after onCreate runs, and a new activity instance
		// overwrites them.
		baseActivity = this;
		fragmentManager = getSupportFragmentManager();
		slidingMenu = getSlidingMenu();
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// The behind offset is the content width left visible. With a width of 1080 px it is 360
		// px, so an open menu covers 720 px.
		slidingMenu.setBehindOffset((int) (BMapApiDemoApp.displayMetrics.widthPixels * 0.3333333f));
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setFadeEnabled(false);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mContent = new FragmentMain();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();
		leftMenuFragment = new FragmentLeftMenu();
		setBehindContentView(R.layout.frame_left);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.menu_frame, leftMenuFragment);
		t.commit();

		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
		});
		slidingMenu.setSecondaryMenu(R.layout.frame_right);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, rightMenuFragment)
				.commit();

		head = getLayoutInflater().inflate(R.layout.head, null);
		// The menu button opens the left menu; the add button opens the secondary (right) menu.
		head.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		final ImageView add = (ImageView) head.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSecondaryMenu();
			}
		});
		// Rotate the "add" icon in step with the sliding offset
		slidingMenu.setSlidingListener(new CustomViewAbove.SlidingListener() {
			// Rotation pivot, 22 scaled units from the top-left corner of the icon; at
			// scaledDensity 2 that is 44 px.
			float center = 22 * BMapApiDemoApp.displayMetrics.scaledDensity;

			@Override
			public void onSlidingListener(float value) {
				// The angle grows linearly with the slide offset and reaches 45 degrees when the
				// offset equals two thirds of the screen width. For a 1080 px screen, an offset of
				// 720 gives 720 / 720 * 45 = 45 degrees, and an offset of 360 gives 22.5 degrees.
				Matrix matrix = new Matrix();
				matrix.preRotate(
						value
								/ (BMapApiDemoApp.displayMetrics.widthPixels * 0.6666667f) * 45,
						center, center);
				add.setImageMatrix(matrix);
			}

		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Detaches the current content and attaches the given fragment; attach only brings back a
	 * fragment already added to this manager. commitAllowingStateLoss lets it run after the state
	 * is saved without throwing. Passing the current fragment only closes the menu.
	 */
	public void attachContent(Fragment fragment) {
		if (fragment != mContent) {
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().detach(mContent).commitAllowingStateLoss();
			mContent = fragment;
			fm.beginTransaction().attach(fragment).commitAllowingStateLoss();
		}
		getSlidingMenu().showContent();
	}
	/**
	 * Detaches the old content, then replaces the content frame with the given fragment. Plain
	 * commit throws if the activity state has already been saved.
	 */
	public void replaceContent(Fragment fragment) {
		if (fragment != mContent) {
			getSupportFragmentManager().beginTransaction().detach(mContent).commit();
			mContent = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
		getSlidingMenu().showContent();
	}

	/**
	 * Id 2 builds a "call?" confirmation. The activity caches the dialog after the first
	 * showDialog, so the positive button reads the phone from phoneArgs at click time rather than
	 * from args, which only holds the first call's bundle.
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否拨打");

			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Moves the phone to the end of the recent list: an existing entry
							// (matched by ConveniencePhone equality) is removed first, so repeated
							// calls keep a single entry. The right menu's adapter is then told to
							// redraw.
							ConveniencePhone conveniencePhone = (ConveniencePhone) phoneArgs.getSerializable("phone");
							if(FragmentConvenience.recentPhoneList.contains(conveniencePhone)){
								FragmentConvenience.recentPhoneList.remove(conveniencePhone);
							}
							FragmentConvenience.recentPhoneList.add(conveniencePhone);
							rightMenuFragment.rightDownListAdapter.notifyDataSetChanged();

							dialog.cancel();
							// ACTION_CALL dials the number directly, without showing the dialer
							// first.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + conveniencePhone.getPhone_number()));
							startActivity(intent);
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	/**
	 * Ids 100, 110, 111 and 200 are handed to the fragment shown through the left menu. The casts
	 * assume that fragment is a FragmentMain for 100 and a FragmentSetting for the others; any
	 * other fragment there throws ClassCastException.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 100://FragmentMain
				dialog = ((FragmentMain)leftMenuFragment.currentFragment).onCreateDialog(id);
				break;
			case 110:
			case 111:
			case 200://FragmentSetting
				dialog = ((FragmentSetting)leftMenuFragment.currentFragment).onCreateDialog(id);
				break;
			default:dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	// The dialog is created once and kept; each showDialog(2, args) hands its phone over here.
	Bundle phoneArgs;

	/**
	 * Runs on every showDialog(2, args) before the cached dialog is shown, so phoneArgs always
	 * holds the phone most recently asked for.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == 2)
			phoneArgs = args;
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Only id 200 is passed on to FragmentSetting for preparation; ids 110 and 111 are
		// prepared by the default handler.
		switch (id) {
			case 200://FragmentSetting
				((FragmentSetting)leftMenuFragment.currentFragment).onPrepareDialog(id, dialog);
				break;
			default:super.onPrepareDialog(id,dialog);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the current left-menu fragment, and the superclass handler is not
		// called.
		leftMenuFragment.currentFragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Double-press window for exiting. touchTime starts at 0, so the first press always falls
	 * outside the window.
	 */
	long waitTime = 2000;
	long touchTime = 0;
	
	/**
	 * With the menu closed, releasing back or menu opens it. With the menu open, a back press
	 * outside the 2000 ms window shows a toast and records the time; one inside it exits. For
	 * example, a press at 10000 toasts, one at 11500 (1500 ms later) exits, and one at 12500 (2500
	 * ms later) toasts again. The exit path depends on whether a user is logged in. Handled keys
	 * return true.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (!slidingMenu.isMenuShowing() && event.getAction() == KeyEvent.ACTION_UP
				&& ((KeyEvent.KEYCODE_BACK == keyCode) || (KeyEvent.KEYCODE_MENU == keyCode))) {
				slidingMenu.showMenu();
		} else if (slidingMenu.isMenuShowing()
				&& event.getAction()==KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();  
            if((currentTime-touchTime)>=waitTime) {  
                ToastUtil.showMessage(this, "再按一次退出应用程序", 2000);
                touchTime = currentTime;  
            }else { 
                if(MainService.usersInfo!=null) {
                	MainService.exitClearLogoutBack(true);
                }else {
                	MainService.exitClearVisitor(true);
                }
            } 
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		LogUtils.log("onDestroy    base");
		super.onDestroy();
	}
}
