/*
 * Holds a request error's id and a parameter object, built from the server's error object or by
 * the factory methods. A missing params object is replaced by an empty one, so getIntParam and
 * getParams always have an object to read. The factories build the internal error and the
 * value-too-short error, which carries min and name parameters.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

/**
 * An error of a request: the server's error id and its parameters.
 */
public class Error {
    /** Keys of the error object that the server sends. */
    public static final String KEY_ID = "id";
    public static final String KEY_PARAMS = "params";

    public static final String ID_INTERNAL = "internal";
    public static final String ID_VALUE_TOO_SHORT = "validation.value_too_short";
    public static final String PARAM_MIN = "min";
    public static final String PARAM_NAME = "name";

    private final String id;
    private final ISFSObject params;

    public Error(ISFSObject error) {
        // Reads the id and params under KEY_ID and KEY_PARAMS, the same keys that
        // ServerPart.refuse writes.
        this(error.getUtfString(KEY_ID), error.getSFSObject(KEY_PARAMS));
    }

    Error(String id, ISFSObject params) {
        this.id = id;
        this.params = params != null ? params : SFSObject.newInstance();
    }

    public static Error createInternalError() {
        return new Error(ID_INTERNAL, null);
    }

    public static Error createValueTooShortError(int minLength, String valueName) {
        ISFSObject params = SFSObject.newInstance();
        params.putInt(PARAM_MIN, minLength);
        params.putUtfString(PARAM_NAME, valueName);
        return new Error(ID_VALUE_TOO_SHORT, params);
    }

    public String getId() {
        return id;
    }

    /**
     * Reads an int parameter; for example, createValueTooShortError(6, "password") gives
     * getIntParam("min") = 6.
     */
    public int getIntParam(String name) {
        return params.getInt(name);
    }

    ISFSObject getParams() {
        return params;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %s, params: %s}", getClass().getSimpleName(), id, params.getDump());
    }
}
