/*
 * Small static helpers that pick a drawable call by platform level or look up from a fragment to a
 * host of a wanted type.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Convenience static Android utilities.
 */
public class AndroidUtils {
    /**
     * On API 21 and above the drawable is resolved against the given theme; on older levels the
     * theme is ignored and the deprecated one-argument call is used.
     */
    public static Drawable getDrawable(Context context, int resId, Resources.Theme theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDrawableApi21(context, resId, theme);
        }

        return getDrawableOld(context, resId, theme);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableApi21(Context context, int resId, Resources.Theme theme) {
        return context.getResources().getDrawable(resId, theme);
    }

    @SuppressWarnings("deprecation")
    private static Drawable getDrawableOld(Context context, int resId, Resources.Theme theme) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * The parent fragment is checked before the activity, so a matching parent fragment wins even
     * if the activity matches too; isInstance is false for null, so a missing parent and activity
     * give null.
     */
    @Nullable
    public static <T> T getFragmentParent(@NonNull Fragment fragment, @NonNull Class<T> parentClass) {
        if (parentClass.isInstance(fragment.getParentFragment()))
            return (T) fragment.getParentFragment();

        if (parentClass.isInstance(fragment.getActivity()))
            return (T) fragment.getActivity();

        return null;
    }
}
