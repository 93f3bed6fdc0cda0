/*
 * Stand-in for the ad SDK's Ad type: there is no ad server here, so this only names an ad that the
 * listener is told about.
 */
package com.google.ads;

public interface Ad {
}
