/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): turns AVObject field values into
 * the JSON the in-process backend stores (fastjson) and back, and makes instances of the registered subclasses.
 * Strings, numbers, booleans, lists and maps are plain JSON; an AVObject is {"__type":"Pointer","className",
 * "objectId"} (for a Parcel also its "createdAt", "updatedAt" and "fields"); an AVFile is {"__type":"File",
 * "objectId","name","key","size"}; a Date is {"__type":"Date","iso"}. */
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class ObjectCodec {
    /** How deep a Parcel carries the data of the objects that fields point at. */
    private static final int PARCEL_DEPTH = 3;

    private ObjectCodec() {
    }

    static AVObject newInstance(String className, Class<?> preferred) {
        Class<?> cls = null;
        if (preferred != null && preferred != AVObject.class && AVObject.class.isAssignableFrom(preferred)) {
            cls = preferred;
        }
        if (cls == null) {
            cls = AVObject.subclassFor(className);
        }
        AVObject o = null;
        if (cls != null) {
            try {
                Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                o = (AVObject) c.newInstance();
            } catch (ReflectiveOperationException e) {
                o = null;
            }
        }
        if (o == null) {
            o = new AVObject(className);
        }
        o.className = className;
        return o;
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** embedDepth > 0 also writes the data of the objects pointed at (for a Parcel). */
    static Object encode(Object v, int embedDepth) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Number) {
            return v;
        }
        if (v instanceof Date) {
            JSONObject j = new JSONObject();
            j.put("__type", "Date");
            j.put("iso", iso().format((Date) v));
            return j;
        }
        if (v instanceof AVFile) {
            return ((AVFile) v).toJson();
        }
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            JSONObject j = new JSONObject();
            j.put("__type", "Pointer");
            j.put("className", o.className);
            j.put("objectId", o.objectId);
            if (embedDepth > 0 && o.createdAt != null) {
                j.put("createdAt", o.createdAt.getTime());
                j.put("updatedAt", o.updatedAt != null ? o.updatedAt.getTime() : o.createdAt.getTime());
                j.put("fields", fieldsJson(o, embedDepth - 1));
            }
            return j;
        }
        if (v instanceof Map) {
            JSONObject j = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                j.put(String.valueOf(e.getKey()), encode(e.getValue(), embedDepth));
            }
            return j;
        }
        if (v instanceof Collection || v instanceof Object[]) {
            JSONArray a = new JSONArray();
            Collection<?> items = v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v);
            for (Object item : items) {
                a.add(encode(item, embedDepth));
            }
            return a;
        }
        throw new IllegalArgumentException("AVObject cannot store a " + v.getClass().getName());
    }

    private static JSONObject fieldsJson(AVObject o, int embedDepth) {
        JSONObject j = new JSONObject();
        synchronized (o) {
            for (Map.Entry<String, Object> e : o.fields.entrySet()) {
                if (e.getValue() != null) {
                    j.put(e.getKey(), encode(e.getValue(), embedDepth));
                }
            }
        }
        return j;
    }

    static Object decode(Object j) {
        if (j instanceof JSONObject) {
            JSONObject o = (JSONObject) j;
            String type = o.getString("__type");
            if ("Pointer".equals(type)) {
                AVObject p = newInstance(o.getString("className"), null);
                p.objectId = o.getString("objectId");
                if (o.containsKey("fields")) {
                    fillEmbedded(p, o);
                }
                return p;
            }
            if ("File".equals(type)) {
                return AVFile.fromJson(o);
            }
            if ("Date".equals(type)) {
                try {
                    return iso().parse(o.getString("iso"));
                } catch (ParseException e) {
                    return null;
                }
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : o.entrySet()) {
                map.put(e.getKey(), decode(e.getValue()));
            }
            return map;
        }
        if (j instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : (JSONArray) j) {
                list.add(decode(item));
            }
            return list;
        }
        if (j instanceof BigDecimal) {
            return ((BigDecimal) j).doubleValue();
        }
        return j;
    }

    private static void fillEmbedded(AVObject o, JSONObject j) {
        synchronized (o) {
            if (j.containsKey("createdAt")) {
                o.createdAt = new Date(j.getLongValue("createdAt"));
                o.updatedAt = new Date(j.getLongValue("updatedAt"));
            }
            JSONObject fields = j.getJSONObject("fields");
            o.fields.clear();
            if (fields != null) {
                for (String key : fields.keySet()) {
                    o.fields.put(key, decode(fields.get(key)));
                }
            }
            o.dirty.clear();
        }
    }

    // ---- Parcel form: the Java class name, then one JSON text ----

    static String toParcel(AVObject o) {
        JSONObject j = new JSONObject();
        j.put("className", o.className);
        j.put("objectId", o.objectId);
        if (o.createdAt != null) {
            j.put("createdAt", o.createdAt.getTime());
            j.put("updatedAt", o.updatedAt != null ? o.updatedAt.getTime() : o.createdAt.getTime());
        }
        j.put("fields", fieldsJson(o, PARCEL_DEPTH));
        return j.toJSONString();
    }

    static AVObject fromParcel(String javaClass, String json) {
        Class<?> cls = null;
        try {
            cls = Class.forName(javaClass, true, AVObject.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        JSONObject j = JSON.parseObject(json);
        AVObject o = newInstance(j.getString("className"), cls);
        o.objectId = j.getString("objectId");
        fillEmbedded(o, j);
        return o;
    }
}
