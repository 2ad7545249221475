/*
 * Holds the game's configuration. It is marked for GSON and carries two kinds of instance: an
 * initial one built in code by createInitial, and loaded ones created through the no-arg
 * constructor. A loaded instance gets its gaps filled by setLostValues from the initial instance,
 * which it keeps in initialGameData. The nullable wrapper fields let a missing value be told apart
 * from false or zero. Their getters then fall back first to the stored initial instance and then
 * to the DEFAULT_ constants. postProcess turns the "from:to" strings in deprecatedByLevelIdRange
 * into IntPair values, and deprecatedByLevelIdRangeParced stays null until it runs.
 */
package ru.galnero.differences.tendef.locale;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.galnero.differences.tendef.IntPair;
import ru.galnero.differences.tendef.sto.storage.IGameData;
import ru.galnero.differences.tendef.sto.storage.ServerInfo;

public class GameData implements IGameData<GameData>, IMarkerGsonSerializable
{
	 public Map<String, String> expectedUpdateDate;
	 public List<ServerInfo> configServers,
	 					 	  downloadServers,
	 					 	  statServers,
	 					 	  rewardServers,
	 					 	  updateServers;
	 /**
	  * True only for instances built by the private constructor, so every other instance reports
	  * false. Being transient, GSON skips it by default, so a loaded configuration cannot claim to
	  * be initial.
	  */
	 transient public boolean isInitial = false;
	 public long updateSleepPeriod;
	 public int minUpdateHour;
	 public int maxUpdateHour;
	 public String privacyUrl;
	 public boolean showAdIndicator;
	 public boolean isPurchasedFeaturesSuspendable;
	 /**
	  * A Boolean rather than a boolean so an absent value stays null. isLikeItRateItAvailable()
	  * reads null as true, and setLostValues replaces null with the initial instance's answer.
	  */
	 public Boolean isLikeItRateItAvailable;
	 public boolean isLikeItRateItAvailableInGamplay;
	/**
	 * When null, setLostValues copies the initial instance's list reference, not a copy of its
	 * elements.
	 */
	public List<Integer> callLikeItRateItAfterLevels;
	public Boolean isTellAvailable;
	public boolean isTellAvailableInGamplay;
	public List<Integer> callTellAfterLevels;
	public boolean usePictureLinkFromInfoJson;
	public String concernEmail;
	public boolean callEndLevelInterstitialAfterClickNextBttn;
	public boolean isWontPlayLevelsReplayable;
	 public boolean isMoreAppsNavigatesToPublisherPage;
	 public String publisherStoreId;
	public int maxHintsCount;
	public int hintsRecoveryCountByRewardedVideo;
	public int hintRecoveryPeriodSec;
	public int maxSkipsCount;
	public int skipsRecoveryCountByRewardedVideo;
	public int skipRecoveryPeriodSec;
	public int downloadAdditionalAttempts;
	public int loadAdditionalAttempts;
	public int keptAfterSkipLevelsCount;
	public boolean isSamePriorityToBeShownAsInitialExistingVsDownloading;
	public List<Integer> qualityWeights;
	public List<Integer> deprecatedByLevelId;
	public List<Integer> deprecatedByAuthorId;
	public List<Integer> deprecatedByLicId;
	public List<Integer> deprecatedBySiteId;
	public List<Integer> deprecatedByQuality;
	/**
	 * Raw "from:to" strings. They are only read by postProcess, which fills
	 * deprecatedByLevelIdRangeParced.
	 */
	public List<String> deprecatedByLevelIdRange;
	public boolean isGameFeatureExitPromoOn;
	public boolean isGameFeatureMainMenuPromoMessageOn;
	public boolean isGameFeatureRecoveryHintsByRewardedVideoOn;
	public boolean isGameFeatureRecoverySkipsByRewardedVideoOn;
	public int knownLevelsCount;
	/**
	 * Nullable like the other Boolean feature flags. null reads as true in the getter and is
	 * filled from the initial instance by setLostValues.
	 */
	public Boolean isGameFeatureReviewOnHomeScreenOn;
	public int gameFeatureReviewOnHomeScreenPlayedLevelsThreshold;
	public boolean isGameFeatureMainMenuUpdateNoticeOn;
	public Boolean isGameFeaturePredownloadLevelsOn;
	public Boolean isGameFeatureTellOnHomeScreenOn;
	public int gameFeatureTellOnHomeScreenPlayedLevelsThreshold;
	public List<String> amPubIds;

