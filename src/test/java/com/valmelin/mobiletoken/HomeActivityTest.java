/*
 * Robolectric tests for the token screen: the code it shows, the new code when the countdown
 * window ends, and spoken playback of the digits. Each test first moves the token clock by setting
 * the application's spanTime, so the code's time is known. The screen is then compared with
 * expectedCode, an independent computation of the same recipe.
 */
package com.valmelin.mobiletoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private static final String SERIAL = "4921731625580317";
	private final BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// A fixed serial means the key and IV in expectedCode match the ones the activity derives.
		application.serialNumber = SERIAL;
	}

	/**
	 * 按HomeActivity注释的算法独立算出令牌时钟time时的口令
	 */
	private static String expectedCode(long time) throws Exception {
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
		// Cuts the stamp to the minute and adds a marker for each half: second 10 gives '@' and
		// second 40 gives '#', so the code changes every 30 s.
		String text = stamp.substring(0, 12) + (Integer.parseInt(stamp.substring(12)) < 30 ? "@" : "#");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(MessageDigest.getInstance("MD5").digest(SERIAL.getBytes("UTF-8")), "AES"),
				new IvParameterSpec(SERIAL.getBytes("UTF-8")));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		int sum = 0;
		// Adds up the character codes of the Base64 form of the hex ciphertext.
		for (char c : java.util.Base64.getEncoder().encodeToString(hex.toString().getBytes()).toCharArray()) {
			sum += c;
		}
		// Scrambles the sum modulo 859433, then right-pads with '0' to six digits, so 12345
		// becomes 123450.
		StringBuilder code = new StringBuilder().append(sum * 110503 % 859433);
		while (code.length() < 6) {
			code.append('0');
		}
		return code.toString();
	}

	/**
	 * 让令牌时钟此刻落在下一分钟的第millisInMinute毫秒，返回那个时刻
	 */
	private long setTokenClock(long millisInMinute) {
		long now = System.currentTimeMillis();
		// The next whole minute plus the offset: now at 125,300 ms and millisInMinute at 10,000
		// give 190,000, which is 10 s into the following minute.
		long target = (now / 60000 + 1) * 60000 + millisInMinute;
		// spanTime is the gap that makes device time plus the offset land on target.
		application.spanTime = target - now;
		return target;
	}

	private String shownCode(HomeActivity activity) {
		return ((TextView) activity.findViewById(R.id.code)).getText().toString();
	}

	@Test
	public void codeFollowsTheRecipeInBothHalvesOfTheMinute() throws Exception {
		long first = setTokenClock(10000);
		String firstHalf = shownCode(Robolectric.setupActivity(HomeActivity.class));
		assertEquals(expectedCode(first), firstHalf);
		long second = setTokenClock(40000);
		String secondHalf = shownCode(Robolectric.setupActivity(HomeActivity.class));
		assertEquals(expectedCode(second), secondHalf);
		// Seconds 10 and 40 fall in different halves, so the two codes must differ.
		assertNotEquals(firstHalf, secondHalf);
		// 口令不写进日志
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("moblietoken")) {
			assertFalse(item.msg.contains(firstHalf) || item.msg.contains(secondHalf));
		}
	}

	@Test
	public void ringEndShowsTheNextCode() throws Exception {
		long time = setTokenClock(20000);
		HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		assertEquals(expectedCode(time), shownCode(activity));
		// 令牌时钟跳过本窗口的结束，圆环下一次走动时发现窗口已结束
		application.spanTime += 15000;
		// Runs one second of main-looper tasks, so the ring's next tick sees that the window has
		// ended and the screen renews the code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Moving from second 20 to second 35 crosses into the '#' half, so the expected code
		// changes.
		assertEquals(expectedCode(time + 15000), shownCode(activity));
	}

	@Test
	public void speakerPlaysTheDigitsInOrder() throws Exception {
		final List<DataSource> sources = new ArrayList<DataSource>();
		// Makes each asset descriptor's data source equal to its start offset, so the digit files
		// can be told apart by their position in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			// Every source is recorded and reported as lasting 100 ms, so six digits played one
			// after another fit within the two idle seconds.
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		setTokenClock(10000);
		HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		activity.findViewById(R.id.speak).performClick();
		// 播放中再按一次不起作用
		activity.findViewById(R.id.speak).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<DataSource> expected = new ArrayList<DataSource>();
		for (char digit : shownCode(activity).toCharArray()) {
			long offset = application.getAssets().openFd(digit + ".wav").getStartOffset();
			expected.add(DataSource.toDataSource(String.valueOf(offset)));
		}
		// One playback per digit, in order, shows that the second click was ignored.
		assertEquals(expected, sources);
	}
}
