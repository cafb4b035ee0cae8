/*
 * Hashes a file's bytes with MD5, reading 8 KB at a time, and renders the 16-byte digest as 32 hex
 * characters.
 */
package com.alterio.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /** The file's MD5 in lower-case hex. */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider comes out as the same IOException as a read failure, so
            // callers handle one exception type.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            md.update(buffer, 0, n);
        }
        in.close();
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // %02x keeps the leading zero, so byte 0x0a becomes "0a" and a negative byte gives two
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
