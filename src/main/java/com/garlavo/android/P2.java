package com.garlavo.android;

public class P2
{


    /**
     * A compile-time constant, so readers inline it; changing it needs them recompiled.
     */
    public static final boolean AUTHENTICATION = false;
}
