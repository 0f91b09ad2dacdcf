package com.garlavo.android.common.connection;

import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Fetches the whole response as a string and parses it as one JSON object. Fetch errors pass
     * through unwrapped, and only JSON errors become ParserException.
     */
    public static JSONObject parse(String url) throws NotFoundException, ConnectionException, ParserException {
        String data = HttpDataService.getRemoteData(url);
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            throw new ParserException(e);
        }
    }
}
