/*
 * Stand-in for the SmartFoxServer 2X client's SFSDataWrapper (not the real library): one value of an
 * ISFSObject, as get and put hand it over.
 */
package com.smartfoxserver.v2.entities.data;

public class SFSDataWrapper {
    private final Object object;

    public SFSDataWrapper(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
