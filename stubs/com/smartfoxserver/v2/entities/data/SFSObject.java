/*
 * Stand-in for the SmartFoxServer 2X client's SFSObject (not the real library, which no registry here
 * serves): keys in insertion order, values kept as given, equal when the keys and values are.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    @Override
    public Set<String> getKeys() {
        return values.keySet();
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public SFSDataWrapper get(String key) {
        return values.containsKey(key) ? new SFSDataWrapper(values.get(key)) : null;
    }

    @Override
    public void put(String key, SFSDataWrapper wrapper) {
        values.put(key, wrapper.getObject());
    }

    @Override
    public Integer getInt(String key) {
        return (Integer) values.get(key);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public Boolean getBool(String key) {
        return (Boolean) values.get(key);
    }

    @Override
    public void putBool(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public String getUtfString(String key) {
        return (String) values.get(key);
    }

    @Override
    public void putUtfString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return (ISFSObject) values.get(key);
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<String> getUtfStringArray(String key) {
        return (Collection<String>) values.get(key);
    }

    @Override
    public void putUtfStringArray(String key, Collection<String> value) {
        values.put(key, new ArrayList<>(value));
    }

    @Override
    public String getDump() {
        return getDump(true);
    }

    @Override
    public String getDump(boolean format) {
        // This stub's dump shows only keys and values as "{key: value, ...}", nested objects
        // inline, with format choosing only ", " or "," between entries, unlike the SmartFoxServer
        // library, whose dump also shows each value's type.
        StringBuilder dump = new StringBuilder("{");
        String separator = "";
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            dump.append(separator).append(entry.getKey()).append(": ")
                    .append(value instanceof ISFSObject ? ((ISFSObject) value).getDump(format) : value);
            separator = format ? ", " : ",";
        }
        return dump.append("}").toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SFSObject && values.equals(((SFSObject) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return getDump();
    }
}
