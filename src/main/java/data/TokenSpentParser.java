package data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rows of the server's list of spent tokens, one JSONObject each.
 */
public class TokenSpentParser {

    public static ArrayList<JSONObject> parse(JSONArray array) throws JSONException {
        ArrayList<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }
}
