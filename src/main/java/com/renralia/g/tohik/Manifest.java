/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.renralia.g.tohik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renralia.g.tohik.permission.C2D_MESSAGE";
    }
}