	/**
	 * Set by setLostValues and read by the consent and GDPR getters as the second step of their
	 * fallback. Transient, so GSON neither writes nor restores it, and it must be set again after
	 * each load.
	 */
	transient public GameData initialGameData;
	/**
	 * Stays null until postProcess runs, and also stays null if deprecatedByLevelIdRange was null.
	 * Callers of its getter must handle null.
	 */
	transient public List<IntPair> deprecatedByLevelIdRangeParced;

	/**
	 * The consent and GDPR values are not copied by setLostValues. Each getter resolves them on
	 * every call: own value, then initialGameData, then the DEFAULT_ constant.
	 */
	public Boolean consentFeatureEnable;
	public Integer consentFormType;
	public Boolean adsFreeInConsentFeatureEnable;
	public Boolean isStatisticsSdksUseGdpr;
	public Boolean isAdsSdksUseGdpr;

	public Integer welcomeDialogType;

	private Boolean isGameFeatureUnlockLevelsViaRewardedVideoOn;
	private int gfUnlockLevelsViaRewardedVideoPerDayCount;
	private int gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount;
	private int purchaseCommonAccessPackCount;

	/**
	 * getAmPubIds returns this constant when amPubIds is null, so an absent list comes back as
	 * null.
	 */
	public static final List<String>	DEFAULT_amPubIds											= null;

	/**
	 * The last step of the consent and GDPR fallback chain, used when neither this instance nor a
	 * valid initialGameData supplies a value.
	 */
	public static final boolean		DEFAULT_consentFeatureEnable									= false;
	public static final int			DEFAULT_consentFormType											= 0;
	public static final boolean		DEFAULT_adsFreeInConsentFeatureEnable							= false;
	public static final boolean		DEFAULT_isStatisticsSdksUseGdpr									= false;
	public static final boolean		DEFAULT_isAdsSdksUseGdpr										= false;

	public List<String> getAmPubIds()																{ return amPubIds == null ? GameData.DEFAULT_amPubIds : amPubIds; }
	/**
	 * Example: consentFeatureEnable is null and initialGameData holds true, so the result is true.
	 * With no valid initial instance the result is false. The call on the initial instance may
	 * itself fall back through that instance's own initialGameData.
	 */
	public boolean getConsentFeatureEnable()														{ return consentFeatureEnable != null ? consentFeatureEnable : isInitialDataValid() ? initialGameData.getConsentFeatureEnable() : GameData.DEFAULT_consentFeatureEnable; }
	public int getConsentFormType()																	{ return consentFormType != null ? consentFormType : isInitialDataValid() ? initialGameData.getConsentFormType() : GameData.DEFAULT_consentFormType; }
	public boolean getAdsFreeInConsentFeatureEnable()												{ return adsFreeInConsentFeatureEnable != null ? adsFreeInConsentFeatureEnable : isInitialDataValid() ? initialGameData.getAdsFreeInConsentFeatureEnable() : GameData.DEFAULT_adsFreeInConsentFeatureEnable; }
	public boolean isStatisticsSdksUseGdpr()														{ return isStatisticsSdksUseGdpr != null ? isStatisticsSdksUseGdpr : isInitialDataValid() ? initialGameData.isStatisticsSdksUseGdpr() : GameData.DEFAULT_isStatisticsSdksUseGdpr; }
	public boolean isAdsSdksUseGdpr()																{ return isAdsSdksUseGdpr != null ? isAdsSdksUseGdpr : isInitialDataValid() ? initialGameData.isAdsSdksUseGdpr() : GameData.DEFAULT_isAdsSdksUseGdpr; }

