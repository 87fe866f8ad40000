/*
 * Hashes text to a 32-character lower-case hex MD5 string.
 */
package com.elvano.uapm.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 text; null hashes as "null".
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so 0x0a gives "0a". A negative byte is
                // printed as its unsigned value, so -1 gives "ff", and 16 bytes give 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is a standard required algorithm, so this mainly turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
