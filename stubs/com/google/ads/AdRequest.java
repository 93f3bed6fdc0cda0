/*
 * Stand-in for the ad SDK's request: there is no ad server here, so a request carries nothing and no
 * request fails.
 */
package com.google.ads;

public class AdRequest {
    /**
     * Empty here; the SDK's enum names failure reasons.
     */
    public enum ErrorCode {
    }
}
