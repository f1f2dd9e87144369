// Stand-in for the MoPub SDK 4.7.1's MoPubReward (com.mopub.common): the reward a completed video
// earns; the app only receives it.
package com.mopub.common;

public class MoPubReward {
}
