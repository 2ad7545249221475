// Stand-in for the Chartboost SDK's CacheError: the listeners only pass it along.
package com.chartboost.sdk.events;

public class CacheError {
}
