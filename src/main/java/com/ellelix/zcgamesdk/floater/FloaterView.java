/*
 * Draggable floating ball that is added straight to an activity's window manager, using layout
 * params built once by FloaterUtil and changed in place afterwards. A touch that stays within the
 * drag slop opens the user center when a token and user id exist; otherwise it starts login or
 * shows a toast. A drag moves the window, and after a second of holding, the owning PluginFloater
 * shows a drop target that lights up while the ball overlaps it. On release the ball snaps to the
 * nearer side edge, then after 1.5s slides half off-screen and dims, unless a new touch cancels
 * this first.
 */
package com.ellelix.zcgamesdk.floater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DensityUtil;
import com.ellelix.zcgamesdk.util.Logger;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

@SuppressLint("ViewConstructor")
public class FloaterView extends FrameLayout {

    private static final String TAG = "FloaterView"; //log标识

    private PluginFloater mFloater;

    private WindowManager windowManager;

    private int mDragSlop = DensityUtil.dip2px(5);
    private int mFloaterSize = DensityUtil.dip2px(44); //Floater尺寸
    /**
     * With the 44dp ball, translating by 26.5dp leaves about 17.5dp of it visible at the screen
     * edge.
     */
    private int mHalfWidth = DensityUtil.dip2px(26.5f); //半隐藏时负责悬浮图标宽度
    private WindowManager.LayoutParams mLayoutParams; //悬浮窗的参数

    /**
     * Animations still pending from an earlier gesture; onDown cancels and clears every one of
     * them so none keeps moving or tucking the ball under the finger.
     */
    private ValueAnimator autoHalfAnim;
    private ValueAnimator halfHideAnim;
    private ValueAnimator snapAnim;

