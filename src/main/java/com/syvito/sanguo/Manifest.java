package com.syvito.sanguo;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission name used for receiving C2D push messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.syvito.sanguo.permission.C2D_MESSAGE";
    }
}
