// Stand-in for the ad SDK's RewardItem, which no registry here serves; see README.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
