package com.ellelix.zcgamesdk.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ellelix.zcgamesdk.util.Util;

/**
 * Modal loading spinner shown while a request runs (layout zc_dialog_loading). The back key cancels
 * it and calls the {@link OnCancelListener}, which stops the request. One instance may be shown in
 * one activity after another.
 */
public class DialogLoading extends DialogFragment {

    private static final String TAG = "DialogLoading";

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }

    private OnCancelListener mOnCancelListener;

    public DialogLoading() {
        // Only the back key can cancel, because onCreateDialog turns off cancelling by a touch
        // outside.
        setCancelable(true);
    }

    /**
     * Replaces the previous listener.
     */
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    /**
     * Adds the dialog at once, so isAdded() is true on return. Does nothing for a finishing
     * activity, and skips quietly when the activity's state is already saved.
     */
    public void show(FragmentActivity activity) {
        // isDestroyed() exists only from API 17, hence the version check. isAdded() keeps a second
        // show of the same instance from adding it twice.
        if (activity == null || activity.isFinishing() || isAdded()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        try {
            // Committed now so isAdded() is already true on return and a repeated show returns
            // early. The state-loss variant avoids the exception after onSaveInstanceState.
            activity.getSupportFragmentManager().beginTransaction().add(this, TAG).commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            // The fragment manager is busy or already destroyed; the request runs without a dialog.
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which happens after this
        // method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent so the window draws no default frame behind the layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * The UI comes from here rather than only from the dialog, because Fragment.isVisible() needs a
     * fragment view attached to a window.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Util.getIdByName(getContext(), "layout", "zc_dialog_loading"), container, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    /**
     * Never throws for an activity whose state is already saved.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            // A dismiss before show, or a second dismiss, does nothing.
            dismissAllowingStateLoss();
        }
    }
}
