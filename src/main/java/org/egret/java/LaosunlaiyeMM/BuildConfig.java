package org.egret.java.LaosunlaiyeMM;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
