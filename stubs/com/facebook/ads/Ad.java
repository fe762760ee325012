/*
 * Stand-in for the ad network's SDK (com.facebook.ads), which no registry here serves. It serves no ad.
 */
package com.facebook.ads;

public interface Ad {
}