	/**
	 * Leaves every field at its default, so isInitial is false and all wrapper fields are null
	 * until filled, for example by deserialization.
	 */
	public GameData()
	{
	}

	/**
	 * Rejects self-reference as well as null. If initialGameData were this and the own field null,
	 * the consent getters would call themselves without end and overflow the stack.
	 */
	private boolean isInitialDataValid()
	{
		return initialGameData != null && initialGameData != this;
	}

	public List<Integer> getCallLikeItRateItAfterLevels()
	{
		return callLikeItRateItAfterLevels;
	}

	public String getConcernEmail()
	{
		return concernEmail;
	}

	public List<ServerInfo> getConfigServers()
	{
		return configServers;
	}

	public List<Integer> getDeprecatedByAuthorId()
	{
		return deprecatedByAuthorId;
	}

	public List<Integer> getDeprecatedByLevelId()
	{
		return deprecatedByLevelId;
	}

	/**
	 * Returns null before postProcess has run, or when no range strings were given.
	 */
	public List<IntPair> getDeprecatedByLevelIdRangeParced()
	{
		return deprecatedByLevelIdRangeParced;
	}

	public List<Integer> getDeprecatedByLicId()
	{
		return deprecatedByLicId;
	}

	public List<Integer> getDeprecatedByQuality()
	{
		return deprecatedByQuality;
	}

	public List<Integer> getDeprecatedBySiteId()
	{
		return deprecatedBySiteId;
	}

	public int getDownloadAdditionalAttempts()
	{
		return downloadAdditionalAttempts;
	}

	public List<ServerInfo> getDownloadServers()
	{
		return downloadServers;
	}

	public Map<String,String> getExpectedUpdateDate()
	{
		return expectedUpdateDate;
	}

	public int getHintRecoveryPeriodSec()
	{
		return hintRecoveryPeriodSec;
	}

	public int getHintsRecoveryCountByRewardedVideo()
	{
		return hintsRecoveryCountByRewardedVideo;
	}

	public int getKeptAfterSkipLevelsCount()
	{
		return keptAfterSkipLevelsCount;
	}

	public int getKnownLevelsCount()
	{
		return knownLevelsCount;
	}

	public int getLoadAdditionalAttempts()
	{
		return loadAdditionalAttempts;
	}

	public int getMaxHintsCount()
	{
		return maxHintsCount;
	}

	public int getMaxSkipsCount()
	{
		return maxSkipsCount;
	}

	public int getMaxUpdateHour()
	{
		return maxUpdateHour;
	}

	public int getMinUpdateHour()
	{
		return minUpdateHour;
	}

	public String getPrivacyUrl()
	{
		return privacyUrl;
	}

	public String getPublisherStoreId()
	{
		return publisherStoreId;
	}

	public List<Integer> getQualityWeights()
	{
		return qualityWeights;
	}

	public List<ServerInfo> getRewardServers()
	{
		return rewardServers;
	}

	public int getSkipRecoveryPeriodSec()
	{
		return skipRecoveryPeriodSec;
	}

	public int getSkipsRecoveryCountByRewardedVideo()
	{
		return skipsRecoveryCountByRewardedVideo;
	}

	public List<ServerInfo> getStatServers()
	{
		return statServers;
	}

	public List<ServerInfo> getUpdateServers()
	{
		return updateServers;
	}

	public long getUpdateSleepPeriod()
	{
		return updateSleepPeriod;
	}

	@Override
	public boolean isInitial()
	{
		return isInitial;
	}

	public boolean isCallEndLevelInterstitialAfterClickNextBttn()
	{
		return callEndLevelInterstitialAfterClickNextBttn;
	}

	public boolean isGameFeatureExitPromoOn()
	{
		return isGameFeatureExitPromoOn;
	}

	public boolean isGameFeatureMainMenuPromoMessageOn()
	{
		return isGameFeatureMainMenuPromoMessageOn;
	}

