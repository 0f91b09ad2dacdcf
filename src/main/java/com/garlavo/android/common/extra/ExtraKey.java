package com.garlavo.android.common.extra;

/**
 * A key for Intent extras and Bundle values. Implemented by enums, whose name() supplies the last
 * part of the key built by {@link Extras#key(ExtraKey)}.
 */
public interface ExtraKey {

    public String name();
}
