// Stand-in for the Chartboost SDK's ClickEvent: the listeners only pass it along.
package com.chartboost.sdk.events;

public class ClickEvent {
}