	public boolean isGameFeatureMainMenuUpdateNoticeOn()
	{
		return isGameFeatureMainMenuUpdateNoticeOn;
	}

	public boolean isGameFeatureRecoveryHintsByRewardedVideoOn()
	{
		return isGameFeatureRecoveryHintsByRewardedVideoOn;
	}

	public boolean isGameFeatureRecoverySkipsByRewardedVideoOn()
	{
		return isGameFeatureRecoverySkipsByRewardedVideoOn;
	}

	public int getGameFeatureReviewOnHomeScreenPlayedLevelsThreshold()
	{
		return gameFeatureReviewOnHomeScreenPlayedLevelsThreshold;
	}
	
	public int getGameFeatureTellOnHomeScreenPlayedLevelsThreshold()
	{
		return gameFeatureTellOnHomeScreenPlayedLevelsThreshold;
	}

	public boolean isLikeItRateItAvailableInGamplay()
	{
		return isLikeItRateItAvailableInGamplay;
	}

	public boolean isTellAvailableInGamplay()
	{
		return isTellAvailableInGamplay;
	}

	public List<Integer> getCallTellAfterLevels()
	{
		return callTellAfterLevels;
	}

	public boolean isUsePictureLinkFromInfoJson()
	{
		return usePictureLinkFromInfoJson;
	}

	/**
	 * Returns false for both null and "", so callers can skip a separate empty check.
	 */
	public boolean isPublisherStoreIdValid()
	{
		return publisherStoreId != null && !publisherStoreId.isEmpty();
	}

