// Stand-in for the Chartboost SDK's DismissEvent: the listeners only pass it along.
package com.chartboost.sdk.events;

public class DismissEvent {
}
