/*
 * Tests SDK utilities under Robolectric: the Listeners registry while listeners change it during a
 * notification, the manifest configChanges check, fragment parent lookup, BaselineView's baseline
 * and FullAsyncTask's completion callback. Callbacks write into heard, and each test compares the
 * recorded order. The activity check reads entries placed in Robolectric's shadow package manager.
 * The async test must idle the main looper before it reads heard.
 */
package com.brasavo.smarty.sdk.internal.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final List<Object> heard = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test // removals during forward and reverse passes skip nobody and repeat nobody; duplicates ignored
    public void listenersSurviveRemovalWhileNotifying() {
        Listeners<Runnable> ls = new Listeners<>(this);
        class L implements Runnable {
            final String name;
            /**
             * These are the listeners this one removes when it is notified; the list is empty
             * unless a test sets it.
             */
            L[] drop = {};
            L(String name) { this.name = name; }
            public void run() { heard.add(name); for (L l : drop) ls.removeListener(l); }
        }
        L a = new L("a"), b = new L("b"), c = new L("c"), d = new L("d");
        // b is added twice, but the registry keeps one copy, so the order is a, b, c, d.
        for (L l : new L[] {a, b, b, c, d}) ls.addListener(l);
        // In the forward pass a has already run when c removes it, so the pass goes on to d and
        // nobody is notified twice.
        c.drop = new L[] {c, a};
        ls.notifyListeners((Listeners.Notifier<Runnable>) Runnable::run);
        // Re-adding gives b, d, a, c. The reverse pass runs c first, which removes a before a's
        // turn, then runs d and b.
        ls.addListener(a);
        ls.addListener(c);
        ls.notifyListenersInReverse((Listeners.Notifier<Runnable>) Runnable::run);
        assertEquals(List.of("a", "b", "c", "d", "c", "d", "b"), heard);
    }

    @Test // a listener added and removed again during a forward pass does not cut the pass short
    public void listenersAddedAndRemovedWhileNotifying() {
        Listeners<Runnable> ls = new Listeners<>(this);
        Runnable extra = () -> heard.add("extra");
        // Adding and then removing extra leaves the list as it was, so b is still reached and
        // extra never runs.
        ls.addListener(() -> { heard.add("a"); ls.addListener(extra); ls.removeListener(extra); });
        ls.addListener(() -> heard.add("b"));
        ls.notifyListeners((Listeners.Notifier<Runnable>) Runnable::run);
        assertEquals(List.of("a", "b"), heard);
    }

    @Test // a declared activity needs the configChanges; an undeclared one is not checked
    public void activityConfigurationValidator() {
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = Activity.class.getCanonicalName();
        // Only these two flags are declared, and the validator rejects that.
        info.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        assertThrows(RuntimeException.class, () -> ActivityConfigurationValidator.validateManifestConfiguration(Activity.class, app));
        // This sets every bit except the sign bit, so any flag the validator asks for is present.
        info.configChanges = 0x7fffffff;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        ActivityConfigurationValidator.validateManifestConfiguration(Activity.class, app);
        // ListActivity has no entry in the package manager, so it is not checked and nothing is
        // thrown.
        ActivityConfigurationValidator.validateManifestConfiguration(ListActivity.class, app);
    }

    @Test // parent fragment before activity, else null; baseline is the layout height
    public void fragmentParentAndBaseline() {
        Activity activity = new Activity();
        Fragment parent = new Fragment(null, activity), child = new Fragment(parent, activity);
        // Object matches any candidate, so the parent fragment, which is looked at before the
        // activity, is returned.
        assertSame(parent, AndroidUtils.getFragmentParent(child, Object.class));
        // The parent fragment is not an Activity, so the lookup falls through to the child's
        // activity.
        assertSame(activity, AndroidUtils.getFragmentParent(child, Activity.class));
        assertNull(AndroidUtils.getFragmentParent(new Fragment(), Activity.class));
        BaselineView view = new BaselineView(app);
        // Without layout params the baseline is 0; with them it is their height, 42, not the
        // width, 5.
        assertEquals(0, view.getBaseline());
        view.setLayoutParams(new ViewGroup.LayoutParams(5, 42));
        assertEquals(42, view.getBaseline());
    }

    @Test // the completion callback gets the result, but not for a cancelled task
    public void fullAsyncTaskCallsBackOnCompletion() throws Exception {
        FullAsyncTask<String, Void, String> done = task(), cancelled = task();
        // get blocks until doInBackground has returned "x!"; heard is read only after the main
        // looper is idled below.
        done.execute("x").get();
        cancelled.cancel(false);
        cancelled.execute("y");
        // This runs the work queued on the main thread, so any completion callback has fired
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("x!"), heard);
    }

    private FullAsyncTask<String, Void, String> task() {
        FullAsyncTask<String, Void, String> task = new FullAsyncTask<>() {
            // Only the first parameter is used.
            protected String doInBackground(String... params) { return params[0] + "!"; }
        };
        // Results reach heard only through this callback, so heard shows which tasks called back.
        task.setCompletionCallback(heard::add);
        return task;
    }
}
