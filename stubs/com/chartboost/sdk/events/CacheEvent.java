// Stand-in for the Chartboost SDK's CacheEvent: the listeners only pass it along.
package com.chartboost.sdk.events;

public class CacheEvent {
}
