/*
 * Shows one shared, non-cancelable loading dialog with a spinning image, and dismisses it either
 * on request or once ten seconds have passed. The static m_dialog is shared by show, hideLoading
 * and the timeout handler, and every dismissal clears it so the next show builds a new dialog from
 * the context passed then. Each show that opens the dialog records a timestamp and posts a delayed
 * message, which the handler checks against that timestamp before closing anything.
 */
package com.alterio.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadingDialog
{
	private static Dialog m_dialog;
	/**
	 * Timeout in milliseconds, used both as the message delay and as the minimum elapsed time
	 * before the handler closes the dialog.
	 */
	private static final int DIALOG_MAX_DURATION = 10000;
	/*
	 * 显示进度条
	 */
	public static void show(Context context)
	{
		// The dialog is built only when none exists, so while one is alive the context of later
		// calls is ignored.
		if (m_dialog == null)
		{
			m_dialog = creatDialog(context);
		}
		try
		{
			// If the dialog is already showing, neither the timestamp nor a new timeout message is
			// set, so the first timer still governs it.
			if (!m_dialog.isShowing())
			{
				m_dialog.show();
				startTimestap = System.currentTimeMillis();
				mHandler.sendMessageDelayed(new Message(), DIALOG_MAX_DURATION);
			}
		} catch (Exception e)
		{
			// A null context makes creatDialog return null, so isShowing throws here and this
			// catch leaves the shared field null.
			LoadingDialog.hideLoading();
		}
	}

	private static long startTimestap = 0;

	private static Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			long duration = System.currentTimeMillis() - startTimestap;

			try
			{
				// The elapsed-time check ignores stale messages: shown at 0 s, hidden at 3 s and
				// shown again at 5 s, the first message fires at 10 s with 5000 ms elapsed and
				// does nothing, while the second fires at 15 s and closes it.
				if (m_dialog != null && m_dialog.isShowing()
						&& duration >= DIALOG_MAX_DURATION)
				{
					// Dismisses and clears the field, so a later show builds a fresh dialog.
					m_dialog.dismiss();
					m_dialog = null;
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		};
	};

	public static void hideLoading()
	{
		try
		{
			if (m_dialog != null)
			{
				m_dialog.dismiss();
				m_dialog = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * 创建进度条
	 */
	private static Dialog creatDialog(Context context)
	{
		// Stays null when context is null, and show then relies on its catch.
		Dialog dialog = null;
		if (context != null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(
					ResourceUtil.getLayoutId(context, "ddl_loading"), null);
			RelativeLayout layout = (RelativeLayout) v
					.findViewById(ResourceUtil.getId(context, "ddl_loading_layout"));
			ImageView iv = (ImageView) v.findViewById(ResourceUtil.getId(context,
					"ddl_loading_img")); // 加载动画
			Animation rotateAnimation = AnimationUtils.loadAnimation(context,
					ResourceUtil.getAnimId(context, "loading_animation"));
			dialog = new Dialog(context, ResourceUtil.getStyleId(context,
					"loading_dialog"));
			// With cancel disabled, the back key cannot close the dialog; only hideLoading or the
			// timeout does.
			dialog.setCancelable(false);
			dialog.setContentView(layout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			iv.startAnimation(rotateAnimation);
		}
		return dialog;
	}
}
