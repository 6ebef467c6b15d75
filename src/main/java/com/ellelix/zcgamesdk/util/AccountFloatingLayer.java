/*
 * Shows a welcome banner with the stored username as a window attached to an activity, slides it
 * leftward from the right edge until x reaches minus 220 dp, then removes it. show posts a delayed
 * runnable that takes the activity's window token, adds the view and starts a Timer. Each tick
 * changes the shared mLayoutParams on the timer thread under a lock on that object, then posts the
 * window update to mHander. The static isRun flag is set by show and cleared by a failed update or
 * by close; once it is cleared, the next tick ends the animation.
 */
package com.ellelix.zcgamesdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak") 
public class AccountFloatingLayer {

	public static boolean isRun = false;
	
	private ConfigUtil cfg;

	private Context mContext;

	private WindowManager mWindowManager;

	private WindowManager.LayoutParams mLayoutParams;

	private View mPopView;

	private int mWidth;
	
	private int mHeight;

	private Timer mAnimationTimer;

	private AnimationTimerTask mAnimationTask;
	
	protected Handler mHander = new Handler();

	private int mAnimatonPeriodTime = 2;

	private GetTokenRunnable mGetTokenRunnable;

	@SuppressLint("InflateParams") public AccountFloatingLayer(Context context) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = layoutInflater.inflate(Util.getIdByName(mContext, "layout", "youxun_account_hint"), null);
		TextView hintTv = mPopView.findViewById(Util.getIdByName(mContext, "id", "youxun_account_hint_tv"));
		if (cfg == null) {
			cfg = ConfigUtil.ins(mContext);
		}
		hintTv.setText(UserInfo.getUsername(cfg) + "，欢迎进入游戏！");

		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		 
		mLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starting x equals the screen width, so the banner begins just past the right edge.
		mLayoutParams.x = mWidth;
		mLayoutParams.y = mHeight / 10;
	}

	public void show(Activity activity) {
		try {
			// Nothing is shown without a stored token. The window token is read 500 ms later from
			// the activity's decor view, not at once.
			if (!TextUtils.isEmpty(UserInfo.getToken(cfg))) {
				isRun = true;
				mGetTokenRunnable = new GetTokenRunnable(activity);
				mHander.postDelayed(mGetTokenRunnable, 500);
			}
		} catch (Exception e) {
			isRun = false;
		}
	}
	
	private class GetTokenRunnable implements Runnable{
		private Activity mActivity;
		
		public GetTokenRunnable(Activity activity) {
			mActivity = activity;
		}
		
		@Override
		public void run() {
			try {
				IBinder token = mActivity.getWindow().getDecorView().getWindowToken();
				mLayoutParams.token = token;
				mWindowManager.addView(mPopView, mLayoutParams);
				mAnimationTimer = new Timer();
				mAnimationTask = new AnimationTimerTask();
				// Ticks every 2 ms and moves 1 px each time. On a 1080 px wide screen at density
				// 3, 220 dp is 660 px, so x runs from 1080 to -660: 1740 ticks, about 3.5 s.
				mAnimationTimer.schedule(mAnimationTask, 0, mAnimatonPeriodTime);
			} catch (Exception e) {
			}
		}
	}
	

	private void close() {
		isRun = false;
		try {
			mWindowManager.removeViewImmediate(mPopView);
		} catch (Exception e) {
		}
	}
	
	private class AnimationTimerTask extends TimerTask {

		private int mDestX = -DensityUtil.dip2px(mContext, 220);

		private float mStepX = -1;

		public AnimationTimerTask() {
		}

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			try {
				synchronized (mLayoutParams) {
					// Once x is negative and within one step of mDestX, it is set exactly to
					// mDestX, so the equality test below can end the animation.
					if (mLayoutParams.x < 0 
							&& Math.abs(mDestX) - Math.abs(mLayoutParams.x) <= Math.abs(mStepX)) {
						mLayoutParams.x = mDestX;
					} else {
						mLayoutParams.x += mStepX;
					}
				}
				mHander.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							synchronized (mLayoutParams) {
								mWindowManager.updateViewLayout(mPopView, mLayoutParams);
							}
						} catch (Exception e) {
							isRun = false;
						}
					}
				});
				// A failed update clears isRun, which also ends the animation early. Both the task
				// and the Timer are cancelled so that no further ticks run.
				if (mLayoutParams.x == mDestX || !isRun) {
					mAnimationTask.cancel();
					mAnimationTimer.cancel();
					// Removed on the handler's thread too: the window belongs to that thread.
					mHander.post(new Runnable() {
						@Override
						public void run() {
							close();
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}
}
