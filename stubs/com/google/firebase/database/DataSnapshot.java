// Stand-in for the unavailable Firebase Realtime Database library: one node of the local JSON
// document. getValue(Class) fills a bean's fields from the keys of a JSON object.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    /** Children in the document's order (JSONObject keeps insertion order). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                children.add(new DataSnapshot(name, object.opt(name)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            return type.isInstance(value) ? type.cast(value) : null;
        }
        JSONObject object = (JSONObject) value;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String name = field.getName();
                    int mods = field.getModifiers();
                    if (Modifier.isStatic(mods) || Modifier.isFinal(mods) || field.isSynthetic()
                            || object.isNull(name)) {
                        continue;
                    }
                    Object fieldValue = convert(object, name, field.getType());
                    if (fieldValue != null) {
                        field.setAccessible(true);
                        field.set(bean, fieldValue);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException("Cannot read " + key + " as " + type.getName(), e);
        }
    }

    private static Object convert(JSONObject object, String name, Class<?> type)
            throws JSONException {
        if (type == int.class || type == Integer.class) {
            return object.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return object.getLong(name);
        } else if (type == double.class || type == Double.class) {
            return object.getDouble(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return object.getBoolean(name);
        } else if (type == String.class) {
            return object.getString(name);
        }
        Object raw = object.get(name);
        return type.isInstance(raw) ? raw : null;
    }
}
