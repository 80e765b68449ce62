/*
 * Small helpers over org.json arrays: appending one array onto another in place, testing for null
 * or empty, and sorting the objects of an array by PRODUCT_NAME into a new array.
 */
package com.calvodex.ads.fw.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    public static void concatJSONArray(JSONArray target, JSONArray source) {
        for (int i = 0; i < source.length(); i++) {
            target.put(source.get(i));
        }
    }

    public static boolean isNullOrEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /**
     * The objects of the array sorted by PRODUCT_NAME.
     */
    public static JSONArray sortJSONArray(JSONArray array) {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        // optString gives "" for a missing name, so such objects sort first; the comparison is
        // case-sensitive, and List.sort keeps the input order of equal names.
        objects.sort(Comparator.comparing(o -> o.optString("PRODUCT_NAME")));
        return new JSONArray(objects);
    }
}
