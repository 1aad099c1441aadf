package com.brasavo.smarty.sdk;

import android.app.Activity;

import java.util.Locale;

/**
 * Turns an Error into text that can be shown to the user.
 */
class ErrorPrinter {
    private final Activity activity;

    ErrorPrinter(Activity activity) {
        this.activity = activity;
    }

    String print(Error error) {
        if (error.getParams().size() == 0) {
            return String.format(Locale.US, "The server refused the request (%s).", error.getId());
        }
        return String.format(Locale.US, "The server refused the request (%s: %s).",
                error.getId(), error.getParams().getDump());
    }
}
