package wonder.city.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the raw JSON response from the ad server into a list of AdItem objects.
 */
public class AdResponse {

    public List<AdItem> ads = new ArrayList<>();

    /**
     * Null, empty or non-array text gives null. A valid array always gives a response, which may
     * hold no ads.
     */
    public static AdResponse parseResponse(String jsonText) {
        if (jsonText == null || "".equals(jsonText))
            return null;

        JSONArray jarr;
        try {
            jarr = new JSONArray(jsonText);
        } catch (JSONException e) {
            return null;
        }

        AdResponse response = new AdResponse();

        if (jarr == null)
            return response;

        try {
            int size = jarr.length();
            for (int i = 0; i < size; ++i) {
                JSONObject obj = jarr.get(i) instanceof JSONObject ? (JSONObject) jarr.get(i) : null;
                AdItem app = AdItem.fromJson(obj);
                if (app != null) {
                    response.ads.add(app);
                }
            }
        } catch (JSONException e) {
            // fall through with whatever we parsed so far
        }

        return response;
    }
}
