// Stand-in for the Facebook SDK's com.facebook.GraphRequest, written from this project's callers
// only. It is not the real Facebook SDK: there is no network; a "me" request is answered from the
// user's Graph fields that came with the token's login result.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A Graph request for the logged-in user's fields.
 */
public class GraphRequest {
    /** Receives a request's answer as a JSON object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** A request for the token's user. */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The request's parameters; "fields" is a comma-separated list of field names. */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    /**
     * Answers right away from the token's user fields: only the requested fields (all of them
     * when no "fields" parameter was set). A null token gives a null object.
     */
    public void executeAsync() {
        JSONObject object = accessToken == null ? null : buildObject(accessToken.getUserFields());
        if (callback != null) {
            callback.onCompleted(object, new GraphResponse());
        }
    }

    private JSONObject buildObject(Bundle userFields) {
        Set<String> names;
        String fields = parameters.getString("fields");
        if (fields == null) {
            names = userFields.keySet();
        } else {
            names = new LinkedHashSet<>();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        }
        JSONObject object = new JSONObject();
        for (String name : names) {
            if (!userFields.containsKey(name)) {
                continue;
            }
            Object value = userFields.get(name);
            try {
                object.put(name, value == null ? JSONObject.NULL : JSONObject.wrap(value));
            } catch (JSONException e) {
                throw new FacebookException("Cannot put field " + name + ": " + e.getMessage());
            }
        }
        return object;
    }
}
