/*
 * Robolectric tests for time calibration, which sets spanTime, the application's token clock
 * offset. They cover automatic calibration against a stub server, the no-network path, and the
 * manual date and time pickers. Results are read back from the spanTime shared preferences, from
 * the toast and dialog shadows, and from the broadcasts sent by the application, where a COUNTDOWN
 * intent tells the token screen to restart its ring.
 */
package com.valmelin.mobiletoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sun.net.httpserver.HttpServer;
import com.valmelin.mobiletoken.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTimeActivityTest {
	private final BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Scans every broadcast the application has sent during this test for a COUNTDOWN action.
	 */
	private boolean countdownSent() {
		for (Intent intent : shadowOf(application).getBroadcastIntents()) {
			if (CommonData.COUNTDOWN.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void autoCalibrationSavesTheServerOffset() throws Exception {
		// Starts the stub on port 9000; the assertions below expect an offset of about 7,200,000
		// ms from it.
		HttpServer server = ServerStub.start(9000, 7200, "1.0", new byte[0]);
		CalibrationTimeActivity activity = Robolectric.setupActivity(CalibrationTimeActivity.class);
		try {
			activity.findViewById(R.id.auto_calibration_time).performClick();
			// Polls until the result toast appears, because calibration finishes off the main
			// thread.
			TestUtils.waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			// Stopped in finally so that port 9000 is free for the next test, even after a
			// timeout.
			server.stop(0);
		}
		long offset = application.getSharedPreferences("spanTime", 0).getLong("spanTime", 0);
		// Allows 5,000 ms either side of the expected offset.
		assertTrue("offset " + offset, Math.abs(offset - 7200000) < 5000);
		// The date button shows the token clock's date, so the expected text is formatted from now
		// plus the saved offset.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + offset)),
				((Button) activity.findViewById(R.id.time1)).getText().toString());
		assertEquals(activity.getString(R.string.cbtime_succ),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// The waiting dialog must be closed once calibration succeeds.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(countdownSent());
	}

	@Test
	public void noServerSaysNoNetwork() throws Exception {
		// No stub is started, so the request fails and the progress dialog switches to the
		// no-network message.
		CalibrationTimeActivity activity = Robolectric.setupActivity(CalibrationTimeActivity.class);
		activity.findViewById(R.id.auto_calibration_time).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		TestUtils.waitFor(() -> text(dialog, R.id.title).equals(activity.getString(R.string.no_netword)));
		assertEquals(activity.getString(R.string.back), text(dialog, R.id.button1));
		// A failed calibration leaves the offset at its default of zero.
		assertEquals(0, application.spanTime);
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void datePickerMovesTheOffsetByADayAndTheTokenScreenIsTold() {
		CalibrationTimeActivity calibration = Robolectric.setupActivity(CalibrationTimeActivity.class);
		calibration.findViewById(R.id.time1).performClick();
		// The date button starts MyDataPicker for a result; the test builds the picker from that
		// same intent.
		Intent pick = shadowOf(calibration).getNextStartedActivityForResult().intent;
		MyDataPicker picker = Robolectric.buildActivity(MyDataPicker.class, pick).setup().get();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) picker.findViewById(R.id.MyDatapicker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.Mybutton).performClick();
		// Picking tomorrow's date moves the offset by exactly one day, 86,400,000 ms, starting
		// from zero.
		assertEquals(86400000, application.getSharedPreferences("spanTime", 0).getLong("spanTime", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Nothing is broadcast until the calibration screen receives the picker's result.
		assertFalse(countdownSent());
		shadowOf(calibration).receiveResult(pick, Activity.RESULT_OK, null);
		assertTrue(countdownSent());
	}

	@Test
	public void timePickerSetsHourAndMinute() {
		MyTimePicker picker = Robolectric.setupActivity(MyTimePicker.class);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		TimePicker timePicker = (TimePicker) picker.findViewById(R.id.mytimePicker);
		// Shifts the hour by five and wraps past midnight, so 21 becomes 2 and the new time always
		// differs from the current one.
		int hour = (timePicker.getHour() + 5) % 24;
		timePicker.setHour(hour);
		timePicker.setMinute(7);
		picker.findViewById(R.id.Mybutton).performClick();
		// Compares only to the minute, so seconds that pass during the test cannot break it; the
		// expected date stays today's, because only the hour and minute are set.
		assertEquals(String.format("%s %02d:07", date, hour), new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date(System.currentTimeMillis() + application.spanTime)));
		assertTrue(picker.isFinishing());
	}
}
