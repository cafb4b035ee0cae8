/*
 * Wraps a non-cancelable Dialog whose layout and views are found by resource name through
 * ResourceUtil. initDialog must run before any setter, button getter or show, since those use the
 * dialog and text views it creates. AutoUpdate's config-failure prompt builds one, labels and
 * wires both buttons, then shows it.
 */
package com.alterio.autoupdate;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/** The updater's prompt: a title, a message and two buttons the caller labels and wires. */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView title;
    private TextView message;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public void initDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayoutId(context, "ddl_update_alert"));
        // Back presses and outside taps can't close the prompt, so it stays until a button handler
        // calls myDialogCancel.
        dialog.setCancelable(false);
        title = (TextView) dialog.findViewById(ResourceUtil.getId(context, "ddl_update_alert_title"));
        message = (TextView) dialog.findViewById(ResourceUtil.getId(context, "ddl_update_alert_message"));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * Each call looks the button up again in the dialog's view tree, and the caller sets its text
     * and click listener on the result.
     */
    public Button getButtonYes() {
        return (Button) dialog.findViewById(ResourceUtil.getId(context, "ddl_update_alert_yes"));
    }

    public Button getButtonNo() {
        return (Button) dialog.findViewById(ResourceUtil.getId(context, "ddl_update_alert_no"));
    }

    public void myDialogShow() {
        dialog.show();
    }

    public void myDialogCancel() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
