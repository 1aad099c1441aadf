package com.brasavo.smarty.sdk;

import android.app.Activity;

/**
 * Gives the SDK the resources of the activity it shows its views in.
 */
class ResourcesProvider {
    private final Activity activity;

    ResourcesProvider(Activity activity) {
        this.activity = activity;
    }
}
