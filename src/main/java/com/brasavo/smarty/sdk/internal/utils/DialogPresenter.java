package com.brasavo.smarty.sdk.internal.utils;

import android.app.Dialog;

/**
 * Shows dialogs on behalf of the SDK. The game hands it in.
 */
public interface DialogPresenter {
    void show(Dialog dialog);
}
