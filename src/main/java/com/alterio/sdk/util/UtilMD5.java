/*
 * Hashes a string with MD5 and returns it as lower-case hex.
 */
package com.alterio.sdk.util;

import java.security.MessageDigest;

public class UtilMD5
{
    /**
     * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getMD5(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                // Masking with 0xff makes the byte unsigned, so -1 prints as ff, and %02x pads to
                // two digits, so 10 prints as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