	@Override
	public void postProcess()
	{
		if (deprecatedByLevelIdRange != null)
		{
			// A fresh list replaces any earlier result, so calling postProcess again parses anew
			// instead of appending duplicates.
			deprecatedByLevelIdRangeParced = new ArrayList<>();
			
			// each entry is "from:to"; malformed entries are skipped
			for (String s : deprecatedByLevelIdRange)
			{
				try
				{
					// "10:25" splits into two parts and becomes IntPair(10, 25). "10:25:30" gives
					// three parts and is skipped. "10:" gives one part, because split drops
					// trailing empty strings, and is skipped.
					String[] ss = s.split(":");
					if (ss == null || ss.length != 2)
						continue;
					// Both parts go through parseInt, so "a:5" or " 10:25" (with a leading space)
					// throw NumberFormatException. A null element throws on split. Each of these
					// is caught below and the entry is dropped without stopping the loop.
					deprecatedByLevelIdRangeParced.add(new IntPair(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])));
				} catch (Exception e)
				{
				}
			}
		}
		
	}

	public boolean isWontPlayLevelsReplayable()
	{
		return isWontPlayLevelsReplayable;
	}

	/**
	 * The only way to get an instance whose isInitial is true. The primitive boolean flags are
	 * boxed on assignment, so the initial instance never has null in those Boolean fields. The
	 * consent and GDPR arguments are wrappers and may be null, leaving the DEFAULT_ constants to
	 * answer.
	 */
	public static GameData createInitial (int knownLevelsCount, List<ServerInfo> configServers, List<ServerInfo> downloadServers, List<ServerInfo> statServers, List<ServerInfo> rewardServers, List<ServerInfo> updateServers, long updateSleepPeriod, int minUpdateHour, int maxUpdateHour, String privacyUrl, boolean showAdIndicator, boolean isPurchasedFeaturesSuspendable, boolean isLikeItRateItAvailable, boolean isLikeItRateItAvailableInGamplay, List<Integer> callLikeItRateItAfterLevels, boolean isTellAvailable, boolean isTellAvailableInGamplay, List<Integer> callTellAfterLevels, boolean usePictureLinkFromInfoJson, String concernEmail, boolean callEndLevelInterstitialAfterClickNextBttn, boolean isWontPlayLevelsReplayable, boolean isMoreAppsNavigatesToPublisherPage, String publisherStoreId, int maxHintsCount, int hintsRecoveryCountByRewardedVideo, int hintRecoveryPeriodSec, int maxSkipsCount, int skipsRecoveryCountByRewardedVideo, int skipRecoveryPeriodSec, int downloadAdditionalAttempts, int loadAdditionalAttempts, int keptAfterSkipLevelsCount, boolean isSamePriorityToBeShownAsInitialExistingVsDownloading, List<Integer> qualityWeights, boolean isGameFeatureExitPromoOn, boolean isGameFeatureMainMenuPromoMessageOn, boolean isGameFeatureMainMenuUpdateNoticeOn, boolean isGameFeatureRecoveryHintsByRewardedVideoOn, boolean isGameFeatureRecoverySkipsByRewardedVideoOn, boolean isGameFeatureReviewOnHomeScreenOn, int gameFeatureReviewOnHomeScreenPlayedLevelsThreshold, boolean isGameFeaturePredownloadLevelsOn, boolean isGameFeatureTellOnHomeScreenOn, int gameFeatureTellOnHomeScreenPlayedLevelsThreshold, List<String> amPubIds, Boolean consentFeatureEnable, Integer consentFormType, Boolean adsFreeInConsentFeatureEnable, Boolean isStatisticsSdksUseGdpr, Boolean isAdsSdksUseGdpr, Boolean isGameFeatureUnlockLevelsViaRewardedVideoOn, Integer gfUnlockLevelsViaRewardedVideoPerDayCount, Integer gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount, Integer purchaseCommonAccessPackCount)
	{
		return new GameData(knownLevelsCount, configServers, downloadServers, statServers, rewardServers, updateServers, updateSleepPeriod, minUpdateHour, maxUpdateHour, privacyUrl, showAdIndicator, isPurchasedFeaturesSuspendable, isLikeItRateItAvailable, isLikeItRateItAvailableInGamplay, callLikeItRateItAfterLevels, isTellAvailable, isTellAvailableInGamplay, callTellAfterLevels, usePictureLinkFromInfoJson, concernEmail, callEndLevelInterstitialAfterClickNextBttn, isWontPlayLevelsReplayable, isMoreAppsNavigatesToPublisherPage, publisherStoreId, maxHintsCount, hintsRecoveryCountByRewardedVideo, hintRecoveryPeriodSec, maxSkipsCount, skipsRecoveryCountByRewardedVideo, skipRecoveryPeriodSec, downloadAdditionalAttempts, loadAdditionalAttempts, keptAfterSkipLevelsCount, isSamePriorityToBeShownAsInitialExistingVsDownloading, qualityWeights, isGameFeatureExitPromoOn, isGameFeatureMainMenuPromoMessageOn, isGameFeatureMainMenuUpdateNoticeOn, isGameFeatureRecoveryHintsByRewardedVideoOn, isGameFeatureRecoverySkipsByRewardedVideoOn, isGameFeatureReviewOnHomeScreenOn, gameFeatureReviewOnHomeScreenPlayedLevelsThreshold, isGameFeaturePredownloadLevelsOn, isGameFeatureTellOnHomeScreenOn, gameFeatureTellOnHomeScreenPlayedLevelsThreshold, amPubIds, consentFeatureEnable, consentFormType, adsFreeInConsentFeatureEnable, isStatisticsSdksUseGdpr, isAdsSdksUseGdpr, isGameFeatureUnlockLevelsViaRewardedVideoOn, gfUnlockLevelsViaRewardedVideoPerDayCount, gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount, purchaseCommonAccessPackCount);
	}

	private GameData(int knownLevelsCount, List<ServerInfo> configServers, List<ServerInfo> downloadServers, List<ServerInfo> statServers, List<ServerInfo> rewardServers, List<ServerInfo> updateServers, long updateSleepPeriod, int minUpdateHour, int maxUpdateHour, String privacyUrl, boolean showAdIndicator, boolean isPurchasedFeaturesSuspendable, boolean isLikeItRateItAvailable, boolean isLikeItRateItAvailableInGamplay, List<Integer> callLikeItRateItAfterLevels, boolean isTellAvailable, boolean isTellAvailableInGamplay, List<Integer> callTellAfterLevels, boolean usePictureLinkFromInfoJson, String concernEmail, boolean callEndLevelInterstitialAfterClickNextBttn, boolean isWontPlayLevelsReplayable, boolean isMoreAppsNavigatesToPublisherPage, String publisherStoreId, int maxHintsCount, int hintsRecoveryCountByRewardedVideo, int hintRecoveryPeriodSec, int maxSkipsCount, int skipsRecoveryCountByRewardedVideo, int skipRecoveryPeriodSec, int downloadAdditionalAttempts, int loadAdditionalAttempts, int keptAfterSkipLevelsCount, boolean isSamePriorityToBeShownAsInitialExistingVsDownloading, List<Integer> qualityWeights, boolean isGameFeatureExitPromoOn, boolean isGameFeatureMainMenuPromoMessageOn, boolean isGameFeatureMainMenuUpdateNoticeOn, boolean isGameFeatureRecoveryHintsByRewardedVideoOn, boolean isGameFeatureRecoverySkipsByRewardedVideoOn, boolean isGameFeatureReviewOnHomeScreenOn, int gameFeatureReviewOnHomeScreenPlayedLevelsThreshold, boolean isGameFeaturePredownloadLevelsOn, boolean isGameFeatureTellOnHomeScreenOn, int gameFeatureTellOnHomeScreenPlayedLevelsThreshold, List<String> amPubIds, Boolean consentFeatureEnable, Integer consentFormType, Boolean adsFreeInConsentFeatureEnable, Boolean isStatisticsSdksUseGdpr, Boolean isAdsSdksUseGdpr, Boolean isGameFeatureUnlockLevelsViaRewardedVideoOn, Integer gfUnlockLevelsViaRewardedVideoPerDayCount, Integer gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount, Integer purchaseCommonAccessPackCount)
	{
		// Marks this instance as the built-in source that setLostValues later takes its missing
		// values from.
		isInitial = true;
		this.knownLevelsCount = knownLevelsCount;
		this.configServers = configServers;
		this.downloadServers = downloadServers;
		this.statServers = statServers;
		this.rewardServers = rewardServers;
		this.updateServers = updateServers;
		this.updateSleepPeriod = updateSleepPeriod;
		this.minUpdateHour = minUpdateHour;
		this.maxUpdateHour = maxUpdateHour;
		this.privacyUrl = privacyUrl;
		this.showAdIndicator = showAdIndicator;
		this.isPurchasedFeaturesSuspendable = isPurchasedFeaturesSuspendable;
		this.isLikeItRateItAvailable = isLikeItRateItAvailable;
		this.isLikeItRateItAvailableInGamplay = isLikeItRateItAvailableInGamplay;
		this.callLikeItRateItAfterLevels = callLikeItRateItAfterLevels;
		this.isTellAvailable = isTellAvailable;
		this.isTellAvailableInGamplay = isTellAvailableInGamplay;
		this.callTellAfterLevels = callTellAfterLevels;
		this.usePictureLinkFromInfoJson = usePictureLinkFromInfoJson;
		this.concernEmail = concernEmail;
		this.callEndLevelInterstitialAfterClickNextBttn = callEndLevelInterstitialAfterClickNextBttn;
		this.isWontPlayLevelsReplayable = isWontPlayLevelsReplayable;
		this.isMoreAppsNavigatesToPublisherPage = isMoreAppsNavigatesToPublisherPage;
		this.publisherStoreId = publisherStoreId;
		this.maxHintsCount = maxHintsCount;
		this.hintsRecoveryCountByRewardedVideo = hintsRecoveryCountByRewardedVideo;
		this.hintRecoveryPeriodSec = hintRecoveryPeriodSec;
		this.maxSkipsCount = maxSkipsCount;
		this.skipsRecoveryCountByRewardedVideo = skipsRecoveryCountByRewardedVideo;
		this.skipRecoveryPeriodSec = skipRecoveryPeriodSec;
		this.downloadAdditionalAttempts = downloadAdditionalAttempts;
		this.loadAdditionalAttempts = loadAdditionalAttempts;
		this.keptAfterSkipLevelsCount = keptAfterSkipLevelsCount;
		this.isSamePriorityToBeShownAsInitialExistingVsDownloading = isSamePriorityToBeShownAsInitialExistingVsDownloading;
		this.qualityWeights = qualityWeights;
		this.isGameFeatureExitPromoOn = isGameFeatureExitPromoOn;
		this.isGameFeatureMainMenuPromoMessageOn = isGameFeatureMainMenuPromoMessageOn;
		this.isGameFeatureMainMenuUpdateNoticeOn = isGameFeatureMainMenuUpdateNoticeOn;
		this.isGameFeatureRecoveryHintsByRewardedVideoOn = isGameFeatureRecoveryHintsByRewardedVideoOn;
		this.isGameFeatureRecoverySkipsByRewardedVideoOn = isGameFeatureRecoverySkipsByRewardedVideoOn;
		this.isGameFeatureReviewOnHomeScreenOn = isGameFeatureReviewOnHomeScreenOn;
		this.gameFeatureReviewOnHomeScreenPlayedLevelsThreshold = gameFeatureReviewOnHomeScreenPlayedLevelsThreshold;
		this.isGameFeaturePredownloadLevelsOn = isGameFeaturePredownloadLevelsOn;
		this.isGameFeatureTellOnHomeScreenOn = isGameFeatureTellOnHomeScreenOn;
		this.gameFeatureTellOnHomeScreenPlayedLevelsThreshold = gameFeatureTellOnHomeScreenPlayedLevelsThreshold;
		this.amPubIds = amPubIds;
		this.consentFeatureEnable = consentFeatureEnable;
		this.consentFormType = consentFormType;
		this.adsFreeInConsentFeatureEnable = adsFreeInConsentFeatureEnable;
		this.isStatisticsSdksUseGdpr = isStatisticsSdksUseGdpr;
		this.isAdsSdksUseGdpr = isAdsSdksUseGdpr;
		this.isGameFeatureUnlockLevelsViaRewardedVideoOn = isGameFeatureUnlockLevelsViaRewardedVideoOn;
		// These three Integer arguments are unboxed into int fields, so passing null for any of
		// them throws NullPointerException here.
		this.gfUnlockLevelsViaRewardedVideoPerDayCount = gfUnlockLevelsViaRewardedVideoPerDayCount;
		this.gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount = gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount;
		this.purchaseCommonAccessPackCount = purchaseCommonAccessPackCount;
	}

	public boolean isPurchasedFeaturesSuspendable()
	{
		return isPurchasedFeaturesSuspendable;
	}

	public boolean isSamePriorityToBeShownAsInitialExistingVsDownloading()
	{
		return isSamePriorityToBeShownAsInitialExistingVsDownloading;
	}

	public boolean isLikeItRateItAvailable()
	{
		// An absent value counts as available. The same null-means-true rule is used by
		// isTellAvailable and the three feature-flag getters below.
		return isLikeItRateItAvailable != null ? isLikeItRateItAvailable : true;
	}

	/**
	 * Returns the same field as getCallLikeItRateItAfterLevels. setLostValues uses this form when
	 * reading from the initial instance.
	 */
	public List<Integer> callLikeItRateItAfterLevels()
	{
		return callLikeItRateItAfterLevels;
	}

	public boolean isTellAvailable()
	{
		return isTellAvailable != null ? isTellAvailable : true;
	}

	public List<Integer> callTellAfterLevels()
	{
		return callTellAfterLevels;
	}

	public boolean isShowAdIndicator()
	{
		return this.showAdIndicator;
	}

	public boolean isMoreAppsNavigatesToPublisherPage()
	{
		return isMoreAppsNavigatesToPublisherPage;
	}

	public boolean isGameFeatureReviewOnHomeScreenOn()
	{
		return isGameFeatureReviewOnHomeScreenOn != null ? isGameFeatureReviewOnHomeScreenOn : true;
	}

	public boolean isGameFeaturePredownloadLevelsOn()
	{
		return isGameFeaturePredownloadLevelsOn != null ? isGameFeaturePredownloadLevelsOn : true;
	}

	public boolean isGameFeatureTellOnHomeScreenOn()
	{
		return isGameFeatureTellOnHomeScreenOn != null ? isGameFeatureTellOnHomeScreenOn : true;
	}

	/**
	 * Fills only values that look absent: null wrappers and lists, plus the two recovery periods
	 * when they are 0. Other primitive fields, such as maxHintsCount, stay as loaded even when 0.
	 */
	@Override
	public void setLostValues(GameData initialGameData)
	{
		// A null argument leaves this instance unchanged, including any initialGameData stored
		// before.
		if (initialGameData == null)
			return;
		
		// Stored before the checks so the consent getters can fall back to it later, since those
		// fields are not copied below.
		this.initialGameData = initialGameData;

		if (isLikeItRateItAvailable == null)
			isLikeItRateItAvailable = initialGameData.isLikeItRateItAvailable();

		if (callLikeItRateItAfterLevels == null)
			callLikeItRateItAfterLevels = initialGameData.callLikeItRateItAfterLevels();

		if (isTellAvailable == null)
			isTellAvailable = initialGameData.isTellAvailable();

		if (callTellAfterLevels == null)
			callTellAfterLevels = initialGameData.callTellAfterLevels();

		// An int cannot be null, so 0 stands for missing. Example: the loaded value is 0 and the
		// initial instance has 600, so the field becomes 600. As a result, a loaded configuration
		// cannot set the period to 0 on purpose.
		if (hintRecoveryPeriodSec == 0)
			hintRecoveryPeriodSec = initialGameData.getHintRecoveryPeriodSec();

		if (skipRecoveryPeriodSec == 0)
			skipRecoveryPeriodSec = initialGameData.getSkipRecoveryPeriodSec();
		
		// Copies the list reference, so both instances then share one list object.
		if (qualityWeights == null)
			qualityWeights = initialGameData.getQualityWeights();

		if (isGameFeatureReviewOnHomeScreenOn == null)
			isGameFeatureReviewOnHomeScreenOn = initialGameData.isGameFeatureReviewOnHomeScreenOn();

		if (isGameFeaturePredownloadLevelsOn == null)
			isGameFeaturePredownloadLevelsOn = initialGameData.isGameFeaturePredownloadLevelsOn();

		if (isGameFeatureTellOnHomeScreenOn == null)
			isGameFeatureTellOnHomeScreenOn = initialGameData.isGameFeatureTellOnHomeScreenOn();
	}

	@Override
	@NonNull
	public String toString()
	{
		// Prints only the servers, update timing and privacy fields, so other settings do not show
		// up in logs. The "{" is followed straight away by ", ", giving output like "GameData{,
		// expectedUpdateDate=…".
		return new StringBuilder().append("GameData")
								  .append("{")
								  .append(", expectedUpdateDate=")
								  .append(expectedUpdateDate)
								  .append(", configServers=")
								  .append(configServers)
								  .append(", downloadServers=")
								  .append(downloadServers)
								  .append(", statServers=")
								  .append(statServers)
								  .append(", rewardServers=")
								  .append(rewardServers)
								  .append(", isInitial=")
								  .append(isInitial)
								  .append(", updateSleepPeriod=")
								  .append(updateSleepPeriod)
								  .append(", updateServers=")
								  .append(updateServers)
								  .append(", minUpdateHour=")
								  .append(minUpdateHour)
								  .append(", maxUpdateHour=")
								  .append(maxUpdateHour)
								  .append(", privacyUrl=")
								  .append(privacyUrl)
								  .append('}')
								  .toString();
	}
}