    /**
     * PluginFloater builds a new instance on each show, so layout params and animation state do
     * not survive a hide.
     */
    FloaterView(@NonNull Context context, PluginFloater floater) {
        super(context);
        this.mFloater = floater;
        mLayoutParams = FloaterUtil.createFloaterLayoutParams(floater);
        View view = createFloaterView(context);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @SuppressLint("InflateParams")
    private View createFloaterView(Context context) {
        // Inflating with a null root drops the layout root's own params; addView then makes it
        // fill this frame.
        return LayoutInflater.from(context).inflate(Util.getIdByName("layout", "zc_floater"), null);
    }

    //可见时占用view
    void attachToWindow(WindowManager manager) {
        // The attached flag stops a second call from adding the same view to the window again;
        // each real attach also starts the initial half-hide.
        if (!attached) {
            this.windowManager = manager;
            manager.addView(this, mLayoutParams);
            attached = true;
            autoHalfHide();
        }
    }

    void detachFromWindow(WindowManager manager) {
        if (attached) {
            manager.removeView(this);
            attached = false;
        }
        // Cleared even when the view was never attached, so any later move or snap update skips
        // updateViewLayout.
        windowManager = null;
    }

    private float startX;
    private float startY;
    private boolean moved = false;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true only for a finished drag; a tap leaves it false, so super.onTouchEvent also
        // sees the release.
        boolean handle = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                onDown();
                // Down records the time, the raw screen point and the window position; each move
                // is applied to this starting position rather than to the last one.
                mDownTimestamp = System.currentTimeMillis();
                mDownX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                startX = mLayoutParams.x;
                startY = mLayoutParams.y;
                break;
            // A cancelled gesture without movement takes the same path as a lift, so it also
            // triggers the tap action.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchUp();
                if (moved) {
                    handle = true;
                } else {
                    // 打开 SDK 个人中心，未登录时进入登录
                    ConfigUtil cfg = ConfigUtil.ins(getContext());
                    String token = UserInfo.getToken(cfg);
                    // Counts as logged in only when both the stored token and the user id are
                    // non-empty.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(UserInfo.getInstance().getId())) {
                        Intent it = new Intent();
                        it.setClassName(ZCProxy.activity,
                                "com.ellelix.zcgamesdk.module.center.UserCenterActivity");
                        // The activity is named by a string inside ZCProxy.activity's package and
                        // started as a new task.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ZCProxy.activity.startActivity(it);

                    } else {
                        // The SDK login flow is used only when an event receiver is registered;
                        // without one the user just sees a prompt to log in.
                        if (ZCProxy.zcsdkEventReceiver != null) {
                            ZCProxy.startLogin(Util.getFragmentActivity(getContext()));

                        } else {
                            ToastView.makeText(getContext(), "请先登录");

                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag only once the finger travels at least mDragSlop (5dp) on
                // either axis from the down point; smaller jitter still ends as a tap on release.
                if (Math.abs(event.getRawX() - mDownX) >= mDragSlop ||
                        Math.abs(event.getRawY() - mDownY) >= mDragSlop) {
                    moved = true;
                }
                // Example: window x starts at 0, finger goes down at raw x 100 and moves to 160,
                // giving x = 160 - 100 + 0 = 60. This runs even below the slop, so jitter still
                // shifts the ball.
                onMove(
                        (int) (event.getRawX() - mDownX + startX),
                        (int) (event.getRawY() - mDownY + startY)
                );
                break;
        }
        if (!handle)
            handle = super.onTouchEvent(event);
        return handle;
    }
    //屏幕坐标
    private int mDownX;
    private int mDownY;
    private long mDownTimestamp;

    private void onDown() {
        if (halfHideAnim != null) {
            halfHideAnim.cancel();
            halfHideAnim = null;
        }
        if (autoHalfAnim != null) {
            autoHalfAnim.cancel();
            autoHalfAnim = null;
        }
        if (snapAnim != null) {
            snapAnim.cancel();
            snapAnim = null;
        }
        // Clears any half-hide translation and dimming so the ball is back at its layout position
        // at full opacity.
        setTranslationX(0);
        setTranslationY(0);
        setAlpha(1);
    }

    private void onMove(int x, int y) {
        long timestamp = System.currentTimeMillis();
        // The drop target appears only once a second has passed since the down event, not since
        // the first move; earlier moves only reposition the window.
        if (timestamp - mDownTimestamp >= 1000) {
            mFloater.showHidden();
            if (intersectWithHidden()) {
                mFloater.activeHidden();
            } else {
                mFloater.inactiveHidden();
            }
        }
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, mLayoutParams);
        }
    }


    private boolean attached = false;
    /**
     * Chooses whether the snap and half-hide animate x or y; onTouchUp sets it to true before
     * building both.
     */
    private boolean xZone = false; //是否靠近屏幕X轴移动
    private void onTouchUp() {
        // The target is detached on every release. If the ball overlaps it, a dialog is shown
        // whose hide callback toggles the floater through ZCProxy and sets this view to GONE.
        mFloater.hideHidden();
        if (intersectWithHidden()) {
            Logger.d(TAG, "onTouchUp: 隐藏悬浮球");
            Activity act = ZCProxy.activity;
            if (act != null) {
                Logger.d(TAG, "onTouchUp: find game act.");
                DialogFloater dialog = DialogFloater.getInstance();
                dialog.setOnHideListener(new DialogFloater.OnHideListener() {
                    @Override
                    public void onHide() {
                        ZCProxy.floaterToggle();
                        FloaterView.this.setVisibility(GONE);
                    }
                });
                dialog.showDialog(act);
            }

        }
        int x = mLayoutParams.x;
        // Gap between the ball's right side and the screen edge. Example: width 1080, ball 132px,
        // x 300 gives right 648, so it snaps to 0 and tucks left. At x 700, right is 248, so it
        // snaps to 948 and tucks right. Equal gaps go left.
        int right = mFloater.mScreenWidth - x - mFloaterSize;
        xZone = true;
        ValueAnimator va = null;
        if (x < right) {
            va = ValueAnimator.ofInt(x, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        } else if (right < x) {
            va = ValueAnimator.ofInt(x, mFloater.mScreenWidth - mFloaterSize);
            halfHideAnim = ValueAnimator.ofInt(0, mHalfWidth);
        } else {
            va = ValueAnimator.ofInt(x, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        }
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        // A 200ms snap, kept in snapAnim so that the next down can stop it partway.
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (xZone) {
                    mLayoutParams.x = value;
                } else {
                    mLayoutParams.y = value;
                }
                // A ball detached while the 200ms snap runs has no window manager to update.
                if (windowManager != null) {
                    windowManager.updateViewLayout(FloaterView.this, mLayoutParams);
                }
            }
        });
        va.start();
        snapAnim = va;


        // Runs 150ms after a 1.5s delay, starting from zero translation; when it ends the ball is
        // dimmed to 0.3 alpha.
        halfHideAnim.setDuration(150);
        halfHideAnim.setStartDelay(1500);
        halfHideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (xZone) {
                    FloaterView.this.setTranslationX(value);
                } else {
                    FloaterView.this.setTranslationY(value);
                }
            }
        });
        halfHideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FloaterView.this.setAlpha(0.3f);
            }
        });
        halfHideAnim.start();

    }

    /**
     * Always slides toward negative x, unlike onTouchUp, which picks a side from the ball's
     * position.
     */
    private void autoHalfHide() {
        autoHalfAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        autoHalfAnim.setDuration(150);
        autoHalfAnim.setStartDelay(1500);
        autoHalfAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    FloaterView.this.setTranslationX(value);
            }
        });
        autoHalfAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FloaterView.this.setAlpha(0.3f);
            }
        });
        autoHalfAnim.start();
    }

    private boolean intersectWithHidden() {
        Rect hiddenRect = mFloater.getHiddenImageLocation();
        Rect curloc = getLocationRect();
        // A target rect with left or top at 0 is taken to be not yet placed, so it reports no
        // overlap.
        if (hiddenRect.left != 0 && hiddenRect.top != 0) {
            // Rect.intersect returns whether the two rects overlap and shrinks curloc, which is a
            // fresh rect discarded after this call.
            return curloc.intersect(hiddenRect);
        }
        return false;
    }

    private Rect getLocationRect() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // A square of mFloaterSize placed at the view's current screen position.
        return new Rect(location[0], location[1], location[0] + mFloaterSize, location[1] + mFloaterSize);
    }
}
