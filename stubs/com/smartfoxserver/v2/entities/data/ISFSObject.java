/*
 * Stand-in for the SmartFoxServer 2X client's ISFSObject (not the real library, which no registry
 * here serves): a key-value object with the getters and putters that the SDK and its examples call.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

public interface ISFSObject {
    Set<String> getKeys();

    boolean containsKey(String key);

    int size();

    /** The value under key, wrapped; null when absent. */
    SFSDataWrapper get(String key);

    void put(String key, SFSDataWrapper wrapper);

    Integer getInt(String key);

    void putInt(String key, int value);

    Boolean getBool(String key);

    void putBool(String key, boolean value);

    String getUtfString(String key);

    void putUtfString(String key, String value);

    ISFSObject getSFSObject(String key);

    void putSFSObject(String key, ISFSObject value);

    Collection<String> getUtfStringArray(String key);

    void putUtfStringArray(String key, Collection<String> value);

    String getDump();

    String getDump(boolean format);
}
