package com.sollefen.greentea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.greentea.activity.FragmentConvenience;
import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the app as Android does, against the replacement server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;
	protected Application app;
	private ServiceController<MainService> service;
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	@Before
	public void startApp() {
		// The server is started once and shared by every test in the run. reset() runs before each
		// test.
		if (server == null)
			server = StubServer.start(0);
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// Points all four server addresses at the stub before any screen reads them. commit()
		// writes synchronously, so the service sees the new values at once.
		app.getSharedPreferences("GreenTea", 0).edit()
				.putString(BMapApiDemoApp.SERVER_MAIN, server.url())
				.putString(BMapApiDemoApp.SERVER_CARD, server.url())
				.putString(BMapApiDemoApp.SERVER_MEDAL, server.url())
				.putString(BMapApiDemoApp.SERVER_IMAGE, server.url()).commit();
		// These statics outlive a test in the same JVM. Clearing them keeps tasks, frames and
		// logins from an earlier test out of this one.
		MainService.taskList.clear();
		MainService.activityFrameList.clear();
		MainService.usersInfo = null;
		MainService.countryCard = null;
		FragmentConvenience.conveniencePhoneList.clear();
		FragmentConvenience.usefulPhoneList.clear();
		// Robolectric only records startService: the host creates the service then.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the app starts MainService", started);
		// The service is built from the recorded intent, so it gets the extras the app sent.
		service = Robolectric.buildService(MainService.class, started).create();
	}

	@After
	public void stopApp() {
		// Every activity still alive is finished here, and destroyFinished destroys it. The
		// service is destroyed last.
		for (ActivityController<? extends Activity> c : activities)
			if (!c.get().isDestroyed())
				c.get().finish();
		destroyFinished();
		service.destroy();
	}

	/** The host's part: activities that finished are destroyed. */
	protected void destroyFinished() {
		for (ActivityController<? extends Activity> c : activities)
			if (c.get().isFinishing() && !c.get().isDestroyed())
				c.pause().stop().destroy();
		// Runs the messages that onPause, onStop and onDestroy posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher activity, found in the manifest as Android finds it. */
	protected Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	protected Activity start(Intent intent) {
		try {
			// The intent must name its component. An implicit intent fails here with a
			// NullPointerException.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
			activities.add(controller);
			// setup() drives create, start, postCreate, resume and visible, as the host does on
			// launch.
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The host's controller of an activity started here (to pause and resume it, or recreate it as on rotation). */
	protected ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : activities)
			if (c.get() == a)
				return c;
		throw new AssertionError("not started here");
	}

	/** The activity that {@code from} started last, started in turn. */
	protected Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		return start(intent);
	}

	/** Runs the main looper until the condition holds (replies come from MainService's thread). */
	protected void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, not looper time. Replies come from another thread,
		// which the paused looper clock does not drive.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// On timeout, the message carries the latest toast to show what the app last reported.
			assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			try {
				// Gives MainService's thread time to post before the looper is idled again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in from the launcher through the login screen; returns ActivityBase. */
	protected Activity login(String email, String password) {
		Activity intro = launch();
		click(intro, R.id.intro_login);
		Activity login = next(intro);
		((EditText) login.findViewById(R.id.card_edt)).setText(email);
		((EditText) login.findViewById(R.id.passWord_edt)).setText(password);
		click(login, R.id.login_txv);
		// The login screen finishes only once the server's reply has arrived.
		waitFor(() -> login.isFinishing());
		Activity base = next(login);
		// the check-in points toast comes late and must not stand in for a later one
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("成功获得"));
		return base;
	}

	/** Queues a task as a screen does and returns MainService's reply to it. */
	protected Message reply(int taskId, Map<String, Object> get, Map<String, Object> post) {
		final Message[] got = new Message[1];
		ActivityFrame frame = new ActivityFrame() {
			public void init(Object... o) {
			}

			public void refresh(Message msg, Object... o) {
				// A copy, because the message is recycled once its dispatch returns.
				got[0] = Message.obtain(msg);
			}
		};
		MainService.activityFrameList.add(frame);
		// The task is named by frame.toString(), so MainService's reply reaches this frame.
		MainService.taskList.add(new Task(frame.toString(), taskId, get, post));
		waitFor(() -> got[0] != null);
		// Removed so that later replies never reach a frame that is no longer waiting.
		MainService.activityFrameList.remove(frame);
		return got[0];
	}

	protected static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new HashMap<>();
		// Arguments come in key, value pairs and every key must be a String. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** Taps a row of a list as a finger does. */
	protected void clickRow(View list, int position) {
		ListView lv = (ListView) list;
		lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row at a position of a list, scrolled into view and drawn. */
	protected View row(ListView lv, int position) {
		lv.setSelection(position);
		// setSelection does not lay out at once. Children are indexed from the first visible row:
		// position 12 with first visible 8 is child 4.
		waitFor(() -> lv.getChildAt(position - lv.getFirstVisiblePosition()) != null);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	// A finger drags the list's end up by 600 px in small steps and lets go.
	protected void pullUp(View pull, ListView lv) {
		// Uses the last data row, above any footers, so the list is at its end before the drag.
		row(lv, lv.getCount() - 1 - lv.getFooterViewsCount());
		long t = SystemClock.uptimeMillis();
		// y runs 0 to 600 in steps of 20. That gives DOWN at 0, MOVE from 20 to 580 (29 events),
		// and UP at 600, for 31 events. They start on the view's bottom pixel.
		for (int y = 0, a = MotionEvent.ACTION_DOWN; y <= 600; y += 20, a = y < 600 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, a, 100, pull.getHeight() - 1 - y, 0));
		// One second of looper time lets the release animation and the load it starts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens the left menu and taps one of its rows. */
	protected void menuRow(int position) {
		ActivityBase.slidingMenu.showMenu();
		// A condition that is already true just idles the main looper once, so the menu opens
		// before its list is read.
		waitFor(() -> true);
		clickRow(ActivityBase.leftMenuFragment.getView().findViewById(R.id.list), position);
	}

	protected void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	protected void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Counts only text a user could see: shown, inside a visible rectangle, and not blank.
		if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())
				&& ((TextView) v).getText().toString().trim().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
