/*
 * Holds a versioned, typed entry with display text and its real values kept as a JSON array
 * string. parseValues turns that string into a list, dropping empty elements.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonStringHolder implements Serializable {

    /**
     * 版本号
     */
    public int    version = 1;
    /**
     * 类型
     */
    public int    typeCode;
    /**
     * 子类型
     */
    public int    subType;
    /**
     * 展示文字
     */
    public String displayText;
    /**
     * 实际数值json数组
     */
    public String jsonValues;


    /**
     * 获取json数组中的数据
     */
    public List<String> parseValues() {
        // Stays null, not an empty list, when jsonValues is empty, is not a valid JSON array, or
        // is an empty array. An array whose elements are all empty yields an empty list instead.
        List<String> stringList = null;
        if (!TextUtils.isEmpty(jsonValues)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonValues);
                if (jsonArray.length() > 0) {
                    stringList = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optString gives a non-string element in its string form, so '["a","",3]'
                        // becomes ["a","3"].
                        String s = jsonArray.optString(i);
                        if (!TextUtils.isEmpty(s)) {
                            stringList.add(s);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed, and the method still returns null.
                e.printStackTrace();
            }
        }
        return stringList;
    }

}
