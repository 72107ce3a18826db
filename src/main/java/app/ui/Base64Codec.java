/*
 * Converts between bytes or UTF-8 text and standard Base64 (alphabet with '+' and '/', padded with
 * '='), using two lookup tables filled once in the static block. Decoding first removes spaces,
 * tabs and line breaks, then decodes every full four-character group, and handles the last group
 * on its own because only that group may carry padding. Any malformed input makes decodeBytes
 * return null. Encoding reads the input three bytes at a time and emits one padded group for one
 * or two leftover bytes. The String wrappers catch exceptions, print the trace and return an empty
 * string.
 */
package app.ui;

import java.nio.charset.Charset;

/**
 * Base64 工具类
 */
public final class Base64Codec {

    /**
     * Maps a 6-bit value 0..63 to its Base64 character, filled in alphabet order: A–Z, a–z, 0–9,
     * '+', '/'.
     */
    private static final char[] encodeTable = new char[64];
    /**
     * Maps an ASCII code to its 6-bit value, or -1 for a character outside the alphabet. It is
     * indexed only after isValidChar has confirmed the code is below 128. '=' stays -1, so padding
     * is never accepted as data.
     */
    private static final byte[] decodeTable = new byte[128];

    static {
        // Every entry starts as -1, so any character not set below is rejected.
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (int i = 0, j = 26; j <= 51; i++, j++) {
            encodeTable[j] = (char) ('a' + i);
        }
        for (int i = 0, j = 52; j <= 61; i++, j++) {
            encodeTable[j] = (char) ('0' + i);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Decodes to bytes, reads them as UTF-8 and strips CR and LF from the result. A null from
     * decodeBytes makes the String constructor throw, so null or malformed input ends in a printed
     * trace and an empty string.
     */
    public static String decode(String base64String) {
        try {
            byte[] decodeBytes = decodeBytes(base64String);
            String decodedString = new String(decodeBytes, "utf-8");
            return decodedString.replaceAll("[\\n\\r]", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] decodeBytes(String base64String) {

        if (base64String == null) {
            return null;
        }
        char[] base64Chars = base64String.toCharArray();

        // The array is compacted in place, so only its first validCharCount entries are meaningful
        // afterwards. All reads below stay in that range.
        int validCharCount = removeWhitespace(base64Chars);
        // The input without whitespace must be whole four-character groups; for example, "QQ=" (3
        // characters) returns null.
        if (validCharCount % 4 != 0) {
            return null;
        }

        int blockCount = validCharCount / 4;
        if (blockCount == 0) {
            return new byte[0];
        }

        // Sized for three bytes per group. When the last group is padded, a shorter copy is
        // returned instead.
        byte[] decodedBytes = new byte[blockCount * 3];

        int base64Index = 0;
        int decodedByteIndex = 0;

        // Every group except the last must hold four data characters; an '=' here fails
        // isValidChar and returns null.
        for (int i = 0; i < blockCount - 1; i++) {

            char ch1 = base64Chars[base64Index++];
            if (!isValidChar(ch1)) {
                return null;
            }

            char ch2 = base64Chars[base64Index++];
            if (!isValidChar(ch2)) {
                return null;
            }

            char ch3 = base64Chars[base64Index++];
            if (!isValidChar(ch3)) {
                return null;
            }

            char ch4 = base64Chars[base64Index++];
            if (!isValidChar(ch4)) {
                return null;
            }

            byte b1 = decodeTable[ch1];
            byte b2 = decodeTable[ch2];
            byte b3 = decodeTable[ch3];
            byte b4 = decodeTable[ch4];

            // Four 6-bit values give 24 bits, which are split into three bytes. The byte cast
            // drops the extra high bits the left shifts carry.
            decodedBytes[decodedByteIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedBytes[decodedByteIndex++] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
            decodedBytes[decodedByteIndex++] = (byte) (b3 << 6 | b4);
        }

        // the last block may carry padding
        char ch1 = base64Chars[base64Index++];
        // The last group is accepted in three forms: four data characters, two data characters
        // plus "==", or three plus "=". Anything else, such as a data character after '=', falls
        // through to null.
        if (isValidChar(ch1)) {
            char ch2 = base64Chars[base64Index++];
            if (isValidChar(ch2)) {
                byte b1 = decodeTable[ch1];
                byte b2 = decodeTable[ch2];

                char ch3 = base64Chars[base64Index++];
                char ch4 = base64Chars[base64Index++];

                if (isValidChar(ch3) && isValidChar(ch4)) {
                    byte b3 = decodeTable[ch3];
                    byte b4 = decodeTable[ch4];

                    decodedBytes[decodedByteIndex++] = (byte) (b1 << 2 | b2 >> 4);
                    decodedBytes[decodedByteIndex++] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
                    decodedBytes[decodedByteIndex++] = (byte) (b3 << 6 | b4);
                    return decodedBytes;
                } else if (isPadding(ch3) && isPadding(ch4)) {
                    // With one output byte, only the top 2 bits of b2 are used, and nonzero low 4
                    // bits are rejected. Example: "QQ==" gives b1=16 and b2=16 with low bits 0,
                    // producing one byte (16<<2)|(16>>4)=65.
                    if ((b2 & 0xf) != 0) {
                        return null;
                    }
                    byte[] paddedBytes = new byte[decodedByteIndex + 1];
                    System.arraycopy(decodedBytes, 0, paddedBytes, 0, decodedByteIndex);

                    paddedBytes[decodedByteIndex] = (byte) (b1 << 2 | b2 >> 4);

                    return paddedBytes;
                } else if (!isPadding(ch3) && isPadding(ch4)) {
                    byte b3 = decodeTable[ch3];
                    // With two output bytes, the low 2 bits of b3 are unused and must be zero.
                    if ((b3 & 3) != 0) {
                        return null;
                    }
                    byte[] paddedBytes = new byte[decodedByteIndex + 2];
                    System.arraycopy(decodedBytes, 0, paddedBytes, 0, decodedByteIndex);

                    paddedBytes[decodedByteIndex] = (byte) (b1 << 2 | b2 >> 4);
                    paddedBytes[decodedByteIndex + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));

                    return paddedBytes;
                }
            }
        }

        return null;
    }

    public static String encode(String text) {
        return encodeWithCharset(text, "utf-8");
    }

    public static String encodeWithCharset(String text, String charset) {
        try {
            byte[] bytes = text.getBytes(Charset.forName(charset));
            return encodeBytes(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for a null array and an empty string for an empty one.
     */
    public static String encodeBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        int totalBits = bytes.length * 8;
        if (totalBits == 0) {
            return "";
        }

        int remainderBits = totalBits % 24;
        int blockCount = totalBits / 24;
        // One or two leftover bytes still take a full padded group. For example, 5 bytes are 40
        // bits: one full group plus 16 bits, giving 8 characters.
        final int outputSize = (remainderBits != 0) ? (blockCount + 1) * 4 : blockCount * 4;
        char[] outputChars = new char[outputSize];
        int outputIndex = 0;
        int sourceIndex = 0;

        for (int i = 0; i < blockCount; i++) {

            byte b0 = bytes[sourceIndex++];
            byte b1 = bytes[sourceIndex++];
            byte b2 = bytes[sourceIndex++];

            byte b1LowBits = (byte) (b1 & 0xf);
            byte b0LowBits = (byte) (b0 & 3);

            // clear the sign bits shifted in from negative bytes
            byte idx0 = (byte) ((b0 & ~0x7f) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xc0);
            // The >> binds tighter than ^, and the byte cast keeps only the low 8 bits. For b1=-1
            // (0xFF), the shift gives all ones, the XOR clears bits 4–7, and the cast leaves 15,
            // which is the top nibble.
            byte idx1 = (byte) ((b1 & ~0x7f) == 0 ? b1 >> 4 : b1 >> 4 ^ 0xf0);
            byte idx2 = (byte) ((b2 & ~0x7f) == 0 ? b2 >> 6 : b2 >> 6 ^ 0xfc);

            outputChars[outputIndex++] = encodeTable[idx0];
            // The second character joins b0's low 2 bits with b1's high 4 bits. The third joins
            // b1's low 4 bits with b2's high 2 bits, and the fourth is b2's low 6 bits.
            outputChars[outputIndex++] = encodeTable[(b0LowBits << 4) | idx1];
            outputChars[outputIndex++] = encodeTable[(b1LowBits << 2) | idx2];
            outputChars[outputIndex++] = encodeTable[b2 & 0x3f];
        }

        // One leftover byte gives two characters (its low 2 bits shifted to the top of a 6-bit
        // value, zeros below) followed by "==".
        if (remainderBits == 8) {
            byte b0 = bytes[sourceIndex];
            byte b0LowBits = (byte) (b0 & 3);
            byte idx0 = (byte) ((b0 & ~0x7f) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xc0);
            outputChars[outputIndex++] = encodeTable[idx0];
            outputChars[outputIndex++] = encodeTable[(b0LowBits << 4) | 0];
            outputChars[outputIndex++] = '=';
            outputChars[outputIndex++] = '=';
        } else if (remainderBits == 16) {
            byte b0 = bytes[sourceIndex++];
            byte b1 = bytes[sourceIndex];
            byte b1LowBits = (byte) (b1 & 0xf);
            byte b0LowBits = (byte) (b0 & 3);

            byte idx0 = (byte) ((b0 & ~0x7f) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xc0);
            byte idx1 = (byte) ((b1 & ~0x7f) == 0 ? b1 >> 4 : b1 >> 4 ^ 0xf0);

            outputChars[outputIndex++] = encodeTable[idx0];
            outputChars[outputIndex++] = encodeTable[(b0LowBits << 4) | idx1];
            outputChars[outputIndex++] = encodeTable[b1LowBits << 2];
            outputChars[outputIndex++] = '=';
        }

        return new String(outputChars);
    }

    private static boolean isValidChar(char ch) {
        return ch < 128 && decodeTable[ch] != -1;
    }

    /**
     * Moves the non-whitespace characters to the front of the array and returns their count; the
     * tail is left as it was. A null array counts as zero.
     */
    private static int removeWhitespace(char[] base64Chars) {
        if (base64Chars == null) {
            return 0;
        }

        int writeIndex = 0;
        int readIndex = 0;

        int total = base64Chars.length;
        for (; readIndex < total; readIndex++) {
            if (!isWhitespace(base64Chars[readIndex])) {
                base64Chars[writeIndex++] = base64Chars[readIndex];
            }
        }
        return writeIndex;
    }

    private static boolean isPadding(char ch) {
        return ch == '=';
    }

    private static boolean isWhitespace(char ch) {
        // Only space, tab, CR and LF are skipped. Other characters, such as form feed, reach the
        // validity check and cause rejection.
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }
}
