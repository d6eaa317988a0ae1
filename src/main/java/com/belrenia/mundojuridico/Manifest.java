/*
 * Exposes two custom permission names, each scoped to the app's package, as string constants in a
 * nested class.
 */
package com.belrenia.mundojuridico;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belrenia.mundojuridico.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.belrenia.mundojuridico.permission.MAPS_RECEIVE";
    }
}
