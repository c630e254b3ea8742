/*
 * Groups string and locale helpers: a repeating-key XOR over a string's bytes, a decoder that XORs
 * and then Base64-decodes, country and area values read from AppStart.cache with a locale
 * fallback, and a shared Random.
 */
package com.peldera.stgm.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.peldera.stgm.plugin.AppStart;

import java.util.Locale;
import java.util.Random;

public class LocalUtils {
    public static final Random RANDOM = new Random();

    /**
     * Byte i is XORed with key byte i modulo the key length, so with a 3-byte key, byte 3 reuses
     * key byte 0; the key must not be empty.
     */
    public static String encrypt(String src, String key) {
        byte[] srcBytes = src.getBytes();
        byte[] keyBytes = key.getBytes();
        int length = src.length();
        int keyIndex = 0;
        for (int i = 0; i < length; i++) {
            srcBytes[i] ^= keyBytes[keyIndex];
            keyIndex++;
            if (keyIndex == keyBytes.length) {
                keyIndex = 0;
            }
        }
        return new String(srcBytes);
    }

    public static String decode(String src, String key) {
        // The text "-1" marks an absent value and yields null.
        if ("-1".equals(src)) {
            return null;
        }
        // The XOR is undone first, and the decoded Base64 bytes become a String in the platform
        // default charset.
        return new String(Base64.decode(encrypt(src, key), Base64.DEFAULT));
    }

    public static String getCtyByLocale() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    public static String getCty() {
        String cty = AppStart.cache.getString("geo_cty");
        // The cached geo_cty value wins when it is not empty; otherwise the lower-cased locale
        // country is used, which can itself be empty.
        return TextUtils.isEmpty(cty) ? getCtyByLocale() : cty;
    }

    public static String getAreaCode() {
        return AppStart.cache.getString("geo_areacode");
    }

    public static String getLanguage() {
        String lang = Locale.getDefault().getLanguage().toLowerCase().trim();
        if (TextUtils.isEmpty(lang)) {
            lang = "";
        }
        if ("".equals(lang) && !"".equals(Locale.getDefault().getCountry())) {
            lang = "";
        }
        return lang;
    }

    public static int getRandomNumber(int bound) {
        // Zero selects the full int range, negatives included; otherwise the result lies from 0 to
        // bound minus one, and a negative bound throws IllegalArgumentException.
        if (bound == 0)
            return RANDOM.nextInt();
        return RANDOM.nextInt(bound);
    }
}
