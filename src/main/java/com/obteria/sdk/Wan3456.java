/*
 * Holds the single global listener that a real-name certification's result is passed to.
 */
package com.obteria.sdk;

public class Wan3456 {
    public static UserListener userListener;

    public interface UserListener {
        void onCertification(int identify_status);
    }
}
