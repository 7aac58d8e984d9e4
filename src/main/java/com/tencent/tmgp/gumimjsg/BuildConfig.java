package com.tencent.tmgp.gumimjsg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
