// Stand-in for the Chartboost SDK's RewardEvent: the listeners only pass it along.
package com.chartboost.sdk.events;

public class RewardEvent {
}
