/*
 * Lists ad sources, each with a two-letter code and two flags. SITE and SELF_GAME have both flags
 * false, and every other constant has both true. fromCode maps a code back to its constant by a
 * linear scan over values().
 */
package ru.galnero.differences.tendef;

public enum AdNetwork
{
    SITE("si", false, false),
    SELF_GAME("sg", false, false),

    //------------------------
    // mediated net
    //------------------------
    ADMOB("am", true, true),
    FLURRY("fl", true, true),
    TAPJOY("tj", true, true),
    LEADBOLT("lb", true, true),
    APPFLOOD("af", true, true),
    INMOBI("im", true, true),
    VUNGLE("vu", true, true),
    CHARTBOOST("cb", true, true),
    REVMOB("rm", true, true),
    MOBFOX("mf", true, true),
    MOPUB("mp", true, true),
    MOBCLIX("mc", true, true),
    ADBUDDIZ("ab", true, true),
    STARTAPP("sa", true, true),
    MMEDIA("mm", true, true),
    APPLOVIN("al", true, true),
    UPSIGHT("us", true, true),
    SMAATO("sm", true, true),
    OGURY("og", true, true),
    APPODEAL("ad", true, true),
    ADTOAPP("at", true, true),
    AMAZON("az", true, true),
    MYTARGET("mt", true, true),
    UNITY("un", true, true),
    FACEBOOK("fb", true, true),
    IRONSOURCE("is", true, true),
    FYBER("fy", true, true)
    ;

    //-------------------------
    // MEMBERS
    //-------------------------

    public String code;
    public boolean thirdParty;
    public boolean mediated;

    /**
     * CONSTRUCTOR
     */
    AdNetwork(String code, boolean third_party, boolean mediated)
    {
        // The constructor argument third_party is stored in the field thirdParty.
        this.code = code;
        this.thirdParty = third_party;
        this.mediated = mediated;
    }

    //-------------------------
    // PUBLIC STATIC METHODS
    //-------------------------

    public static AdNetwork fromCode(String code)
    {
        // Stays null when no constant's code matches, including for a null argument, because
        // String.equals(null) is false.
        AdNetwork result = null;

        for (AdNetwork n : AdNetwork.values())
        {
            // The comparison is exact and case-sensitive, so "AM" does not find ADMOB.
            if (n.code.equals(code))
            {
                result = n;
                // The codes shown are all distinct, so the first match is the only one.
                break;
            }
        }

        return result;
    }

}
