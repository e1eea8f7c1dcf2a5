/*
 * Names the custom push-message permission under this package.
 */
package com.example.kidproject;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.kidproject.permission.JPUSH_MESSAGE";
    }
}
