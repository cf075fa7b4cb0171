/*
 * Computes the MD5 digest of a string and renders it as 32 lowercase hex characters. It returns
 * null for null input or when digesting fails.
 */
package wonder.city.utility;

import java.security.MessageDigest;

public class Md5Util {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f"};

    public static String md5(String input) {
        if (input == null) {
            return null;
        }

        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("MD5");
            // Uses the platform default charset, so the hash of non-ASCII text depends on that
            // charset.
            byte[] inputData = input.getBytes();
            messageDigest.update(inputData);
            byte[] outputData = messageDigest.digest();
            return toHex(outputData).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] bytes) {

        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            ret.append(byteToHex(bytes[i]));
        }
        return ret.toString();
    }

    private static String byteToHex(byte b) {
        // Maps the signed byte into 0..255. For example, -1 becomes 255, which splits into d1 15
        // and d2 15 and gives "ff".
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }
}
