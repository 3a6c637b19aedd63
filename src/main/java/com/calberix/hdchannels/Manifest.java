/*
 * Exposes the application's one declared permission name as a compile-time string constant.
 */
package com.calberix.hdchannels;

@SuppressWarnings("all")
public final class Manifest {
    /** Permissions declared by the application */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calberix.hdchannels.permission.C2D_MESSAGE";
    }
}
