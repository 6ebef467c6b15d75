package com.ellelix.zcgamesdk.util;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Invite-friends dialog of the user centre: a DialogUtil tip that tells the user to have friends
 * give the signed-in account as inviter.
 */
public class DialogInvite {

    private DialogInvite() {
    }

    public static DialogInvite getInstance() {
        // Each call returns a new object; it keeps no state between calls.
        return new DialogInvite();
    }

    /** Does nothing without a live activity. */
    public void showDialog(Activity activity) {
        // Same account shown in the user centre: the username, or the mobile when it is blank.
        UserInfo user = UserInfo.getInstance();
        String account = TextUtils.isEmpty(user.getUsername()) ? user.getMobile() : user.getUsername();
        // A fresh DialogUtil per call, so a tip dialog shown by another caller is never dismissed
        // here.
        DialogUtil.getInstance().setTitle("邀请好友")
                .setDesc("邀请好友注册游戏，请让好友填写邀请人账号：" + (account == null ? "" : account))
                .showDialog(activity);
    }
}
