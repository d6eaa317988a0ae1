/*
 * Streams a file through a SHA-1 MessageDigest in 8 KB chunks and renders the 20-byte digest as
 * hex. Any exception, from opening the file to a missing algorithm, is swallowed and yields null.
 */
package com.belrenia.mundojuridico;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Hashutil {

    /**
     * The SHA-1 of the file's contents as lowercase hex, or null when the file cannot be read.
     */
    public static String SHA1(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" zero-pads each byte, so 0x0a becomes "0a" and the result is always 40
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
