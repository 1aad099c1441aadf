/*
 * A plain view whose baseline is its requested layout height, for use in baseline-aligned layouts.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BaselineView extends View {
    public BaselineView(Context context) {
        super(context);
    }

    public BaselineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaselineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaselineView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Uses the requested height, not the measured one; with no layout params the baseline is 0,
     * and MATCH_PARENT gives -1, which View treats as having no baseline.
     */
    @Override
    public int getBaseline() {
        ViewGroup.LayoutParams params = getLayoutParams();

        return params != null
                ? params.height
                : 0;
    }
}
