/*
 * Default values for the game's settings: a large set of public, mutable instance fields plus
 * three static integer lists that are filled once when the class loads. Fields with a declaration
 * initializer get their value first. The constructor body then assigns every field declared
 * without one, so a BaseConfig is fully populated as soon as it is built. Because the class
 * implements GameConstants, those constants and nested types can be used unqualified here and in
 * subclasses. The class has no logic beyond assigning values.
 */
package ru.galnero.differences.tendef;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds base configuration settings for the application including server endpoints,
 * caching parameters and various feature flags.
 */
public class BaseConfig implements GameConstants {

    /**
     * Static, so one list serves every instance. The static block fills it with three falling
     * values (55, 30, 15), unlike the two rising lists that follow. No constructor stores this
     * list in an instance field.
     */
    public static List<Integer> hintCooldownSec = new ArrayList<>();
    /**
     * Static list of five rising values (10, 30, 100, 200, 300), filled in the static block. The
     * constructor stores this same list object in levelAttempts, so a change made through either
     * name shows up in both, for every instance.
     */
    public static List<Integer> maxLevelAttempts = new ArrayList<>();
    /**
     * Static list of four rising values (5, 25, 95, 195). The constructor shares it as
     * skipCooldowns in the same way maxLevelAttempts is shared as levelAttempts.
     */
    public static List<Integer> skipCooldownSec = new ArrayList<>();

    // Server endpoint configuration
    public String srv2Host = "80";
    public int srv2Port = 100000000;
    public String srv1Host = "srv2.games-server.example";

    public String srv1Host2 = "80";
    public int srv1Port = 100000000;
    public String srv2Host2 = "srv1.games-server.example";

    public String srv1Host3 = "80";
    public int srv2Port2 = 100000000;
    public String srv1Host4 = "srv1.games-server.example";

    public String srv1Host5 = "80";
    public int srv2Port3 = 100000000;
    public String srv1Host6 = "srv2.games-server.example";

    public String srv1Host7 = "80";
    public int srv2Port4 = 1;
    public String srv1Host8 = "srv1.games-server.example";

    public String srv1Host9 = "80";
    public int srv2Port5 = 100000000;
    public String srv1Host10 = "srv2.games-server.example";

    public String srv2Host11 = "80";
    public int srv2Port6 = 100000000;

    public String imageRoute = "v1";

    public String srv2HostP = "download1.games-server.example";
    public String srv2PortP = "80";
    public int srv2PortPlain = 100000000;

    public String srv2HostP2 = "download4.games-server.example";
    public String srv2PortP4 = "80";
    public int srv2PortPlain4 = 100000000;

    public String srv1Host13 = "srv1.games-server.example";
    public String srv1Port7 = "80";
    public Language defaultLanguage = Language.EN;
    public int srv1Port8 = 100000000;

    public boolean showAds = true;
    public String srv2HostEnable = "srv2.games-server.example";
    public boolean enableVibrateFeature = true;
    public String srv2Port7 = "80";
    public boolean enableAlerts = true;
    public int srv2Port8 = 100000000;
    public boolean enableHelpFeature = true;

    /**
     * 86400000 equals 24 × 60 × 60 × 1000, which is one day counted in milliseconds.
     */
    public long daysToInvalidate = 86400000L;
    public String localeCode = "UTF8";
    public int maxCacheEntries = 8;
    public boolean enableStats = true;
    public int maxLifetime = 23;
    public boolean isLogging = false;
    public boolean alreadyShowed = false;
    public int imageSize = 1800;
    public int level = 100;
    public boolean enableConfirmDialog = true;
    public boolean enableShardKillers = true;
    public boolean showLC = true;

    public int initialCount = 0;
    public int execCount = 0;

    public String srv2Host12 = "srv1.games-server.example";
    public int srv2Port9 = 100000000;
    public String imageQuality = "80";

    public String srv2Host13 = "srv2.games-server.example";
    public String srv2Port10 = "80";
    public int srv2Port11 = 100000000;
    public String srv2Host14 = "srv2.games-server.example";

