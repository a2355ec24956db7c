package com.ixrovik.skyswalker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Package-prefixed permission name, so it must follow the application package.
         */
        public static final String C2D_MESSAGE = "com.ixrovik.skyswalker.permission.C2D_MESSAGE";
    }
}
