// Stand-in for a renamed class that holds small JSON helpers and serves as the layout manager type.
package android.support.v4.media.session;

import kotlin.collections.EmptyList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public static final String stringOrEmpty(Object value) {
        // JSONObject.NULL equals both null and itself.
        return JSONObject.NULL.equals(value) ? "" : value.toString();
    }

    public static final List stringList(JSONArray array) {
        if (array == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList list = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(stringOrEmpty(array.opt(i)));
        }
        return list;
    }
}
