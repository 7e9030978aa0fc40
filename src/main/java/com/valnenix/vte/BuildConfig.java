package com.valnenix.vte;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
