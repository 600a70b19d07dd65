/*
 * Stand-in for the wind.Plist helper the app imports (not available here), compiled with the app.
 * Only objectFromXml(String), which Profile and SugestaoCardapio call. It hands the parsing on to
 * dd-plist and gives back plain Java types: a dict as a HashMap, an array as an ArrayList,
 * strings and numbers as they are.
 */
package wind;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Plist {

    /**
     * Parses the text of an XML property list. Any parse failure is thrown to the caller.
     */
    public static Object objectFromXml(String xml) throws Exception {
        NSObject root = PropertyListParser.parse(xml.getBytes(StandardCharsets.UTF_8));
        return convert(root);
    }

    private static Object convert(NSObject object) {
        if (object == null) {
            return null;
        }
        if (object instanceof NSDictionary) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return map;
        }
        if (object instanceof NSArray) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (NSObject item : ((NSArray) object).getArray()) {
                list.add(convert(item));
            }
            return list;
        }
        return object.toJavaObject();
    }
}
