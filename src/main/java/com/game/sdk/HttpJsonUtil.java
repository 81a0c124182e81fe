/*
 * Turns a reply string into a JSONObject after logging it with its tag; any parse failure, null
 * input included, is caught and returns null.
 */
package com.game.sdk;

import com.game.sdk.util.Logger;

import org.json.JSONObject;

public class HttpJsonUtil {

    /**
     * Parses a server reply; tag names the request it answers and is only logged. Returns null
     * when the reply is missing or not a JSON object.
     */
    public static JSONObject parseHttpJson(int tag, String json) {
        Logger.msg(tag + ":" + json);
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
