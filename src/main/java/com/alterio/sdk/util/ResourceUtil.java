package com.alterio.sdk.util;

import android.content.Context;

/**
 * Finds a resource id by its name in the app's own package, so the SDK's code needs no R class.
 * Returns 0 when there is no resource of that name and type.
 */
public class ResourceUtil
{
    private static int getIdentifier(Context context, String name, String type)
    {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name)
    {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name)
    {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name)
    {
        return getIdentifier(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name)
    {
        return getIdentifier(context, name, "layout");
    }

    public static int getAnimId(Context context, String name)
    {
        return getIdentifier(context, name, "anim");
    }

    public static int getStyleId(Context context, String name)
    {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name)
    {
        return getIdentifier(context, name, "color");
    }

    public static int getRawId(Context context, String name)
    {
        return getIdentifier(context, name, "raw");
    }

    /**
     * String arrays and integer arrays share the "array" type.
     */
    public static int getStringArrayId(Context context, String name)
    {
        return getIdentifier(context, name, "array");
    }
}
