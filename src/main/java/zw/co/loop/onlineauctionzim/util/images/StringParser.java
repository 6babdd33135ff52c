/*
 * Pulls the code and message strings out of a JSON reply. On unparsable input or a missing key,
 * getCode returns an empty string and getMessage returns the raw reply, so plain-text error bodies
 * still get shown.
 */
package zw.co.loop.onlineauctionzim.util.images;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the upload scripts' reply, {"code":"2","message":"..."}; code "2" means success.
 */
public class StringParser {

    public static String getCode(String response) {
        try {
            return new JSONObject(response).getString("code");
        } catch (JSONException e) {
            return "";
        }
    }

    public static String getMessage(String response) {
        try {
            return new JSONObject(response).getString("message");
        } catch (JSONException e) {
            return response;
        }
    }
}
