/*
 * Holds persistent player parameters: purchase and suspension flags, counters for shown dialogs,
 * current and timed level progress, and hint and skip balances with their recovery start times.
 * initDefault resets level progress, sets the all-features flag, clears the individual purchase
 * flags and dialog counters, and seeds hint and skip balances from the provider with recovery
 * times at 0. checkForUpgrade always returns false. The fields are public, and the getters and
 * setters read or write them with no checks.
 */
package ru.galnero.differences.tendef.sto;

import ru.galnero.differences.tendef.sto.storage.DefaultSTO;
import ru.galnero.differences.tendef.sto.storage.IStorageObject;

public class GameParamsSTO extends DefaultSTO<IStorageObject, GameParamsDefaultValuesProvider> {
  public boolean isAllFeaturesPurchased;

  //unlimited hints
  public boolean isUnlimitedHintPurchased;
  public boolean isUnlimitedHintPurchaseSuspended;

  //unlimited skips
  public boolean isUnlimitedSkipPurchased;
  public boolean isUnlimitedSkipPurchaseSuspended;

  public boolean isInterstitialOffPurchased;
  public boolean isInterstitialOffPurchaseSuspended;

  public boolean isNboUserPurchased;
  /**
   * Number of NBO purchases made so far.
   */
  public int nboPurchaseNumber;

  /**
   * Amount of times the Like/Rate It dialog was already shown to the user.
   */
  public int likeItRateItShownCount;

  /**
   * Amount of times the Tell-A-Friend dialog was already shown to the user.
   */
  public int tellShownCount;

  public int currentLevelId;
  public int differencesFoundCount;
  /**
   * Only one timed level is recorded at a time: timedLevelId names the level that
   * passedPeriodOfTimedLevel belongs to.
   */
  public int timedLevelId;
  public float passedPeriodOfTimedLevel;

  /**
   * Seeded from the provider's initial hints count in initDefault.
   */
  public int hintsCount;
  /**
   * Time the hint recovery started, in milliseconds.
   */
  public long hintRecoveryStartedOnTimeMsec;

  public int skipsCount;
  /**
   * Time the skip recovery started, in milliseconds.
   */
  public long skipRecoveryStartedOnTimeMsec;

  /**
   * Leaves every field at Java defaults (false, 0, 0.0f); initDefault is not called here.
   */
  public GameParamsSTO() {
  }

  /**
   * Clears only the level progress and the timed-level record; purchase flags, dialog counters and
   * balances are left as they are.
   */
  public void reset() {
    currentLevelId = 0;
    differencesFoundCount = 0;
    timedLevelId = 0;
    passedPeriodOfTimedLevel = 0.0f;
  }

  /**
   * Overwrites both values together, so recording time for another level replaces the previous
   * level's entry.
   */
  public void setPassedTime(final int levelId, final float passedTime) {
    timedLevelId = levelId;
    passedPeriodOfTimedLevel = passedTime;
  }

  /**
   * Hands the provider to DefaultSTO; this class reads the provider only inside initDefault.
   */
  public GameParamsSTO(String storageId, final GameParamsDefaultValuesProvider defaultValuesProvider) {
    super(storageId, defaultValuesProvider);
  }

  @Override
  public void initDefault(final GameParamsDefaultValuesProvider defaultValuesProvider) {
    reset();
    // The all-features flag starts true while each individual unlimited and interstitial flag
    // starts false.
    setAllFeaturesPurchased(true);

    //Unlimited hint
    setUnlimitedHintPurchased(false);
    setUnlimitedHintPurchaseSuspended(false);

    //Unlimited skip
    setUnlimitedSkipPurchased(false);
    setUnlimitedSkipPurchaseSuspended(false);

    //Interstitials
    setInterstitialOffPurchased(false);
    setInterstitialOffPurchaseSuspended(false);
    //NBO
    setNboUserPurchased(false);

    //Like it/Rate it
    setLikeItRateItShownCount(0);

    // nboPurchaseNumber is not touched here, so it keeps its earlier value across initDefault.
    setTellShownCount(0);

    //Rewards
    setHintsCount(defaultValuesProvider.getInitialHintsCount());
    // Both recovery start times are zeroed together with the fresh balances.
    setHintRecoveryStartedOnTimeMsec(0);
    setSkipsCount(defaultValuesProvider.getInitialSkipsCount());
    setSkipRecoveryStartedOnTimeMsec(0);
  }

