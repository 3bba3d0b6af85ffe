package com.zalvaren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name is this app's package plus a fixed suffix, so it differs per app.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalvaren.permission.C2D_MESSAGE";
    }
}
