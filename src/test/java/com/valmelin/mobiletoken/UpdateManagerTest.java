/*
 * Robolectric tests for the update check started from the settings screen. A newer version
 * downloads the apk and opens the installer, the same version shows a toast, and a missing server
 * shows the no-network dialog. Each test checks that the check button, disabled while the check
 * runs, is enabled again at the end.
 */
package com.valmelin.mobiletoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valmelin.mobiletoken.utils.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private SettingActivity activity;

	/**
	 * Clears the first-visit flag before the settings screen starts, so that it opens no serial
	 * number screen first.
	 */
	@Before
	public void setUp() {
		((BaseApplication) RuntimeEnvironment.getApplication()).isFirstTime = false;
		activity = Robolectric.setupActivity(SettingActivity.class);
	}

	private boolean checkButtonEnabled() {
		return activity.findViewById(R.id.check_for_update).isEnabled();
	}

	@Test
	public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
		// 5,000 bytes in a repeating pattern, so the saved file can be compared byte for byte.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		// FileOutputStream fails if the directory is missing, so the directory is created first.
		new File(CommonData.SDCARD_PATH).mkdirs();
		// The stub offers version 1.1 with these bytes as the download.
		HttpServer server = ServerStub.start(9000, 0, "1.1", apk);
		Intent installer;
		try {
			activity.findViewById(R.id.check_for_update).performClick();
			// The button is disabled as soon as the check starts, before any answer arrives.
			assertFalse(checkButtonEnabled());
			TestUtils.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			// The offer names the server's version, formatted as a float.
			assertEquals(activity.getString(R.string.soft_update_content, 1.1f), shadowOf(offer).getMessage());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits for the installer intent that onPostExecute starts after the download.
			TestUtils.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			installer = shadowOf(activity).getNextStartedActivity();
		} finally {
			server.stop(0);
		}
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File file = new File(installer.getData().getPath());
		// The file sits directly in CommonData.SDCARD_PATH, and its bytes match the apk unchanged.
		assertEquals(CommonData.SDCARD_PATH, file.getParent());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(checkButtonEnabled());
	}

	@Test
	public void sameVersionSaysItIsTheNewest() throws Exception {
		HttpServer server = ServerStub.start(9000, 0, "1.0", new byte[0]);
		try {
			activity.findViewById(R.id.check_for_update).performClick();
			TestUtils.waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			server.stop(0);
		}
		assertEquals(activity.getString(R.string.soft_update_no),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertTrue(checkButtonEnabled());
	}

	@Test
	public void noServerShowsNoNetwork() throws Exception {
		activity.findViewById(R.id.check_for_update).performClick();
		// Waits on the button, because it is enabled again when the failed check ends.
		TestUtils.waitFor(() -> checkButtonEnabled());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// On failure a dialog stays open with the no-network title, rather than a toast.
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.no_netword),
				((TextView) dialog.findViewById(R.id.title)).getText().toString());
	}
}
