/*
 * Turns JSON objects that hold a header array and an array of row arrays into string tables, and
 * reads cells with bounds checks that return null instead of throwing. createDynamicMap walks an
 * object's keys, builds a table from each child object through createDynamicData, and keeps only
 * the tables that parse. Parsing is lenient: bad rows or cells become nulls, while a missing
 * header or data array drops the whole table.
 */
package com.garlavo.android.collegesports.bean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dynamic data with a fixed column header (rule) and rows of values.
 */
public class DynamicData {

    private String[] rule;
    private String[][] data;

    public DynamicData() {
        this(null, (String[][]) null);
    }

    public DynamicData(String[] rule, String[][] data) {
        this.rule = rule;
        this.data = data;
    }

    public int column() {
        return rule != null ? rule.length : 0;
    }

    public int row() {
        return data != null ? data.length : 0;
    }

    public String rule(int col) {
        // An out-of-range index, or a null header, gives null rather than an exception.
        return col >= 0 && col < column() ? rule[col] : null;
    }

    public String data(int row, int col) {
        // Only the row count is checked up front. The column is checked against that row's own
        // length, because rows supplied through setData may differ in size.
        if (row < 0 || col < 0 || row >= row()) {
            return null;
        }
        String[] rowData = data[row];
        if (rowData == null || col >= rowData.length) {
            return null;
        }
        return rowData[col];
    }

    public static Map<String, DynamicData> createDynamicMap(JSONObject jObject, String ruleKey, String dataKey) {
        // Stays null when no child parses, so callers get null, not an empty map, for input with
        // no usable tables.
        Map<String, DynamicData> result = null;
        Iterator<?> keys = jObject.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            try {
                DynamicData dynamicData = createDynamicData(jObject.getJSONObject(key), ruleKey, dataKey);
                if (dynamicData != null) {
                    if (result == null) {
                        result = new HashMap<String, DynamicData>();
                    }
                    result.put(key, dynamicData);
                }
            } catch (JSONException e) {
                // A key whose value is not a JSON object is skipped, and the remaining keys still
                // load.
                continue;
            }
        }
        return result;
    }

    public static DynamicData createDynamicData(JSONObject jObject, String ruleKey, String dataKey) {
        DynamicData dynamicData = null;
        try {
            JSONArray rule = jObject.getJSONArray(ruleKey);
            JSONArray data = jObject.getJSONArray(dataKey);
            int column = rule.length();
            int row = data.length();
            String[] ruleValues = new String[column];
            for (int rIndex = 0; rIndex < column; rIndex++) {
                ruleValues[rIndex] = rule.getString(rIndex);
            }
            String[][] dataValues = new String[row][];
            for (int dIndex = 0; dIndex < row; dIndex++) {
                // Every row gets exactly the header's length, so extra cells in a JSON row are
                // dropped and short rows keep trailing nulls. With header ["PTS","REB"] and data
                // [["10"], "x"], row 0 is ["10", null] and row 1 is [null, null].
                dataValues[dIndex] = new String[column];
                try {
                    JSONArray jRow = data.getJSONArray(dIndex);
                    for (int x = 0; x < column; x++) {
                        try {
                            dataValues[dIndex][x] = jRow.getString(x);
                        } catch (JSONException e) {
                        }
                    }
                } catch (JSONException e) {
                }
            }
            dynamicData = new DynamicData(ruleValues, dataValues);
        } catch (JSONException e) {
        }
        // Null when either key is missing or is not an array, because that exception skips
        // construction.
        return dynamicData;
    }

    public String[] getRule() {
        return rule;
    }

    public void setRule(String[] rule) {
        this.rule = rule;
    }

    public String[][] getData() {
        return data;
    }

    public void setData(String[][] data) {
        this.data = data;
    }
}
