// Stand-in for androidx.fragment.app.Fragment, written from this project's callers only.
// It is not the real androidx library: it only carries a parent fragment and an activity.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in fragment that knows its parent fragment and its activity.
 */
public class Fragment {
    private final Fragment parentFragment;
    private final Activity activity;

    /** A fragment attached to nothing. */
    public Fragment() {
        this(null, null);
    }

    /** Stand-in only: lets a host attach the fragment to a parent fragment and an activity. */
    public Fragment(Fragment parentFragment, Activity activity) {
        this.parentFragment = parentFragment;
        this.activity = activity;
    }

    /** The parent fragment, or null when there is none. */
    public final Fragment getParentFragment() {
        return parentFragment;
    }

    /** The activity the fragment is attached to, or null. */
    public final Activity getActivity() {
        return activity;
    }
}
