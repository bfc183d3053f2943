/*
 * Robolectric tests for app start: BaseApplication loading saved settings, the welcome screen's
 * first run that creates a serial number and fetches the clock offset, later runs that go straight
 * to the main screen, and tab switching on the main screen. State is prepared through the config
 * and spanTime shared preferences or through the application's fields.
 */
package com.valmelin.mobiletoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private final BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences config = application.getSharedPreferences("config", 0);
	private final SharedPreferences spanTime = application.getSharedPreferences("spanTime", 0);

	@Test
	public void appStartLoadsSavedOffsetAndConfig() {
		spanTime.edit().putLong("spanTime", 1234).commit();
		config.edit().putString("macaddress", "020000000000").putBoolean("isFirstTime", false)
				.putString("serialNumber", "1234567890123456").commit();
		// Calls onCreate again by hand so it reloads the values just committed.
		application.onCreate();
		assertEquals(1234, application.spanTime);
		assertEquals("020000000000", application.macaddress);
		assertFalse(application.isFirstTime);
		assertEquals("1234567890123456", application.serialNumber);
		assertEquals("1.0", application.versionName);
	}

	@Test
	public void firstRunSavesSerialAndServerOffset() throws Exception {
		// The stub gets an offset argument of 90, and the test expects about 90,000 ms to be
		// saved.
		HttpServer server = ServerStub.start(9000, 90, "1.0", new byte[0]);
		WelcomeActivity activity;
		try {
			activity = Robolectric.setupActivity(WelcomeActivity.class);
			// Polls until a non-zero offset has been saved.
			TestUtils.waitFor(() -> spanTime.getLong("spanTime", 0) != 0);
		} finally {
			server.stop(0);
		}
		long offset = spanTime.getLong("spanTime", 0);
		assertTrue("offset " + offset, Math.abs(offset - 90000) < 5000);
		// The generated serial must be exactly sixteen digits.
		assertTrue(config.getString("serialNumber", "").matches("\\d{16}"));
		// On a first run the screen waits for the begin button instead of leaving on its own.
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.begin).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterRunGoesStraightToMain() {
		// A non-zero offset and a cleared first-run flag make the welcome screen forward at once.
		application.isFirstTime = false;
		application.spanTime = 1;
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void radioButtonsSwitchTabs() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TabHost tabHost = activity.getTabHost();
		assertEquals(HomeActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("home"))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("setting"))
				.getContentAsIntent().getComponent().getClassName());
		// Clicking a radio button checks it, which fires onCheckedChanged and switches the tab by
		// its tag.
		activity.findViewById(R.id.tab_setting).performClick();
		assertEquals("setting", tabHost.getCurrentTabTag());
		activity.findViewById(R.id.tab_home).performClick();
		assertEquals("home", tabHost.getCurrentTabTag());
	}
}
