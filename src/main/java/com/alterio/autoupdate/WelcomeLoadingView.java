package com.alterio.autoupdate;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The update screen over the game: a status line, the download figures (sizes and speed) or the
 * task count, a progress bar and the file-check tip.
 */
public class WelcomeLoadingView extends android.app.Dialog {
    private TextView pressText;
    private TextView downText;
    private TextView speedText;
    private TextView tipText;
    private ProgressBar progressBar;

    public WelcomeLoadingView(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(ResourceUtil.getLayoutId(context, "ddl_update_loading"));
        setCancelable(false);
        pressText = (TextView) findViewById(ResourceUtil.getId(context, "ddl_update_press"));
        downText = (TextView) findViewById(ResourceUtil.getId(context, "ddl_update_down"));
        speedText = (TextView) findViewById(ResourceUtil.getId(context, "ddl_update_speed"));
        tipText = (TextView) findViewById(ResourceUtil.getId(context, "ddl_update_tip"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getId(context, "ddl_update_progress"));
    }

    public void setPressText(String text) {
        pressText.setText(text);
    }

    public void showDownText() {
        speedText.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
    }

    /** For a task that downloads nothing: the "(n/total)" count instead of sizes and speed. */
    public void hideDownText(String count) {
        downText.setText(count);
        speedText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
    }

    public void setDownUpdate(String sizes, String speed) {
        downText.setText(sizes);
        speedText.setText(speed);
    }

    public void showProcess() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    public void setTipTextShow() {
        tipText.setVisibility(View.VISIBLE);
    }
}
