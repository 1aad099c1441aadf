/*
 * Reads the Graph API version used by the bundled Facebook SDK by calling a static method on
 * ServerProtocol through reflection, so the code works whether that class provides
 * getDefaultAPIVersion or getAPIVersion. The value is computed once, when the class loads.
 */
package com.brasavo.smarty.sdk;

import com.facebook.internal.ServerProtocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FacebookUtils {
    /**
     * Null when neither method exists or when each method that is found fails when called.
     */
    public static String API_VERSION = getApiVersion();

    private static String getApiVersion() {
        String version = FacebookUtils.getApiVersionInternal();
        // The older getAPIVersion is tried only when the newer lookup returned nothing.
        if (version==null) {
            version = FacebookUtils.getFbApiVersionLegacyInternal();
        }
        return version;
    }

    private static String getApiVersionInternal() {
        Method method;
        try {
            method = ServerProtocol.class.getMethod("getDefaultAPIVersion");
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            // A null target makes invoke call the method as a static one.
            return (String) method.invoke(null);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    private static String getFbApiVersionLegacyInternal() {
        Method method;
        try {
            method = ServerProtocol.class.getMethod("getAPIVersion");
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            return (String) method.invoke(null);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }
}
