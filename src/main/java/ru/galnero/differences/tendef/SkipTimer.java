package ru.galnero.differences.tendef;

import ru.galnero.differences.Apps;

/**
 * The player's skips: the moment their recovery period started and its length come from Apps.
 */
public class SkipTimer extends RecoveryTimer {
    public SkipTimer(GameFragment fragment) {
        super(fragment);
    }

    /**
     * The moment the current recovery period started, 0 while none runs.
     */
    @Override
    public long getRecoveryStartMillis() {
        return Apps.getInstance().getSkipRecoveryStartedMsec();
    }

    /**
     * The length of one recovery period.
     */
    @Override
    public long getRecoveryPeriodMillis() {
        return Apps.getInstance().getSkipRecoveryPeriodMsec();
    }

    @Override
    protected boolean isUnlimited() {
        // Unlimited skips count only while their purchase is not suspended; otherwise skips
        // recover as usual.
        return Apps.getInstance().hasUnlimitedSkips() && !Apps.getInstance().isUnlimitedSkipPurchaseSuspended2();
    }

    @Override
    protected void grant(int recovered) {
        Apps.getInstance().grantSkips(recovered, GameConstants.RecoveryReason.BY_TIMER_IN_THE_PAST);
    }

    @Override
    protected int currentCount() {
        return Apps.getInstance().getSkipsCount2();
    }

    @Override
    public void reset() {
        // Zero marks that no recovery period runs, so isFinished stays false until a new start is
        // stored.
        StorageObjects.gameParamsStorage.getSto().setSkipRecoveryStartedOnTimeMsec(0L);
        // The progress is saved so the cleared start is kept.
        Apps.getInstance().saveGameProgress();
    }
}
