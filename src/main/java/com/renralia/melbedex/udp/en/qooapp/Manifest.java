/*
 * Holds the same two permission name constants as the sibling package's class, with identical
 * string values, for this package.
 */
package com.renralia.melbedex.udp.en.qooapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.renralia.melbedex.amz.en.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.renralia.melbedex.amz.en.permission.RECEIVE_ADM_MESSAGE";
    }
}
