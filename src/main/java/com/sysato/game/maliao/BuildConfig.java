package com.sysato.game.maliao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
