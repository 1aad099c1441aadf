package com.brasavo.smarty.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value store kept in the app's SharedPreferences, so values outlive the process.
 */
public class DataStore {
    private final SharedPreferences preferences;

    /**
     * Create new instance.
     * @param context   Android context.
     * @param name      SharedPreferences file name.
     */
    public DataStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Get a string value.
     * @param key       Key.
     * @param defValue  Value returned when the key is absent.
     * @return  Stored value or defValue.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Get a boolean value.
     * @param key       Key.
     * @param defValue  Value returned when the key is absent.
     * @return  Stored value or defValue.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Does the store contain the given key.
     * @param key   Key.
     * @return  Whether the key is present.
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Start editing the store. Changes are saved by {@link Editor#commit()}.
     * @return  New editor.
     */
    public Editor edit() {
        return new Editor(preferences.edit());
    }

    /**
     * Collects changes to the store and saves them on commit.
     */
    public static class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Set a string value.
         * @param key   Key.
         * @param value Value.
         * @return  This editor.
         */
        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        /**
         * Set a boolean value.
         * @param key   Key.
         * @param value Value.
         * @return  This editor.
         */
        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        /**
         * Save the changes.
         * @return  Whether the changes were written to storage.
         */
        public boolean commit() {
            return editor.commit();
        }
    }
}
