/*
 * Holds the app's custom permission name as a string constant.
 */
package com.belberen.dulcesjaponeses;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.belberen.dulcesjaponeses.permission.C2D_MESSAGE";

    }
}
