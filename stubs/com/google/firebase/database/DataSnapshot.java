// Stand-in for the unavailable Firebase Realtime Database library: one node of the local JSON
// document. getValue(Class) fills a bean's fields from the keys of a JSON object.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Children in the document's order (JSONObject keeps insertion order). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                children.add(new DataSnapshot(object.opt(keys.next())));
            }
        }
        return children;
    }

    /** A new bean whose fields take the values of the keys named like them. */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        try {
            T bean = type.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (object.has(field.getName())) {
                    field.setAccessible(true);
                    field.set(bean, object.get(field.getName()));
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + type.getName(), e);
        }
    }
}
