package com.si.aroundcaorle1;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name is built from the package name, so it must change if the package does.
         */
        public static final String MAPS_RECEIVE="com.si.aroundcaorle1.permission.MAPS_RECEIVE";
    }
}
