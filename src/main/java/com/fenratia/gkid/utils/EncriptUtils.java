/*
 * Hashes text with MD5 through the platform MessageDigest and writes the digest out as hex.
 */
package com.fenratia.gkid.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncriptUtils {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String md5Encode(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : md5) {
                // Masking with 0xFF gives the byte's unsigned value 0..255 as an int, so -1 prints
                // "ff"; %02x pads 10 to "0a", keeping each byte two characters.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
