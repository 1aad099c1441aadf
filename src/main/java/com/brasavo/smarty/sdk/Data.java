/*
 * Holds one SFS object and hands out that same instance, so changes made through getSFSObject
 * change this Data; the no-argument constructor starts from an empty object, and toString prints
 * the object's dump.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Game data carried by the room's messages.
 */
public class Data {
    private final ISFSObject sfsObject;

    public Data() {
        this(SFSObject.newInstance());
    }

    public Data(ISFSObject sfsObject) {
        this.sfsObject = sfsObject;
    }

    public ISFSObject getSFSObject() {
        return sfsObject;
    }

    @Override
    public String toString() {
        return sfsObject.getDump();
    }
}
