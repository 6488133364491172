package com.bririlix.dastan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
