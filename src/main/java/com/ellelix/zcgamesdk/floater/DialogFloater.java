/*
 * Shows a two-button dialog: the left button only dismisses it, while the right button calls the
 * registered hide listener and then dismisses.
 */
package com.ellelix.zcgamesdk.floater;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.util.Util;

public class DialogFloater {
        private AlertDialog mDialog;
        private OnHideListener listener;
        interface OnHideListener{
                void onHide();
        }
        private DialogFloater(){

        }
        /**
         * Not a singleton: each call returns a new object, so a listener set on one instance is
         * not seen by another.
         */
        public static DialogFloater getInstance(){
            return new DialogFloater();
        }
        public void showDialog(Context context){
            // A dialog from an earlier call on this instance is dismissed before the new one is
            // built.
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            mDialog = new AlertDialog.Builder(context).create();
            mDialog.show();
            // The layout is set on the window after show(), and views are found by resource name
            // through Util.
            mDialog.getWindow().setContentView(Util.getIdByName("layout", "zc_dialog_hide_floater"));
            TextView btnl = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_floater_btnl"));
            TextView btnr = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_floater_btnr"));
            btnl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });

            btnr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so it may be set after showDialog; with
                    // none set the button just dismisses.
                    if (listener!=null){
                      listener.onHide();
                    }
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        }
        public void setOnHideListener(OnHideListener onHideListener){
            listener=onHideListener;
        }
}
