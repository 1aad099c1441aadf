/*
 * Computes and applies a top-level, key-by-key diff between two SFS objects wrapped in Data.
 * createDiff stores new or changed keys with their values under "changed" and stores keys that are
 * missing from the new data under "removed". applyDiff copies the base without the removed keys
 * and then lays the changed ones over it, so applying createDiff(base, data) to base rebuilds
 * data's keys.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Difference between two Data: the changed and new keys with their values, and the removed keys.
 * Neither method changes its arguments.
 */
public class DataDiff {
    public static final String KEY_CHANGED = "changed";
    public static final String KEY_REMOVED = "removed";

    public static Data createDiff(Data base, Data data) {
        ISFSObject baseObject = base.getSFSObject();
        ISFSObject dataObject = data.getSFSObject();
        ISFSObject changed = SFSObject.newInstance();
        List<String> removed = new ArrayList<>();

        for (String key : dataObject.getKeys()) {
            SFSDataWrapper value = dataObject.get(key);
            SFSDataWrapper baseValue = baseObject.get(key);
            // A key is changed when it is new or its wrapped value differs by equals; base {a:1,
            // b:2} and data {a:1, b:3, c:4} give changed {b:3, c:4} and removed [].
            if (baseValue == null || !Objects.equals(baseValue.getObject(), value.getObject())) {
                changed.put(key, value);
            }
        }
        // Keys found only in the base are removed; base {a:1} and data {} give changed {} and
        // removed [a].
        for (String key : baseObject.getKeys()) {
            if (!dataObject.containsKey(key)) {
                removed.add(key);
            }
        }

        ISFSObject diff = SFSObject.newInstance();
        diff.putSFSObject(KEY_CHANGED, changed);
        // Both keys are written even when empty, which matters because applyDiff reads them
        // without a null check.
        diff.putUtfStringArray(KEY_REMOVED, removed);
        return new Data(diff);
    }

    public static Data applyDiff(Data base, Data diff) {
        ISFSObject baseObject = base.getSFSObject();
        ISFSObject changed = diff.getSFSObject().getSFSObject(KEY_CHANGED);
        Collection<String> removed = diff.getSFSObject().getUtfStringArray(KEY_REMOVED);
        ISFSObject result = SFSObject.newInstance();

        for (String key : baseObject.getKeys()) {
            if (!removed.contains(key)) {
                result.put(key, baseObject.get(key));
            }
        }
        // Changed values are put after the base copy so that they overwrite it.
        for (String key : changed.getKeys()) {
            result.put(key, changed.get(key));
        }
        return new Data(result);
    }
}
