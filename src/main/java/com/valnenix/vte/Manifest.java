/*
 * Holds the permission name constant used for JPush message delivery.
 */
package com.valnenix.vte;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.valnenix.vte.permission.JPUSH_MESSAGE";
    }
}
