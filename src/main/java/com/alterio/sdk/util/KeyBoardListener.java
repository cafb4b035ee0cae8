package com.alterio.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen activity does not resize for the soft keyboard, so the focused field can end up
 * under it. This shrinks the content to the part of the window the keyboard leaves visible, and
 * gives the full height back when the keyboard closes.
 */
public class KeyBoardListener
{
    private Activity activity;
    private View content;
    private int usableHeightPrevious;

    public static KeyBoardListener getInstance(Activity activity)
    {
        return new KeyBoardListener(activity);
    }

    private KeyBoardListener(Activity activity)
    {
        this.activity = activity;
    }

    public void init()
    {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        if (content == null)
            content = frame;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent()
    {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0)
        {
            content.getLayoutParams().height = usableHeightNow;
            content.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
