/*
 * Holds the cloud-to-device messaging permission name as a constant.
 */
package io.univercity.top;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "io.univercity.top.permission.C2D_MESSAGE";
    }
}