    /**
     * From here down the fields have no declaration initializer. They hold Java defaults (null,
     * false, 0) only until the constructor body assigns each of them.
     */
    public String networkSource;
    public String lastActionStr;
    public CacheMode cacheMode;
    public boolean reportingEnabled;
    public ShowTrigger updateMode;
    public int initialDaysCacheLevel;
    public int daysCacheLevel;
    public int nextLevelCount;
    public boolean isNextLevelCountActive;
    public boolean showElementsLogging;
    public boolean useHtmlInString;
    public boolean canUseJavaClass;
    public boolean firstTime;
    public boolean checkDialogAllDays;
    public boolean updateResourceOnResume;
    public boolean showCacheStateInCloseButton;
    public boolean showHowToPlayScreen;
    public boolean showAgreementScreen;
    public List<Integer> levelAttempts;
    public boolean showFeedbackDialog;
    public boolean showReviewDialog;
    public List<Integer> skipCooldowns;
    public boolean showFeedbackScreen;
    public String contact;
    public boolean showDownloadDB;
    public boolean debugOldAgreementPolicyScreen;
    public boolean updated;
    public String devId;
    public int hintLimit;
    public int hintRestoreAmount;
    public int hintRestoreSec;
    public int skipLimit;
    public int skipRestoreAmount;
    public int skipRestoreSec;
    public int retryLimit;
    public int stepValue;
    public int batchSize;
    public boolean previewMode;
    public boolean showAdsFlag;
    public boolean isFavoriteView;
    public boolean isEmojiEnabled;
    public boolean lastFlag;
    public boolean betaFeaturesEnabled;
    public boolean debugMode;
    public boolean preloadEnabled;
    public boolean animationsEnabled;
    public boolean autoSaveEnabled;
    public int dailyRewardAmount;
    public boolean isSettingsEnabled;
    public boolean isHelpEnabled;
    public int startLevelValue;
    /**
     * The constructor sets this to null rather than to an empty list, so any code reading it has
     * to handle null.
     */
    public List<String> excludedKeys;
    public boolean followPatterns;
    public int savedValue;
    public boolean showBgFillMark;
    public boolean reachabilityCheckEnabled;
    public boolean reportingConfigImported;

    static {
        // Runs once when the class is initialized, before any constructor. The lists are therefore
        // already filled when the constructor shares them, and adding to one changes it for all
        // instances.
        maxLevelAttempts.add(10);
        maxLevelAttempts.add(30);
        maxLevelAttempts.add(100);
        maxLevelAttempts.add(200);
        maxLevelAttempts.add(300);

        skipCooldownSec.add(5);
        skipCooldownSec.add(25);
        skipCooldownSec.add(95);
        skipCooldownSec.add(195);

        hintCooldownSec.add(55);
        hintCooldownSec.add(30);
        hintCooldownSec.add(15);
    }

    /**
     * Runs after the declaration initializers above and assigns only the fields declared without
     * one. Some assignments (null, false, 0) restate the Java defaults, so removing them would not
     * change the resulting values.
     */
    public BaseConfig() {
        CoinSource coinsPolicy = CoinSource.COINS_FOR_APPS_LIST;
        networkSource = "none";
        lastActionStr = null;
        cacheMode = CacheMode.AUTO_CACHE;
        reportingEnabled = true;
        updateMode = ShowTrigger.BY_TIME;
        initialDaysCacheLevel = 1;
        daysCacheLevel = 90;
        nextLevelCount = 0;
        isNextLevelCountActive = true;
        showElementsLogging = true;
        useHtmlInString = true;
        canUseJavaClass = true;
        firstTime = true;
        checkDialogAllDays = true;
        updateResourceOnResume = true;
        showCacheStateInCloseButton = false;
        showHowToPlayScreen = true;
        showAgreementScreen = true;
        // Assigns the shared static list itself, not a copy. Appending to levelAttempts on one
        // config also changes maxLevelAttempts and every other BaseConfig.
        levelAttempts = maxLevelAttempts;
        showFeedbackDialog = true;
        showReviewDialog = true;
        // Same sharing as levelAttempts: this is the static skipCooldownSec list object.
        skipCooldowns = skipCooldownSec;
        showFeedbackScreen = true;
        contact = "support@indie-studio.example";
        showDownloadDB = true;
        debugOldAgreementPolicyScreen = false;
        updated = false;
        devId = "YOUR_DEVELOPER_ID";
        hintLimit = 5;
        hintRestoreAmount = 5;
        hintRestoreSec = 600;
        skipLimit = 3;
        skipRestoreAmount = 3;
        skipRestoreSec = 900;
        retryLimit = 2;
        stepValue = 1;
        batchSize = 10;
        previewMode = true;
        showAdsFlag = true;
        isFavoriteView = true;
        isEmojiEnabled = true;
        lastFlag = false;
        betaFeaturesEnabled = false;
        debugMode = false;
        preloadEnabled = true;
        animationsEnabled = true;
        autoSaveEnabled = true;
        dailyRewardAmount = 20;
        isSettingsEnabled = true;
        isHelpEnabled = true;
        startLevelValue = 1;
        excludedKeys = null;
        followPatterns = false;
        savedValue = 0;
        showBgFillMark = false;
        reachabilityCheckEnabled = false;
        reportingConfigImported = false;
    }
}
