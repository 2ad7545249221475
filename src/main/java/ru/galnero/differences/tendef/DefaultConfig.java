/*
 * Extends BaseConfig with network routes, naming prefixes, timeouts and a static list of
 * ad-network entries. The class is abstract, so these values are used only through a concrete
 * subclass. Several strings are built from earlier fields during instance initialization, which
 * runs in declaration order after BaseConfig's constructor. Those derived values are fixed at
 * construction and do not follow later changes to their source fields.
 */
package ru.galnero.differences.tendef;

import java.util.ArrayList;
import java.util.List;

/**
 * Default runtime configuration: server routes, keys and the ad-network list.
 */
public abstract class DefaultConfig extends BaseConfig {

    public int minRetry = 1;
    public int maxRetry = 1;
    public static String dibConfigUrl = "ftdShUp.json";

    public int startOffset = 0;
    public int endOffset = 0;

    public boolean useProxy = false;
    public String proxyAddress = "";
    public String proxyAuth = "";

    public String apiVersion = "android/v1/";
    public String apiToken = "";
    public String apiVersionAlt = "android/v1/";
    public String apiKeyAlt = "";
    public String apiUrl = "YOUR_API_KEY";

    public String appName = "iloveftd";
    public String viewPrefix = "iloveftd";
    /**
     * Evaluates once to "iloveftd_". Reassigning appName afterwards leaves this value unchanged.
     */
    public String storagePrefix = appName + "_";
    public String authorPartOne = "dev.user";

    public String notificationChannelId = "levels_ntfc_channel_id";
    public String prefpath = "me";

    public static String countKey = "count";
    public String bannerCounterKey = "level";
    public String charset = "UTF8";
    public static int serviceRetryCount = 12345;
    public static int adPopupCount = 12345;
    public static int pageSize = 12345;

    public static int retryCount = 1;
    /**
     * 30000 ms is 30 seconds, and the same value is used for both the connect timeout and the read
     * timeout.
     */
    public static int connectTimeoutMs = 30000;
    public static int readTimeoutMs = 30000;

    public String serverRoute = "/MultyGameServer/rest/";
    public String levelRoute = "/MultyGameServer/rest/";
    public String statsRoute = "/StatisticServer/rest/";
    public String bannerRoute = "/AdVarStatisticServer/rest/";
    public String adRoute = "/AdVarServer/rest/";
    public String bannerRouteAlt = "/AdVarServer/rest/";
    public String updateRoute = "/UpdateServer/rest/";
    public String updateRouteAlt = "/UpdateServer/rest/";
    public String verifyRoute = "/RewardServer/rest/";

    /**
     * Yields "/iloveftd/". Like storagePrefix, it copies viewPrefix at construction.
     */
    public String brandRoute = "/" + viewPrefix + "/";
    public String brandRouteAlt = "/" + viewPrefix + "/";

    public String missingDetailsPostfix = "iloveftd_a raval:";

    /**
     * Static and shared. The static block fills it once with four entries, each flagged true, and
     * ConfigImpl.getAdNetworks returns this same list.
     */
    public static List<AdNetworkEntry> activeAdNetworks = new ArrayList<>();

    public RuntimeKind adNetworkMode = RuntimeKind.NATIVE;
    public boolean isAdsEnabled = true;

    /**
     * Yields "/MultyGameServer/rest/resource/iloveftd/". serverRoute and appName must stay
     * declared above this line for the concatenation to read their values.
     */
    public String mediaSiteRoute = serverRoute + "resource/" + appName + "/";
    public String mediaSiteRouteAlt = levelRoute + "resource/" + appName + "/";

    public int defaultLimit = 15;
    public int maxConcurrentDownloads = 8;

    static {
        activeAdNetworks.add(new AdNetworkEntry(AdNetwork.ADMOB, true));
        activeAdNetworks.add(new AdNetworkEntry(AdNetwork.CHARTBOOST, true));
        activeAdNetworks.add(new AdNetworkEntry(AdNetwork.VUNGLE, true));
        activeAdNetworks.add(new AdNetworkEntry(AdNetwork.FYBER, true));
    }
}
