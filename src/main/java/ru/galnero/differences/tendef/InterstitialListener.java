/*
 * Reports interstitial start and stop, each with its AdNetwork.
 */
package ru.galnero.differences.tendef;

public interface InterstitialListener
{
    void interstitialStarted(AdNetwork adNetwork);
    void interstitialStopped(AdNetwork adNetwork);
}
