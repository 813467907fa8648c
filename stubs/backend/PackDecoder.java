// Part of the stand-in for the app's backend (see BackendServer): reads PackCodec's protocol
// encoding (Base64, every character shifted by the key's checksum, hex pairs); not the real service.
package backend;

import java.nio.charset.Charset;
import java.util.Base64;

class PackDecoder {

    static int checksum(String key) {
        int sum = 0;
        for (int i = 0; i < key.length(); i++)
            sum += key.charAt(i) * (i + 1);
        return sum;
    }

    /** The text PackCodec.encodePack(text, key) was made from, or null when it does not decode. */
    static String decode(String hex, String key) {
        if (hex == null || key == null || hex.length() % 2 != 0)
            return null;
        int shift = checksum(key);
        StringBuilder base64 = new StringBuilder();
        try {
            for (int i = 0; i < hex.length(); i += 2) {
                int b = Integer.parseInt(hex.substring(i, i + 2), 16);
                base64.append((char) (((b - shift) % 256 + 256) % 256));
            }
            return new String(Base64.getDecoder().decode(base64.toString()), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
