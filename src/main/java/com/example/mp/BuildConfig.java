package com.example.mp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
