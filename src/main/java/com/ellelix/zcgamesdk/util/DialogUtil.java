/*
 * Builds and shows a one-button tip dialog in a fluent style. setTitle and setDesc only store
 * text, and showDialog creates an AlertDialog on the activity, swaps in the zc_dialog_tip layout
 * and fills its views. A null title or description leaves the layout's own text in place, and the
 * button only dismisses the dialog.
 */
package com.ellelix.zcgamesdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

/**
 * Tip dialog with a title, a description and one confirm button (layout zc_dialog_tip).
 * getInstance returns a new object, so each caller owns its dialog.
 */
public class DialogUtil {
    /**
     * Kept so that a second showDialog on the same object closes the earlier dialog, and so the
     * button closes the current one.
     */
    private AlertDialog mDialog;
    private String title;
    private String desc;

    private DialogUtil() {
    }

    public static DialogUtil getInstance() {
        return new DialogUtil();
    }

    public DialogUtil setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogUtil setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    /** Does nothing without a live activity. */
    public void showDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = new AlertDialog.Builder(activity).create();
        // show() comes first because the dialog installs its own content when shown, and setting
        // the layout afterwards replaces that content.
        mDialog.show();
        mDialog.getWindow().setContentView(Util.getIdByName(activity, "layout", "zc_dialog_tip"));
        TextView titleView = mDialog.getWindow().findViewById(Util.getIdByName(activity, "id", "zc_dialog_tip_title"));
        TextView descView = mDialog.getWindow().findViewById(Util.getIdByName(activity, "id", "zc_dialog_tip_desc"));
        TextView btn = mDialog.getWindow().findViewById(Util.getIdByName(activity, "id", "zc_dialog_tip_btn"));
        if (title != null) {
            titleView.setText(title);
        }
        if (desc != null) {
            descView.setText(desc);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }
}
