/*
 * Holds the cloud-to-device messaging permission name as a string constant.
 */
package com.cyraria.sanguo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyraria.sanguo.permission.C2D_MESSAGE";
    }
}
