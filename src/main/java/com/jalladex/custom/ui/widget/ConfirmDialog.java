package com.jalladex.custom.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalladex.custom.R;

/**
 * A small dialog: a message over a confirm button and, unless it has a single button, a cancel
 * button that closes it. The caller sets confirmButton's click.
 */
public class ConfirmDialog extends Dialog {
    public final TextView confirmButton;
    private final TextView cancelButton;
    private final TextView messageText;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        messageText = (TextView) findViewById(R.id.confirm_message);
        confirmButton = (TextView) findViewById(R.id.confirm_ok);
        cancelButton = (TextView) findViewById(R.id.confirm_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The message with the two buttons; an empty text keeps the button's default word. */
    public ConfirmDialog setConfirmContent(String message, String confirmText, String cancelText) {
        messageText.setText(message);
        // confirmText must not be null; an empty one keeps the layout's text.
        if (confirmText.length() > 0) {
            confirmButton.setText(confirmText);
        }
        if (cancelText != null && cancelText.length() > 0) {
            cancelButton.setText(cancelText);
        }
        // Shown again here, since an earlier setSingleButtonContent may have hidden it.
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    /** The message with the confirm button only. */
    public ConfirmDialog setSingleButtonContent(String message, String buttonText) {
        setConfirmContent(message, buttonText, null);
        // Hidden after setConfirmContent, which makes it visible.
        cancelButton.setVisibility(View.GONE);
        return this;
    }
}
