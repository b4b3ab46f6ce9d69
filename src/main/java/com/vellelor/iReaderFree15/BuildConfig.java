package com.vellelor.iReaderFree15;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
