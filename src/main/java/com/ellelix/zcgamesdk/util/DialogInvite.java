package com.ellelix.zcgamesdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Invite-friends dialog of the user centre: tells the user to have friends give the signed-in
 * account as inviter, with a close button (layout zc_dialog_invite).
 */
public class DialogInvite {
    private AlertDialog mDialog;

    private DialogInvite() {
    }

    public static DialogInvite getInstance() {
        return new DialogInvite();
    }

    /** Does nothing without a live activity. */
    public void showDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = new AlertDialog.Builder(activity).create();
        mDialog.show();
        // Content is set after show(), when the window has been created.
        mDialog.getWindow().setContentView(Util.getIdByName(activity, "layout", "zc_dialog_invite"));
        TextView text = (TextView) mDialog.getWindow().findViewById(Util.getIdByName(activity, "id", "zc_dialog_invite_text"));
        TextView close = (TextView) mDialog.getWindow().findViewById(Util.getIdByName(activity, "id", "zc_dialog_invite_close"));
        // Same account shown in the user centre: the username, or the mobile when it is blank.
        UserInfo user = UserInfo.getInstance();
        String account = TextUtils.isEmpty(user.getUsername()) ? user.getMobile() : user.getUsername();
        if (account == null) {
            account = "";
        }
        text.setText("邀请好友注册游戏，请让好友填写邀请人账号：" + account);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }
}
