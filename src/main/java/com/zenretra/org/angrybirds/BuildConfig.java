package com.zenretra.org.angrybirds;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
