package com.renralia.g.tohik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
