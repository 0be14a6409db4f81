/*
 * Starts the app from its launcher and checks that the introduction screen offers 登录 and 随便看看, and
 * that its login button opens the login screen.
 */
package com.sollefen.greentea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sollefen.greentea.activity.ActivityIntroduction;
import com.sollefen.greentea.activity.ActivityLogin;
import com.sollefen.greentea.vanke.R;

import org.junit.Test;

public class LauncherTest extends AppTest {
	@Test
	public void launcherShowsEntriesAndOpensLogin() {
		Activity intro = launch();
		assertEquals(ActivityIntroduction.class, intro.getClass());
		String shown = texts(intro.getWindow().getDecorView());
		// The drawn text is passed as the failure message, so a miss prints what the screen
		// showed.
		assertTrue(shown, shown.contains("登录") && shown.contains("随便看看"));
		click(intro, R.id.intro_login);
		assertEquals(ActivityLogin.class, next(intro).getClass());
	}
}
