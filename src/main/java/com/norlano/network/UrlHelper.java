/*
 * Collects an API path and its parameters and derives three strings from them. The request URL
 * resolves the path against the configured API base. The parameter map adds device, version and
 * login fields. The cache key is built from the path, the stored user id and the caller's own
 * sorted parameters. Callers add parameters through the put methods; getParams and getCacheKey
 * each work on a copy, so neither changes the stored map.
 */
package com.norlano.network;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.norlano.HSApplication;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UrlHelper {

  /**
   * Holds only caller-supplied parameters; the common fields are added per call in getParams.
   */
  private Map<String, String> params = new HashMap<String, String>();
  private String url = null;
  private String overrideUrl = null;
  private final String platform = "android";
  private int type = 0;

  public UrlHelper(String url) {
    this(url, 0);
  }

  /**
   * A query in the URL is moved into params: "list?page=2&q=" gives url "list" and page=2,
   * dropping "q=". Values are decoded, and "a=b=c" keeps a=b.
   */
  public UrlHelper(String url, int type) {
    this.url = url;
    this.type = type;
    if (!TextUtils.isEmpty(this.url)) {
      // Only the text between the first and second '?' is parsed: "a?x=1?y=2" keeps url a and the
      // single param x=1.
      String[] parts = url.split("[?]");
      if (parts.length >= 2) {
        this.url = parts[0];
        String[] clauses = parts[1].split("&");
        if (clauses.length > 0) {
          for (String clause : clauses) {
            String[] keyValue = clause.split("=");
            if (keyValue.length > 1) {
              this.putParam(keyValue[0], Uri.decode(keyValue[1]));
            }
          }
        }
      }
    }
  }

  /**
   * Keys are sorted so equal params always give the same string. Empty values are skipped and
   * the others are URL-encoded.
   */
  private String buildQuery(Map<String, String> params) {
    String queries = "";
    if (params != null && params.size() != 0) {
      StringBuilder sb = new StringBuilder();
      List<Map.Entry<String, String>> entries =
          new ArrayList<>(params.entrySet());
      Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
        public int compare(final Map.Entry<String, String> lhs,
                           final Map.Entry<String, String> rhs) {
          return lhs.getKey().compareTo(rhs.getKey());
        }
      });
      // For example, a=1, b="x y" and c="" build a=1&b=x%20y.
      for (Map.Entry<String, String> entry : entries) {
        if (!TextUtils.isEmpty(entry.getValue())) {
          if (sb.length() > 0) {
            sb.append("&");
          }
          sb.append(entry.getKey());
          sb.append("=");
          sb.append(Uri.encode(entry.getValue()));
        }
      }
      queries = sb.toString();
    }
    return queries;
  }

  public void clearParams() {
    params.clear();
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void putIntParam(String key, int value) {
    putParam(key, String.valueOf(value));
  }

  /**
   * A null key or value is dropped; a repeated key replaces the earlier value.
   */
  public void putParam(String key, String value) {
    if (key == null || value == null) {
    } else {
      params.put(key, value);
    }
  }

  /**
   * A null list adds nothing; an empty list stores "[]".
   */
  public void putJsonList(String key, List<JsonObject> jsonObjectList) {
    if (jsonObjectList != null) {
      JSONArray array = new JSONArray();
      for (JsonObject json : jsonObjectList) {
        array.put(json.getJson());
      }
      putParam(key, array.toString());
    }
  }

  public void putBoolParam(String key, boolean value) {
    putIntParam(key, value ? 1 : 0);
  }

  /**
   * Fixed fields are put after the copy, so they replace any caller parameter with the same name.
   * time_sign is the current time in milliseconds, so two calls differ.
   */
  public Map<String, String> getParams() {
    Map<String, String> params = new HashMap<String, String>(this.params);
    params.put("app_name", "cczl");
    params.put("device", "android");
    params.put("device_id", HSApplication.getAppDeviceId());
    params.put("time_sign", Utils.toSafeString(System.currentTimeMillis()));
    params.put("app_ver", HSApplication.getVersionName());
    params.put("sys_ver", Build.VERSION.RELEASE);
    params.put("token", HSApplication.getUserInfo().getToken());
    params.put("local_id", HSApplication.getUserInfo().getUserId());
    params.put("channel", HSApplication.getChannel());
    params.put("model", Build.MODEL);
    return params;
  }

  public void setOverrideUrl(String url) {
    overrideUrl = url;
  }

  public String getUrl() {
    return url;
  }

  public String getRequestUrl() {
    if (TextUtils.isEmpty(url)) {
      return "";
    }
    // Any url containing an http or https scheme is used as is; other paths are joined to the API
    // base, and an empty url gives an empty string.
    if (!url.contains("http://") && !url.contains("https://")) {
      return Utils.joinPath(HSApplication.getApiBaseUrl(), getUrl());
    } else {
      return getUrl();
    }
  }

  public String getUrlWithParams() {
    return getRequestUrl() + "?" + buildQuery(getParams());
  }

  /**
   * overrideUrl, when set, is the whole key. Otherwise the key uses the unjoined path, the user id
   * from preferences and only the caller's parameters without data_ver, so the per-call time_sign
   * never changes it. For example, url list with page=2 and data_ver=3 for user 7 gives
   * list?user_id=7&page=2.
   */
  public String getCacheKey() {
    String key;
    if (!TextUtils.isEmpty(overrideUrl)) {
      key = overrideUrl;
    } else {
      String url = getUrl();
      String userId = PrefHelper.getString("user_id");
      Map<String, String> params = new HashMap<String, String>(this.params);
      params.remove("data_ver");
      key = url + "?" + "user_id=" + userId + "&" + buildQuery(params);
    }
    return key;
  }

}