  @Override
  public boolean checkForUpgrade() {
    return false;
  }

  public int getCurrentLevelId() {
    return currentLevelId;
  }

  public long getHintRecoveryStartedOnTimeMsec() {
    return hintRecoveryStartedOnTimeMsec;
  }

  public int getHintsCount() {
    return hintsCount;
  }

  public int getLikeItRateItShownCount() {
    return likeItRateItShownCount;
  }

  public int getNboPurchaseNumber() {
    return nboPurchaseNumber;
  }

  public float getPassedPeriodOfTimedLevel() {
    return passedPeriodOfTimedLevel;
  }

  public long getSkipRecoveryStartedOnTimeMsec() {
    return skipRecoveryStartedOnTimeMsec;
  }

  public int getSkipsCount() {
    return skipsCount;
  }

  public int getTellShownCount() {
    return tellShownCount;
  }

  public int getTimedLevelId() {
    return timedLevelId;
  }

  /**
   * Grows by one per call with no upper limit.
   */
  public void incNboPurchaseNumber() {
    nboPurchaseNumber++;
  }

  public boolean isAllFeaturesPurchased() {
    return isAllFeaturesPurchased;
  }

  public boolean isInterstitialOffPurchaseSuspended() {
    return isInterstitialOffPurchaseSuspended;
  }

  public boolean isInterstitialOffPurchased() {
    return isInterstitialOffPurchased;
  }

  public boolean isNboUserPurchased() {
    return isNboUserPurchased;
  }

  public boolean isUnlimitedHintPurchaseSuspended() {
    return isUnlimitedHintPurchaseSuspended;
  }

  public boolean isUnlimitedHintPurchased() {
    return isUnlimitedHintPurchased;
  }

  public boolean isUnlimitedSkipPurchaseSuspended() {
    return isUnlimitedSkipPurchaseSuspended;
  }

  public boolean isUnlimitedSkipPurchased() {
    return isUnlimitedSkipPurchased;
  }

  public void setAllFeaturesPurchased(boolean allFeaturesPurchased) {
    isAllFeaturesPurchased = allFeaturesPurchased;
  }

  public void setCurrentLevelId(int currentLevelId) {
    this.currentLevelId = currentLevelId;
  }

  public void setHintRecoveryStartedOnTimeMsec(long hintRecoveryStartedOnTimeMsec) {
    this.hintRecoveryStartedOnTimeMsec = hintRecoveryStartedOnTimeMsec;
  }

  public void setHintsCount(int hintsCount) {
    this.hintsCount = hintsCount;
  }

  public void setInterstitialOffPurchaseSuspended(boolean interstitialOffPurchaseSuspended) {
    isInterstitialOffPurchaseSuspended = interstitialOffPurchaseSuspended;
  }

  public void setInterstitialOffPurchased(boolean interstitialOffPurchased) {
    isInterstitialOffPurchased = interstitialOffPurchased;
  }

  public void setLikeItRateItShownCount(int likeItRateItShownCount) {
    this.likeItRateItShownCount = likeItRateItShownCount;
  }

  public void setNboUserPurchased(boolean NboUserPurchased) {
    isNboUserPurchased = NboUserPurchased;
  }

  public void setSkipRecoveryStartedOnTimeMsec(long skipRecoveryStartedOnTimeMsec) {
    this.skipRecoveryStartedOnTimeMsec = skipRecoveryStartedOnTimeMsec;
  }

  public void setSkipsCount(int skipsCount) {
    this.skipsCount = skipsCount;
  }

  public void setTellShownCount(int tellShownCount) {
    this.tellShownCount = tellShownCount;
  }

  public void setUnlimitedHintPurchaseSuspended(boolean unlimitedHintPurchaseSuspended) {
    isUnlimitedHintPurchaseSuspended = unlimitedHintPurchaseSuspended;
  }

  public void setUnlimitedHintPurchased(boolean unlimitedHintPurchased) {
    isUnlimitedHintPurchased = unlimitedHintPurchased;
  }

  public void setUnlimitedSkipPurchaseSuspended(boolean unlimitedSkipPurchaseSuspended) {
    isUnlimitedSkipPurchaseSuspended = unlimitedSkipPurchaseSuspended;
  }

  public void setUnlimitedSkipPurchased(boolean unlimitedSkipPurchased) {
    isUnlimitedSkipPurchased = unlimitedSkipPurchased;
  }
}
