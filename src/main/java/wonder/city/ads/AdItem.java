/*
 * Converts ad entries between AdItem objects and JSON text for storage and parsing. toJsonString
 * writes a list as a JSON array whose elements are each object's own JSON string. parseList reads
 * such arrays back, accepting nested strings through parseItem or plain objects through fromJson.
 * fromJson is the one place that maps the keys "name", "pname", "description", "iconUrl",
 * "bannerUrl", "actionName" and "type" onto fields, and every reader ends up calling it.
 */
package wonder.city.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model for a single ad item from the server.
 */
public class AdItem {

    public String title;
    public String packageName;
    public String description;
    public String iconUrl;
    public String bannerUrl;
    public String actionName;
    /**
     * Defaults to 1, the value AdRenderer's click listener treats as opening a store link, and
     * stays 1 when the JSON has no readable "type".
     */
    public int type = 1;

    /**
     * Returns null for a null list, and an empty list gives "[]". Each element is stored as a
     * string rather than a nested object, so reading it back needs parseList, not a plain object
     * parse. org.json drops keys whose value is null, so unset fields are simply absent.
     */
    public static String toJsonString(List<AdItem> response) {
        if (response == null) return null;

        JSONArray jarr = new JSONArray();
        for (AdItem app : response) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", app.title);
                obj.put("pname", app.packageName);
                obj.put("description", app.description);
                obj.put("iconUrl", app.iconUrl);
                obj.put("bannerUrl", app.bannerUrl);
                obj.put("actionName", app.actionName);
                obj.put("type", app.type);

                jarr.put(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jarr.toString();
    }

    public static List<AdItem> parseList(final String jsonText) {
        // Null or empty text yields null, not an empty list. Malformed JSON instead yields the
        // empty or partly filled list built before the exception.
        if (jsonText == null || "".equals(jsonText)) return null;

        List<AdItem> response = new ArrayList<>();
        JSONArray jarr = null;
        try {
            jarr = new JSONArray(jsonText);

            int size = jarr.length();
            for (int i = 0; i < size; ++i) {
                AdItem bean = null;
                // entries are either objects or serialized object strings
                if (jarr.get(i) instanceof JSONObject) {
                    JSONObject obj = (JSONObject) jarr.get(i);
                    bean = fromJson(obj);
                } else {
                    bean = AdItem.parseItem((String) jarr.get(i));
                }
                if (bean != null) {
                    response.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static AdItem parseItem(String jsonText) {

        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonText);
        } catch (JSONException e) {
        }
        if (obj != null)
            return fromJson(obj);
        else
            return null;
    }

    public static AdItem fromJson(JSONObject obj) {

        if (obj == null) return null;

        AdItem ad = new AdItem();

        // missing fields keep their defaults
        try {
            ad.title = obj.getString("name");

        } catch (JSONException e) {
        }
        try {
            ad.packageName = obj.getString("pname");

        } catch (JSONException e) {
        }
        try {
            ad.description = obj.getString("description");

        } catch (JSONException e) {
        }
        try {
            ad.iconUrl = obj.getString("iconUrl");

        } catch (JSONException e) {
        }
        try {
            ad.bannerUrl = obj.getString("bannerUrl");

        } catch (JSONException e) {
        }
        try {
            ad.actionName = obj.getString("actionName");

        } catch (JSONException e) {
        }

        try {
            ad.type = obj.getInt("type");

        } catch (JSONException e) {
        }

        return ad;

    }

}
