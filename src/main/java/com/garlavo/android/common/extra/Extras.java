package com.garlavo.android.common.extra;

/**
 * Builds the String keys used for Intent extras, Bundles and saved state.
 */
public final class Extras {

    private static String sPackageName;

    private Extras() {
    }

    /**
     * Sets the package name that prefixes every key. Called once when the application is created.
     */
    public static void initialize(String packageName) {
        sPackageName = packageName;
    }

    /**
     * Returns packageName + "." + the key's class name + "." + its name. The class name keeps keys
     * of the same name in different enum types apart.
     */
    public static String key(ExtraKey key) {
        return sPackageName + "." + key.getClass().getName() + "." + key.name();
    }
}
