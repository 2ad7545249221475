// Stand-in for the Chartboost SDK's ShowError: the listeners only pass it along.
package com.chartboost.sdk.events;

public class ShowError {
}
