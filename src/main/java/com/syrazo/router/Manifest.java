package com.syrazo.router;

/** Fake class that could be used for permission and URI authority documentation. */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.syrazo.router.permission.JPUSH_MESSAGE";
    }
}
