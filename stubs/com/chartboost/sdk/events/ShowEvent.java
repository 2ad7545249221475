// Stand-in for the Chartboost SDK's ShowEvent: the listeners only pass it along.
package com.chartboost.sdk.events;

public class ShowEvent {
}
