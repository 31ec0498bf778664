/*
 * An activity whose whole content is one confirm dialog. Any dismissal of the dialog finishes the
 * activity, so nothing is left on screen.
 */
package com.jalladex.custom.utils.debug.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

/**
 * The debug panel: offers to remove the floating debug button, through the handler that the
 * button's owner hands over (message 1 removes it).
 */
public class DebugCancelDialogActivity extends Activity {
    /**
     * Static, so the value is shared by every instance and outlives this activity. If it is unset
     * when OK is pressed, nothing is sent.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage("关闭调试按钮？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismiss covers OK, cancel and the back key alike.
                        finish();
                    }
                })
                .show();
    }
}
