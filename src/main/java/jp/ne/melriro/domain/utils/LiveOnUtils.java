/*
 * Percent-encodes and decodes strings as UTF-8, and derives authentication keys as lowercase hex
 * MD5 digests of an ID, a password and a fixed string. All methods are static and keep no state;
 * urlDecode is what IntentUtils.parseUriParameters applies to each query value.
 */
package jp.ne.melriro.domain.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.ne.melriro.mobile.Logger;

public class LiveOnUtils {
    public final static String TAG = "LiveOnUtils";

    private LiveOnUtils() {
    }


    /**
     * URLEncoder leaves * - _ . unchanged and writes a space as +. The replacements escape those
     * characters too and turn + into %20; this only affects spaces, because a literal + in the
     * input was already encoded as %2B. Example: "a b.c" becomes "a+b.c", then "a%20b%2ec".
     * Returns an empty string if the charset lookup throws.
     */
    public static String urlEncode(String s) {
        String sEnced = "";

        try {
            sEnced = URLEncoder.encode(s, "UTF-8");
            sEnced = sEnced.replace("*", "%2a");
            sEnced = sEnced.replace("-", "%2d");
            sEnced = sEnced.replace("+", "%20");
            sEnced = sEnced.replace("_", "%5f");
            sEnced = sEnced.replace(".", "%2e");
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, e.getMessage());
        }

        return sEnced;
    }

    public static String urlDecode(String s) {
        String sDeced = s.replace("%2a", "*");
        sDeced = sDeced.replace("%2d", "-");
        sDeced = sDeced.replace("%20", "+");
        sDeced = sDeced.replace("%5f", "_");
        sDeced = sDeced.replace("%2e", ".");

        try {
            // URLDecoder turns each %XX into UTF-8 bytes and each + into a space. A malformed %
            // sequence throws IllegalArgumentException, which is not caught here; if the charset
            // lookup throws, the value from the replace steps is returned instead.
            sDeced = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, e.getMessage());
        }

        return sDeced;
    }

    /**
     * The digest input is conId, a fixed string and pass, joined in that order and taken as bytes
     * in the platform default charset; a null argument joins as the text null. Returns an empty
     * string if MD5 is unavailable.
     */
    public static String makeAuthKey(String conId, String pass) {
        String auth = "";

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");

            digester.update((conId+"auth-salt.example"+pass).getBytes());
            byte[] resDig = digester.digest();
            int[] intbuf = new int[resDig.length];
            StringBuilder buf = new StringBuilder();

            // Masking with 0xff turns a signed byte into 0..255, and the leading zero keeps each
            // byte at two hex digits, so the 16-byte digest always gives 32 characters. Example:
            // byte -1 becomes 255, "ff"; byte 10 becomes "0a".
            for(int i = 0; i < resDig.length; i++) {
                intbuf[i]=(resDig[i]& 0x000000ff);
                if (intbuf[i] <= 0x0f) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(intbuf[i]));
            }

            auth = buf.toString();

        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, e.getMessage());
        }
        return auth;
    }

    /**
     * Uses the same hex MD5 as the two-argument form, but the input order is conId, pass,
     * machineNo, mobileFlag, with the fixed string last, so the two forms give different keys for
     * the same ID and password.
     */
    public static String makeAuthKey(String conId, String pass, String machineNo, String mobileFlag) {
        String auth = "";

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");

            StringBuilder authBuilder = new StringBuilder();
            authBuilder.append(conId);
            authBuilder.append(pass);
            authBuilder.append(machineNo);
            authBuilder.append(mobileFlag);
            authBuilder.append("auth-salt.example");
            digester.update(authBuilder.toString().getBytes());
            byte[] resDig = digester.digest();
            int[] intbuf = new int[resDig.length];
            StringBuilder buf = new StringBuilder();

            for(int i = 0; i < resDig.length; i++) {
                intbuf[i]=(resDig[i]& 0x000000ff);
                if (intbuf[i] <= 0x0f) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(intbuf[i]));
            }

            auth = buf.toString();

        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return auth;
    }

}
