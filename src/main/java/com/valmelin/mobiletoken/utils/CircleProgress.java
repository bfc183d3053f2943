/*
 * Draws a ring that fills clockwise from the top as the current token window passes, and
 * broadcasts COUNTDOWN when the window ends. startCountdown fixes the window's end on the token
 * clock, which is device time plus the application's spanTime. A main-thread Runnable then
 * recomputes progress from the time left, redraws, and reschedules itself. After the broadcast, or
 * after stopCountdown, no ticks run until startCountdown is called again.
 */
package com.valmelin.mobiletoken.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.valmelin.mobiletoken.BaseApplication;
import com.valmelin.mobiletoken.R;

/**
 * 倒计时圆环：画出当前口令窗口已过去的部分，窗口结束时发出COUNTDOWN广播。
 */
public class CircleProgress extends View {
	private int mMax;
	private int mProgress;
	private boolean mFill;
	private float mInterval;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mPeriod;
	private long mEnd;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		mMax = a.getInteger(R.styleable.CircleProgressBar_max, 30);
		mFill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
		mPaint.setStrokeWidth(a.getDimension(R.styleable.CircleProgressBar_Paint_Width, 10));
		mPaint.setColor(a.getColor(R.styleable.CircleProgressBar_Paint_Color, Color.BLUE));
		mInterval = a.getDimension(R.styleable.CircleProgressBar_Inside_Interval, 0);
		a.recycle();
		mPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on the oval's edge, so half its width is inset to keep it inside the
		// view; a filled arc needs no such room.
		float inset = mInterval + (mFill ? 0 : mPaint.getStrokeWidth() / 2);
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, mFill, mPaint);
	}

	/**
	 * 按令牌时钟(本机时间+spanTime)倒数当前time秒窗口的剩余时间，每秒重画一次
	 */
	public void startCountdown(int time) {
		mPeriod = time * 1000L;
		// Rounds up to the next multiple of the period: with a 30 s period and a token time of
		// 65,000 ms, mEnd is 90,000.
		mEnd = (now() / mPeriod + 1) * mPeriod;
		// Drops any pending tick so that a restart never leaves two loops running.
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	/**
	 * 停止倒计时，不发广播
	 */
	public void stopCountdown() {
		mHandler.removeCallbacks(mTick);
	}

	private long now() {
		return System.currentTimeMillis()
				+ ((BaseApplication) getContext().getApplicationContext()).spanTime;
	}

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long left = mEnd - now();
			if (left <= 0) {
				getContext().sendBroadcast(new Intent(CommonData.COUNTDOWN));
				return;
			}
			// Elapsed share scaled to mMax: a period of 30,000, 12,000 left and a max of 30 give
			// 18.
			mProgress = (int) ((mPeriod - left) * mMax / mPeriod);
			invalidate();
			// 对齐到整秒，最后一次正好落在窗口结束时
			long delay = left % 1000;
			mHandler.postDelayed(this, delay == 0 ? 1000 : delay);
		}
	};
}
