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
                int aB = b;
                if (aB < 0)
                    aB += 256;
                if (aB < 16)
                    result.append("0");
                result.append(Integer.toHexString(aB));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
