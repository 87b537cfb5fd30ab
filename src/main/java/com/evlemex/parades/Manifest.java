/*
 * Holds two permission names, prefixed with the app package, as string constants for code.
 */
package com.evlemex.parades;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evlemex.parades.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.evlemex.parades.permission.MAPS_RECEIVE";
    }
}
