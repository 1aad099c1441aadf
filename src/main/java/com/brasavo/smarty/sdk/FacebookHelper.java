package com.brasavo.smarty.sdk;

import android.os.Bundle;

import com.brasavo.smarty.sdk.internal.utils.Callback;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the Facebook user's names, gender and e-mail through the Graph API.
 */
class FacebookHelper {
    private static final Logger logger = LoggerFactory.getLogger(FacebookHelper.class);
    private static final String FIELDS = "id,name,first_name,last_name,gender,email";

    FacebookHelper() {
    }

    /**
     * Requests the token's user's fields and hands them to the callback as a
     * {@link FacebookUserInfo}. When the answer has no object, the info has only the gender set
     * (to unknown).
     */
    void getFacebookInfo(AccessToken accessToken, final String userId, final Callback<FacebookUserInfo> callback) {
        logger.debug("Requesting Facebook info. userId: {}", userId);

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                logger.debug("Facebook info received. userId: {}, found: {}", userId, object != null);
                callback.onFinish(toUserInfo(object));
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Maps the Graph JSON to the info; "male" and "female" are the known genders.
     */
    private static FacebookUserInfo toUserInfo(JSONObject object) {
        FacebookUserInfo info = new FacebookUserInfo();
        info.gender = FacebookUserInfo.GENDER_UNKNOWN;
        if (object == null) {
            return info;
        }

        info.firstName = optString(object, "first_name");
        info.lastName = optString(object, "last_name");
        info.name = optString(object, "name");
        info.email = optString(object, "email");

        String gender = optString(object, "gender");
        if ("male".equals(gender)) {
            info.gender = FacebookUserInfo.GENDER_MALE;
        } else if ("female".equals(gender)) {
            info.gender = FacebookUserInfo.GENDER_FEMALE;
        }
        return info;
    }

    /**
     * The field's string value, or null when it is absent or JSON null.
     */
    private static String optString(JSONObject object, String name) {
        if (object.isNull(name)) {
            return null;
        }
        return object.optString(name, null);
    }
}
