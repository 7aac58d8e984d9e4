package com.syvito.mjsg;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * The permission string repeats the word "permission" in its name, and it must match the
     * manifest exactly.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.syvito.mjsg.permission.permission.C2D_MESSAGE";
    }
}
