/*
 * Builds the floating button and its menu in code, and adds them to the activity's content the
 * first time show runs. The constructor makes a row holding the button and a hidden menu. addMeun
 * appends entries, replaceMeun rewrites one in place, and each entry closes the menu before
 * calling its listener. show and dismiss post their view changes to the UI thread, and the static
 * isHide flag, shared by every instance, blocks show.
 */
package com.alterio.sdk.floatwindow;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterio.sdk.util.ResourceUtil;

/**
 * The floating button over the game. A tap on it opens or closes its menu: one entry per
 * addMeun call, in the order added, each its icon with its name beside it.
 */
public class FloatWindowManager
{
    /**
     * Set when the player or the game hid the button on purpose: show() then does nothing.
     */
    public static boolean isHide = false;

    private Activity context;
    private LinearLayout layout;
    private LinearLayout menu;

    public FloatWindowManager(Activity context)
    {
        this.context = context;
        // A LinearLayout is horizontal by default, so the menu opens to the right of the button;
        // the whole row stays hidden until show.
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setVisibility(View.GONE);
        TextView button = new TextView(context);
        button.setTag("ddl_float_window");
        button.setBackgroundResource(ResourceUtil.getDrawableId(context, "ddl_float_window"));
        button.setText(ResourceUtil.getStringId(context, "ddl_float_window_text"));
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        layout.addView(button);
        menu = new LinearLayout(context);
        menu.setTag("ddl_float_menu");
        // The colour is ARGB, and the E0 alpha makes the white menu slightly see-through.
        menu.setBackgroundColor(Color.parseColor("#E0FFFFFF"));
        menu.setVisibility(View.GONE);
        layout.addView(menu);
    }

    public void addMeun(String name, int iconId, View.OnClickListener listener)
    {
        TextView item = new TextView(context);
        item.setPadding(16, 8, 16, 8);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER_VERTICAL);
        menu.addView(item);
        setMeun(item, name, iconId, listener);
    }

    public void replaceMeun(int index, String name, int iconId, View.OnClickListener listener)
    {
        // The index must name an existing entry: getChildAt returns null out of range, and setMeun
        // then throws.
        setMeun((TextView) menu.getChildAt(index), name, iconId, listener);
    }

    private void setMeun(TextView item, String name, int iconId, final View.OnClickListener listener)
    {
        item.setText(name);
        // The icon sits to the left of the text, and an iconId of 0 leaves the entry with no icon.
        item.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu closes before the listener runs, so a listener that opens another
                // screen does not leave the menu open behind it.
                menu.setVisibility(View.GONE);
                listener.onClick(v);
            }
        });
    }

    public void show()
    {
        // Checked on the calling thread before posting, so setting isHide after a show call does
        // not stop the work that call already posted.
        if (isHide)
            return;
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The row is added only once; a later show just brings it to the front and makes
                // it visible.
                if (layout.getParent() == null)
                {
                    context.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
                }
                layout.bringToFront();
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismiss()
    {
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                menu.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
            }
        });
    }
}
