package com.sollefen.greentea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollefen.greentea.activity.FragmentConvenience;
import com.sollefen.greentea.service.MainService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	private ServiceController<MainService> service;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		MainService.taskList.clear();
		MainService.conSumTranlList.clear();
		MainService.usersInfo = null;
		MainService.countryCard = null;
		FragmentConvenience.conveniencePhoneList.clear();
		FragmentConvenience.usefulPhoneList.clear();
		// Robolectric only records startService: the host creates the service then.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the app starts MainService", started);
		service = Robolectric.buildService(MainService.class, started).create();
	}

	@After
	public void stopApp() {
		service.destroy();
	}

	/** The launcher activity, found in the manifest as Android finds it. */
	protected Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity that {@code from} started last, started in turn. */
	protected Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		return start(intent);
	}

	/** Runs the main looper until the condition holds (replies come from MainService's thread). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	protected void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())
				&& ((TextView) v).getText().toString().trim().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
