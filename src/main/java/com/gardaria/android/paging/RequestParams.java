/*
 * Collects request parameters in three maps (strings, integers and string arrays) plus a path
 * suffix, and renders them as a URL query string or writes them to a Parcel. getQueryString emits
 * each group in sorted key order: strings first, then integers, then arrays. Keys and values are
 * percent-encoded as UTF-8, and array elements are joined with "|" before encoding.
 * readFromParcel, called by CREATOR on a fresh instance, reads back the layout writeToParcel
 * produces. setLimit, setOffset and setSortBy are thin wrappers over putInt and putString with
 * fixed key names.
 */
package com.gardaria.android.paging;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequestParams implements com.gardaria.android.network.request.RequestParams, Parcelable {

    private String path = "";

    // Provides a creator implementation of the parcelable interface
    public static final Creator<RequestParams> CREATOR = new Creator<RequestParams>() {
        @Override
        public RequestParams createFromParcel(Parcel source) {
            RequestParams p = new RequestParams();
            p.readFromParcel(source);

            return p;
        }

        @Override
        public RequestParams[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };
    /**
     * A key may appear in more than one map; each map is written and encoded separately.
     */
    private Map<String, String> stringParams = new HashMap<String, String>();
    private Map<String, Integer> intParams = new HashMap<String, Integer>();
    private Map<String, String[]> arrayParams = new HashMap<String, String[]>();

    @Override
    public int describeContents() {
        return 0;
    }

    public void setLimit(int limit) {
        // Negative limits are ignored, leaving any earlier limit in place.
        if (limit < 0) {
            return;
        }
        putInt("limit", limit);
    }

    public void setOffset(int offset) {
        putInt("offset", offset);
    }

    public String getSortOrder() {
        return getString("sortorder");
    }

    public void setPath(String aPath) {
        path = aPath;
    }

    public void setSortBy(String sortby) {
        putString("sortby", sortby);
        // The default "desc" applies only when no order is set yet, so an explicit setSortOrder
        // call, made before or after this one, wins.
        String sortOrder = getSortOrder();
        if (sortOrder == null) {
            setSortOrder("desc");
        }
    }

    public void setSortOrder(String sortOrder) {
        putString("sortorder", sortOrder);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);

        Set<String> keys = stringParams.keySet();
        // Each group is written as its entry count followed by the key and value pairs;
        // readFromParcel uses the count to know how many pairs to read.
        out.writeInt(keys.size());
        for (String key : keys) {
            out.writeString(key);
            out.writeString(getString(key));
        }

        keys = intParams.keySet();
        out.writeInt(keys.size());
        for (String key : keys) {
            out.writeString(key);
            out.writeInt(getInt(key));
        }

        keys = arrayParams.keySet();
        out.writeInt(keys.size());
        for (String key : keys) {
            out.writeString(key);
            out.writeStringArray(getStringArray(key));
        }
    }

    protected void readFromParcel(Parcel in) {
        path = in.readString();

        // Reads the three groups in the order writeToParcel wrote them, adding entries to the
        // existing maps.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            putString(key, value);
        }
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            int value = in.readInt();
            putInt(key, value);
        }
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String[] value = in.createStringArray();
            putStringArray(key, value);
        }
    }

    public int getInt(String key) {
        // The key must be present: unboxing a missing entry throws NullPointerException.
        return intParams.get(key);
    }

    public String getString(String key) {
        return stringParams.get(key);
    }

    public void putString(String key, String value) {
        stringParams.put(key, value);
    }

    public void putInt(String key, int value) {
        intParams.put(key, value);
    }

    @Override
    public String getPathSuffix() {
        return path;
    }

    /**
     *
     * @param string that should be encoded
     * @return an encoded string
     */
    private String encode(String string) {
        String result = "";

        // A null input gives an empty string rather than "null"; if encoding fails, the failure is
        // reported and the value is rendered empty.
        if (string != null && string != "") {
            try {
                result = URLEncoder.encode(string, "utf-8");
            } catch (UnsupportedEncodingException e) {
                TrackingLogger.logMessage(Log.ERROR, "RequestFilter", "Error while encode value: " + string);
                TrackingLogger.reportException(e);
            }
        }

        return result;
    }

    private String encodePair(final String key, final String value) {
        // Every pair ends in "&", and getQueryString strips the final one.
        return encode(key) + "=" + encode(value) + "&";
    }

    public void putStringArray(String key, String[] value) {
        arrayParams.put(key, value);
    }

    private String encodeArray(final String key, final String[] value) {
        return encode(key) + "=" + joinArray(value) + "&";
    }

    public String[] getStringArray(String key) {
        return arrayParams.get(key);
    }

    @Override
    public String getQueryString() {
        // Example: strings {sortby=name, sortorder=desc} and ints {limit=15} give
        // "?sortby=name&sortorder=desc&limit=15"; with no parameters at all the result is just
        // "?".
        String qs = "?";
        String[] keys = sortedKeys(stringParams.keySet());

        for (int i = 0; i < keys.length; i++) {
            qs += encodePair(keys[i], getString(keys[i]));
        }

        keys = sortedKeys(intParams.keySet());
        for (int i = 0; i < keys.length; i++) {
            qs += encodeInt(keys[i], getInt(keys[i]));
        }

        keys = sortedKeys(arrayParams.keySet());
        for (int i = 0; i < keys.length; i++) {
            qs += encodeArray(keys[i], getStringArray(keys[i]));
        }

        if (qs.endsWith("&")){
            qs = qs.substring(0, qs.length() - 1);
        }

        return qs;
    }

    private String[] sortedKeys(Set<String> set) {
        String[] keys = new String[set.size()];
        set.toArray(keys);
        // Sorting makes the output independent of HashMap iteration order, so equal parameter sets
        // give equal strings.
        Arrays.sort(keys);

        return keys;
    }

    private String encodeInt(final String key, final Integer value) {
        // The integer is first turned into decimal text; for example, 15 becomes "15".
        return encode(key) + "=" + encode("" + value) + "&";
    }

    /**
     *
     * @param array values that should be joined, separated by "|"
     * @return a joined & percent encoded string
     */
    private String joinArray(String[] array) {
        String result = "";

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Example: {"a b", "c"} joins to "a b|c" and encodes as "a+b%7Cc"; a null array
                // gives an empty value.
                result += array[i];

                if (i < array.length - 1) {
                    result += "|";
                }
            }
            result = encode(result);
        }

        return result;
    }
}
