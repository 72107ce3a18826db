/*
 * Produces a lowercase hex MD5 digest of a string's UTF-8 bytes. Returns null for null or blank
 * input, or when the digest fails.
 */
package app.ui;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5Util {

    private static String digest(String input, String alg) {
        if (input == null || input.trim().length() == 0)
            return null;
        if (alg == null || alg.trim().length() == 0)
            alg = "MD5";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(alg);
            md.reset();
            md.update(input.getBytes(Charset.forName("UTF-8")));
            byte[] digestData = md.digest();
            return toHex(digestData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte digestData[]) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < digestData.length; i++)
            stringBuilder.append(Integer.toHexString(0x0100 + (digestData[i] & 0x00FF)).substring(1, 3));
        return stringBuilder.toString();
    }

    public static String md5(String input) {
        return digest(input, "MD5");
    }

}
