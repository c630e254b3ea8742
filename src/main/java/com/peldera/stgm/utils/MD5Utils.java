/*
 * Computes the lowercase hexadecimal MD5 digest of a string's bytes in the platform default
 * charset, 32 characters long.
 */
package com.peldera.stgm.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String GetMD5Code(String text) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : md5.digest()) {
                // Java bytes are signed, so -1 becomes 255; values below 16 get a leading zero, so
                // 10 gives "0a" and every byte takes exactly two digits.
                int unsigned = b;
                if (unsigned < 0)
                    unsigned += 256;
                if (unsigned < 16)
                    result.append("0");
                result.append(Integer.toHexString(unsigned));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when no MD5 provider exists.
        return "";
    }

}
