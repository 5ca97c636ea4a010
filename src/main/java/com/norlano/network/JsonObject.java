/*
 * Wraps an org.json object with reads that never throw. Each typed getter goes through
 * getFormattedString, which turns a missing key or JSON null into an empty string, and Utils then
 * converts that text. Nested objects and arrays come back as new wrappers. The writers print and
 * swallow JSONException, so callers never handle the checked exception.
 */
package com.norlano.network;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.norlano.util.MyLog;
import com.norlano.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {

    private JSONObject json;

    public JsonObject() {
        this(null);
    }

    public JsonObject(JSONObject json) {
        // Null becomes an empty object, so json is never null in the other methods.
        if (json == null) json = new JSONObject();
        this.json = json;
    }

    public int getLength() {
        return json.length();
    }

    /**
     * Returns null when the key is missing or its value is not an object; the JSONException is
     * printed.
     */
    public JsonObject getObject(String key) {
        JsonObject value = null;
        try {
            JSONObject data = json.getJSONObject(key);
            if (JSONObject.NULL.equals(data)) {
                value = null;
            } else {
                value = new JsonObject(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Any value is stringified, so the number 5 reads as "5" and a nested object as its JSON text.
     * The result goes to Utils.truncate with length; getString passes 0.
     */
    public String getFormattedString(String key, int length) {
        String value = "";
        try {
            Object obj = json.get(key);
            if (JSONObject.NULL.equals(obj)) {
                value = "";
            } else {
                value = obj.toString();
                if (TextUtils.isEmpty(value)) {
                    value = "";
                } else {
                    value = Utils.truncate(value, length);
                }
            }
        } catch (JSONException e) {
            Logger.w("get string failed for key " + key);
            value = "";
        }
        return value;
    }

    public void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-empty value replaces defValue, and Utils.isTrue judges it; a missing key returns
     * defValue.
     */
    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key);
        if (!TextUtils.isEmpty(value)) {
            defValue = Utils.isTrue(value);
        }
        return defValue;
    }

    /**
     * Cuts after the markup is parsed, so "<b>abc</b>" with length 2 gives "ab" with its bold
     * kept; a length of 0 or less keeps everything.
     */
    public CharSequence getHtmlLimited(String key, int length) {
        String html = getString(key);
        CharSequence seq = Html.fromHtml(html);
        if (length > 0) {
            if (seq.length() > length) {
                seq = seq.subSequence(0, length);
            }
        }
        return seq;
    }

    public String getString(String key) {
        return getFormattedString(key, 0);
    }

    public JSONObject getJson() {
        return json;
    }

    public void putBoolean(String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CharSequence getHtml(String key) {
        return getHtmlLimited(key, 0);
    }

    /**
     * Maps 0, 1 and 2 to fixed labels for unknown, male and female; any other number or
     * non-numeric text is returned as read.
     */
    public String getGenderText() {
        String gender = getString("gender");
        try {
            int g = Integer.parseInt(gender);
            if (g == 0) {
                gender = "未知";
            } else if (g == 1) {
                gender = "男";
            } else if (g == 2) {
                gender = "女";
            }
        } catch (NumberFormatException e) {

        }
        return gender;
    }

    public void putInt(String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<JsonObject> getList() {
        return getJsonList("list");
    }

    public int getInt(String key) {
        return Utils.toInt(getString(key));
    }

    /**
     * Returns 0 when the text is empty or not a color that Color.parseColor accepts.
     */
    public int getColor(String key) {
        int color = 0;
        String clr = getString(key);
        try {
            color = Color.parseColor(clr);
        } catch (Exception e) {

        }
        return color;
    }

    public long getLong(String key) {
        return Utils.toLong(getString(key));
    }

    public float getFloat(String key) {
        return Utils.toFloat(getString(key));
    }

    public boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    /**
     * The value is in seconds and is scaled to milliseconds before formatting: 1500 becomes
     * 1500000 ms.
     */
    public String getDate(String key) {
        long time = Utils.toLong(getString(key));
        time *= 1000;
        Date date = new Date(time);
        return Utils.formatDateTime(date);
    }

    public String getTimeText(String key) {
        String time = getString(key);
        return Utils.getTimeAgo(Utils.formatTimestamp(time));
    }

    /**
     * Never returns null: a missing or non-array key gives an empty list, and elements that are
     * not objects are skipped.
     */
    public List<JsonObject> getJsonList(String key) {
        JSONArray array = null;
        try {
            array = json.getJSONArray(key);
        } catch (JSONException e) {
            MyLog.debug("log_network", "get json array failed for key " + key);
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject j = array.getJSONObject(i);
                    list.add(new JsonObject(j));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
