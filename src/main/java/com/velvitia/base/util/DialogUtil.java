/*
 * Builds and immediately shows AlertDialog instances, choosing Builder setters by argument type:
 * an int title or message is read as a string resource id, and a String is shown as given. Most
 * methods give OK a null listener, which only dismisses the dialog. showResDialogWithListener,
 * showConfirmDialog and showMessageAndFinish attach behaviour to OK. The two Velvitia helpers
 * delegate to the String-title overloads with a fixed title.
 */
package com.velvitia.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Every dialog here has one "OK" button; showConfirmDialog adds "Cancel". Each call must run on
 * the UI thread with a context that can host a window.
 */
public final class DialogUtil {
    /**
     * With a null listener, OK just dismisses the dialog; otherwise the listener runs first and
     * the dialog then closes.
     */
    public static void showResDialogWithListener(Context context, int title, int message, DialogInterface.OnClickListener listener) {
        if (context == null) {
            Logger.logVerbose("[Util.DialogUtil] context is null");
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", listener).show();
    }

    public static void showTitledDialog(Context context, String title, String message) {
        if (context == null) {
            Logger.logVerbose("[Util.DialogUtil] context is null");
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showResTitleDialog(Context context, int title, String message) {
        if (context == null) {
            Logger.logVerbose("[Util.DialogUtil] context is null");
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showTitledResDialog(Context context, int title, int message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * OK runs onOk; Cancel only closes the dialog. An icon of 0 shows none.
     */
    public static void showConfirmDialog(Context context, int icon, int title, int message, DialogInterface.OnClickListener onOk) {
        // The builder's default cancelable setting is kept, so Back can also close the dialog
        // without calling onOk.
        new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message).setPositiveButton("OK", onOk).setNegativeButton("Cancel", null).show();
    }

    public static void showTitledResMessage(Context context, String title, int message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showVelvitiaMessage(Context context, String message) {
        // Passes a String title, so the literal text is shown and no resource is looked up.
        showTitledDialog(context, "Velvitia", message);
    }

    public static void showVelvitiaMessageRes(Context context, int message) {
        showTitledResMessage(context, "Velvitia", message);
    }

    public static void showMessageAndFinish(Context context, String title, String message) {
        // The context is cast to Activity only inside onClick, so it must be an Activity: any
        // other Context fails when OK is pressed, not when the dialog opens.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity)context).finish();
            }
        }).show();
    }

}
