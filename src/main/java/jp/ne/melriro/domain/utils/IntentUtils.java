/*
 * Reads the data Uri of an ACTION_VIEW intent, turns its query into a map of decoded values,
 * checks that map against the rules of its "mode" value, and builds the reply intent for the
 * calling app. The methods share no state. The map from parseUriParameters is the input that
 * checkParameters and createCollaboAppRes expect. Because parseUriParameters can return null, a
 * caller must test for null before passing the map on.
 */
package jp.ne.melriro.domain.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;

public class IntentUtils {

    /**
     * Thrown by checkParameters for the "leave" mode and for any mode it does not know; the
     * private constructor keeps creation inside this class.
     */
    public static class ModeException extends Exception {
        private ModeException() {
            super("This mode is not supported.");
        }
    }

    private IntentUtils() {}

    /**
     * Returns null when the intent is not ACTION_VIEW or carries no data Uri.
     */
    public static String getScheme(Intent intent) {
        String scheme = null;
        Uri uri = getIntentUri(intent);
        if (uri != null) {
            scheme = uri.getScheme();
        }
        return scheme;
    }

    public static Map<String, String> parseUriParameters(Uri uri) {
        Map<String, String> paramMap = new HashMap<>();

        // A null Uri gives null, the same result as a Uri whose query yields no usable values.
        if (uri == null) {
            return null;
        }

        Set<String> queryNames = uri.getQueryParameterNames();
        for (String name : queryNames) {
            // Each value passes through LiveOnUtils.urlDecode. Any exception while reading or
            // decoding one value, such as urlDecode getting a null or a malformed % sequence,
            // drops only that key, and the loop goes on.
            try {
                String encodeValue = uri.getQueryParameter(name);
                String value = LiveOnUtils.urlDecode(encodeValue);
                paramMap.put(name, value);
            } catch (Exception e) {
                Logger.d("Intent mode parameter is wrong.");
            }
        }

        // An empty map is reported as null, so callers test for null rather than for size zero.
        if (0 == paramMap.size()) {
            paramMap = null;
        }
        return paramMap;
    }

    /**
     * paramMap must not be null. A missing "mode" is treated as "enter", so a Uri without a mode
     * needs url, id, pw, nm, t and r to pass. "start" and "shutdown" always pass, while "leave"
     * and unknown modes throw rather than return false.
     */
    public static boolean checkParameters(Map<String, String> paramMap) throws ModeException {
        String mode;
        boolean result = true;
        mode = paramMap.get("mode");
        if (null == mode) {
            mode = "enter";
        }

        switch (mode) {
            case "setting":
                // Only mic, speaker and caminit are checked; other keys, including mode itself,
                // are ignored. The loop stops at the first bad value, so result stays false.
                // Example: mic=on, speaker=loud gives false, and because matches needs the whole
                // value to fit, "onn" also fails.
                for (Map.Entry<String, String> keyValue : paramMap.entrySet()) {
                    String key = keyValue.getKey();
                    String value = keyValue.getValue();
                    if (key.equals("mic") || key.equals("speaker")) {
                        if (!TextUtils.isEmpty(value) && value.matches("on|off")) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else if (keyValue.getKey().equals("caminit")) {
                        if (!TextUtils.isEmpty(value) && value.matches("on")) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    if (!result) {
                        break;
                    }
                }
                break;
            case "start":
                break;
            case "login":
                // login and schedule need the same four non-empty values; enter additionally needs
                // t and r.
                result = !TextUtils.isEmpty(paramMap.get("url"))
                        && !TextUtils.isEmpty(paramMap.get("id"))
                        && !TextUtils.isEmpty(paramMap.get("pw"))
                        && !TextUtils.isEmpty(paramMap.get("nm"));
                break;
            case "enter":
                result = !TextUtils.isEmpty(paramMap.get("url"))
                        && !TextUtils.isEmpty(paramMap.get("id"))
                        && !TextUtils.isEmpty(paramMap.get("pw"))
                        && !TextUtils.isEmpty(paramMap.get("nm"))
                        && !TextUtils.isEmpty(paramMap.get("t"))
                        && !TextUtils.isEmpty(paramMap.get("r"));
                break;
            case "schedule":
                result = !TextUtils.isEmpty(paramMap.get("url"))
                        && !TextUtils.isEmpty(paramMap.get("id"))
                        && !TextUtils.isEmpty(paramMap.get("pw"))
                        && !TextUtils.isEmpty(paramMap.get("nm"));
                break;
            case "shutdown":
                break;
            case "leave":
                throw new ModeException();
            default:
                throw new ModeException();
        }
        return result;

    }

    /**
     * With the ARPATIO flag on, the reply is a VIEW intent to a URL taken from the map.
     * completeUrl is required, and when errorUrl is also present, res is used as the key to look
     * up, so res is then expected to name one of those two keys. With the flag off, the reply Uri
     * is built from the map's scheme with mode and res as query values, and null is returned if
     * scheme is empty.
     */
    public static Intent createCollaboAppRes(Map<String, String> paramMap, String res) {
        String scheme;
        String mode;
        String key;
        if (AppModule.getBool(R.bool.ARPATIO)) {
            if (!paramMap.containsKey("completeUrl")) {
                return null;
            }
            key = "completeUrl";
            if (!paramMap.containsKey("errorUrl")) {
                key = "completeUrl";
            } else {
                key = res;
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse(paramMap.get(key)));
        } else {
            mode = paramMap.get("mode");
            scheme = paramMap.get("scheme");
            if (TextUtils.isEmpty(scheme)) {
                return null;
            }
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(scheme)
                    .appendQueryParameter("mode", mode)
                    .appendQueryParameter("res", res);
            Intent collaboAppInt = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
            collaboAppInt.putExtra("intent_launch_mode", 0);
            return collaboAppInt;
        }
    }

    /**
     * intent must not be null; other actions return null even when they carry data.
     */
    public static Uri getIntentUri(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            return intent.getData();
        }
        return null;
    }

}
