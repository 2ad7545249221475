package ru.galnero.differences.tendef;

import ru.galnero.differences.Apps;

/**
 * The player's hints: the moment their recovery period started and its length come from Apps.
 */
public class HintTimer extends RecoveryTimer {
    public HintTimer(GameFragment fragment) {
        super(fragment);
    }

    /**
     * The moment the current recovery period started, 0 while none runs.
     */
    @Override
    public long getRecoveryStartMillis() {
        return Apps.getInstance().getHintRecoveryStartedMsec();
    }

    /**
     * The length of one recovery period.
     */
    @Override
    public long getRecoveryPeriodMillis() {
        return Apps.getInstance().getHintRecoveryPeriodMsec();
    }

    @Override
    protected boolean isUnlimited() {
        // Unlimited hints count only while their purchase isn't suspended.
        return Apps.getInstance().hasUnlimitedHints() && !Apps.getInstance().isUnlimitedHintPurchaseSuspended2();
    }

    @Override
    protected void grant(int recovered) {
        // Recovered hints are credited with the by-timer reason.
        Apps.getInstance().addHintsCount(recovered, GameConstants.RecoveryReason.BY_TIMER_IN_THE_PAST);
    }

    @Override
    protected int currentCount() {
        return Apps.getInstance().getHintsCount2();
    }

    @Override
    public void reset() {
        // 0 means no recovery period runs; the game progress is saved right after.
        StorageObjects.gameParamsStorage.getSto().setHintRecoveryStartedOnTimeMsec(0L);
        Apps.getInstance().saveGameProgress();
    }
}
