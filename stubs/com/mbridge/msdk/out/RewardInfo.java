// Stand-in for the Mintegral SDK's RewardInfo: only the members the rewarded listener reads.
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;
    private final String rewardAmount;
    private final String rewardName;

    public RewardInfo(boolean completeView, String rewardAmount, String rewardName) {
        this.completeView = completeView;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    public boolean isCompleteView() {
        return completeView;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }
}
