/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.devs.party;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.devs.party.permission.C2D_MESSAGE";
    }
}
