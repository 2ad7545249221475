/*
 * Pairs an ad network with an enabled flag; both are final and are set once.
 */
package ru.galnero.differences.tendef;

public class AdNetworkEntry
{
    //***************
    // MEMBERS
    //***************

    public final AdNetwork network;
    public final boolean enabled;

    /**
     * CONSTRUCTOR
     */
    public AdNetworkEntry(AdNetwork network, boolean enabled)
    {
        this.network = network;
        this.enabled = enabled;
    }
}
