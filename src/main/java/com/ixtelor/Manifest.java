/*
 * Holds the app's custom permission name as a string constant.
 */
package com.ixtelor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixtelor.permission.C2D_MESSAGE";
    }
}
