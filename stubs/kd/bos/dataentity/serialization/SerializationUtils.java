// Part of the platform stand-in (kd.bos): JSON serialization (fastjson); a DynamicObject becomes a JSON object of its
// properties, entries become arrays and references nested objects.
package kd.bos.dataentity.serialization;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object o) {
        return JSON.toJSONString(plain(o, 0), SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    private static Object plain(Object o, int depth) {
        if (o instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            DynamicObject object = (DynamicObject) o;
            for (String key : new ArrayList<>(object.values().keySet())) {
                Object value = object.get(key);
                map.put(key, value instanceof DynamicObject && depth > 2 ? ((DynamicObject) value).getPkValue() : plain(value, depth + 1));
            }
            return map;
        }
        if (o instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                map.put(e.getKey(), plain(e.getValue(), depth));
            }
            return map;
        }
        if (o instanceof Collection || o != null && o.getClass().isArray() && !(o instanceof byte[])) {
            List<Object> list = new ArrayList<>();
            for (Object item : o instanceof Collection ? (Collection<?>) o : toList(o)) {
                list.add(plain(item, depth));
            }
            return list;
        }
        return o instanceof QFilter ? o.toString() : o;
    }

    private static List<Object> toList(Object array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) {
            list.add(Array.get(array, i));
        }
        return list;
    }
}
