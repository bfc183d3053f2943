/*
 * Robolectric tests for the settings tab and the screens it opens: the serial number shown on the
 * first visit, where each button leads, serial formatting, the help text and back button, and the
 * log file written by MyLog. Each test starts the activity under test and checks the intents it
 * started or the views it shows.
 */
package com.valmelin.mobiletoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.valmelin.mobiletoken.utils.MyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();

	private static String nextStarted(Activity activity) {
		// Takes the next started intent from the shadow's queue, so successive calls read
		// successive starts.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void onlyTheFirstVisitShowsTheSerialNumber() {
		// With no saved flag, the first visit opens the serial number screen and stores
		// isFirstTime as false.
		SettingActivity first = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(SerialNumberActivity.class.getName(), nextStarted(first));
		assertFalse(application.getSharedPreferences("config", 0).getBoolean("isFirstTime", true));
		SettingActivity later = Robolectric.setupActivity(SettingActivity.class);
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		// Skips the first-visit redirect, so the only activities started are the ones the clicks
		// cause.
		application.isFirstTime = false;
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		activity.findViewById(R.id.calibration_time).performClick();
		assertEquals(CalibrationTimeActivity.class.getName(), nextStarted(activity));
		activity.findViewById(R.id.check_the_serialnumber).performClick();
		assertEquals(SerialNumberActivity.class.getName(), nextStarted(activity));
		activity.findViewById(R.id.help).performClick();
		assertEquals(HelpActivity.class.getName(), nextStarted(activity));
	}

	@Test
	public void serialNumberShowsInFourGroups() {
		application.serialNumber = "1234567890123456";
		SerialNumberActivity activity = Robolectric.setupActivity(SerialNumberActivity.class);
		// Sixteen digits are split into four groups of four joined by hyphens.
		assertEquals("1234-5678-9012-3456", ((TextView) activity.findViewById(R.id.sn_code)).getText().toString());
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpShowsQuestionsAndAnswersAndGoesBack() {
		HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
		int[] texts = { R.string.bind_mobile, R.string.use_mobile_answer, R.string.why_wrong,
				R.string.can_i_cancel_bind_answer, R.string.how_then_uninstall };
		for (int text : texts) {
			ArrayList<View> found = new ArrayList<View>();
			activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
					View.FIND_VIEWS_WITH_TEXT);
			// Each text must appear in exactly one view, so none is missing and none is shown
			// twice.
			assertEquals(1, found.size());
		}
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logFileHoldsTheWholeText() throws Exception {
		StringBuilder text = new StringBuilder();
		// Builds a 2,500-character text cycling from a to z.
		for (int i = 0; i < 2500; i++) {
			text.append((char) ('a' + i % 26));
		}
		// Writes other content first; the assertion then shows that a later call replaces the file
		// rather than appending to it.
		MyLog.logFile("旧的内容");
		MyLog.logFile(text.toString());
		File log = new File(Environment.getExternalStorageDirectory(), "log.txt");
		// The file must equal the long text exactly when read back as UTF-8.
		assertEquals(text.toString(), new String(Files.readAllBytes(log.toPath()), "UTF-8"));
	}
}
