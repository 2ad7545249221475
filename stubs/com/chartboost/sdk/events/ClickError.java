// Stand-in for the Chartboost SDK's ClickError: the listeners only pass it along.
package com.chartboost.sdk.events;

public class ClickError {
}
