package com.alterio.util;

import java.util.Locale;

public class Strings
{
    /**
     * A byte count in the largest unit that keeps it at 1 or more, with two decimals, e.g.
     * 1572864 gives "1.50MB" and 512 gives "512.00B".
     */
    public static String getUnitFileSize(long bytes)
    {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1)
        {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
