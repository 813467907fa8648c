/*
 * Encodes strings for the request pack. encodePack Base64-encodes the text, shifts every character
 * by a checksum of the key, and wraps each result into 0..255 with toByteRange. toHex then writes
 * each character as two hex digits.
 */
package org.telegram.membergir.api;

import android.util.Base64;

public class PackCodec {

    // Wraps a value into the range 0..255.
    public static int toByteRange(int value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        // Both branches compute the same wrap; for example 300 gives 44, 1000 gives 232, -1 gives
        // 255, and -256 gives 0, since 256 + 0 is mapped back to 0.
        if (String.valueOf(Math.abs(value)).length() > 3) {
            if (value > 0)
                return value % 256;
            else if (value < 0) {
                value = 256 + (value % 256);
                return value == 256 ? 0 : value;
            }
        } else if (value > 255)
            return value % 256;
        else if (value < 0) {
            value = 256 + (value % 256);
            return value == 256 ? 0 : value;
        }

        return value;
    }

    public static int checksum(String secretKey) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        int sum = 0;
        // Each character is weighted by its 1-based position, so "ab" gives 97*1 + 98*2 = 293; a
        // long key can overflow int, and toByteRange still wraps a negative sum.
        for (int i = 0; i < secretKey.length(); i++) {
            sum += secretKey.charAt(i) * (i + 1);
        }
        return sum;
    }

    // Base64-encodes str, shifts every character by the key's checksum and hex-encodes the result.
    public static String encodePack(String str, String sKey) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        String base64 = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);

        String s = "";
        int value = checksum(sKey);

        // For example, 'A' (65) with key checksum 293 becomes 358, wraps to 102 and is written as
        // 66.
        for (int n = 0; n < base64.length(); n++)
            s += Character.toString((char) toByteRange(base64.charAt(n) + value));

        return toHex(s);
    }

    private static String toHex(String arg) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        char[] chars = arg.toCharArray();
        StringBuffer sb = new StringBuffer();

        for (int n = 0; n < chars.length; n++) {
            String s = Integer.toHexString(chars[n]);
            // Every character here is below 256, so padding a single digit keeps each one at
            // exactly two hex digits.
            if (s.length() == 1)
                s = "0" + s;

            sb.append(s);
        }

        return sb.toString();
    }

}
