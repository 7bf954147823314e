// Stand-in for the AppLovin MAX SDK, an ad service; not part of the plug-in.
package com.applovin.mediation;

/**
 * Empty here; the SDK's MaxReward is an interface with getLabel and getAmount.
 */
public class MaxReward {
}
