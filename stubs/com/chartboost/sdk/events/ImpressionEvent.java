// Stand-in for the Chartboost SDK's ImpressionEvent: the listeners only pass it along.
package com.chartboost.sdk.events;

public class ImpressionEvent {
}
