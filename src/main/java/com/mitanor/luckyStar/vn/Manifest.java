package com.mitanor.luckyStar.vn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The value carries the application package name as its prefix.
         */
        public static final String C2D_MESSAGE="com.mitanor.luckyStar.vn.permission.C2D_MESSAGE";
    }
}
