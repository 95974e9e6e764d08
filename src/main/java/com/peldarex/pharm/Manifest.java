/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.peldarex.pharm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.peldarex.pharm.permission.C2D_MESSAGE";
    }
}
