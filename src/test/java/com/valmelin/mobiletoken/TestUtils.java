/*
 * Polls a condition while draining the main looper, so background results posted to the main
 * thread get handled; it sleeps 20 ms between checks and fails after 10 s.
 */
package com.valmelin.mobiletoken;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

class TestUtils {
	/**
	 * 等后台任务(AsyncTask)做完、主线程处理完它的结果，最多10秒
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("超时", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
