package br.com.calbetra.sjmobile.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
