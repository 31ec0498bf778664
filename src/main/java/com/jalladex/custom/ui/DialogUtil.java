/*
 * Builds and shows AlertDialogs through AlertDialog.Builder and sends each button press or
 * cancellation back to a listener with the integer id the caller chose, so one listener can serve
 * several dialogs. The overloads with buttons fill in defaults (id 0, no icon, a single button, or
 * the app's confirm and cancel strings) and hand on to the core showDialog. Every method shows the
 * dialog before returning it, so changes made afterwards, like the cancelable overload's, act on a
 * dialog already on screen.
 */
package com.jalladex.custom.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalladex.custom.R;

/**
 * The app's dialogs. Each reports to its listener with the dialog id that the caller gave.
 */
public class DialogUtil {

    public interface DialogListener {
        /** The first (confirming) button. */
        void onPositive(int dialogId);

        /** The second button. */
        void onNegative(int dialogId);

        /** The dialog was closed without a button (back key or outside touch). */
        void onCancel(int dialogId);
    }

    /**
     * items is the same array given to showSingleChoiceDialog, so the receiver can read
     * items[position] directly.
     */
    public interface ChoiceListener {
        void onItemSelected(int dialogId, CharSequence[] items, int position);

        void onCanceled(int dialogId, CharSequence[] items);
    }

    /**
     * A dialog with one or two buttons (negative may be null); iconRes 0 shows no icon.
     */
    public static Dialog showDialog(Context context, final int dialogId, String title, String message,
                                    String positive, String negative, int iconRes, final DialogListener listener) {
        // The listener is called inside these callbacks without a check, so it must be non-null
        // whenever a button is pressed or the dialog is cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive(dialogId);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(dialogId);
                    }
                });
        // With a null negative text no second button is added, which is how the one-button
        // overload works.
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNegative(dialogId);
                }
            });
        }
        // Zero is never a valid Android resource id, so it serves as "no icon".
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        // show() creates and displays the dialog in one call, so the returned Dialog is already
        // visible.
        return builder.show();
    }

    public static Dialog showDialog(Context context, String title, String message, String positive,
                                    String negative, DialogListener listener, boolean cancelable) {
        // Uses id 0 and no icon, so the listener always receives 0 from this overload.
        Dialog dialog = showDialog(context, 0, title, message, positive, negative, 0, listener);
        // With false, the back key and outside touches no longer cancel the dialog, so onCancel is
        // not heard from them.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** A message with one button. */
    public static Dialog showDialog(Context context, int dialogId, String title, String message, String button,
                                    int iconRes, DialogListener listener) {
        return showDialog(context, dialogId, title, message, button, null, iconRes, listener);
    }

    /** A question with the confirm and cancel buttons. */
    public static Dialog showDialog(Context context, int dialogId, String title, String message, int iconRes,
                                    DialogListener listener) {
        // The button words come from string resources, so they follow the device language.
        return showDialog(context, dialogId, title, message, context.getString(R.string.common_confirm),
                context.getString(R.string.common_cancel), iconRes, listener);
    }

    /**
     * checked is the row shown as selected at start; Android takes -1 as no row selected.
     */
    public static Dialog showSingleChoiceDialog(Context context, boolean cancelable, final int dialogId, String title,
                                                final String[] items, int checked, final ChoiceListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before notifying makes one tap the final choice; dismiss,
                        // unlike cancel, does not run the cancel listener, so only onItemSelected
                        // is heard.
                        dialog.dismiss();
                        listener.onItemSelected(dialogId, items, which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCanceled(dialogId, items);
                    }
                }).create();
        // Here cancelable is set on the created dialog before it is shown.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
