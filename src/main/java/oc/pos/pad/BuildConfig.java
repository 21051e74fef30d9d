package oc.pos.pad;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
