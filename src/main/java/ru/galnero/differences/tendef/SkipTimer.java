package ru.galnero.differences.tendef;

import ru.galnero.differences.Apps;

/**
 * The player's skips. Below the maximum they come back one per recovery period, counted from the
 * moment the count left the maximum; getCount adds those that have come back.
 */
public class SkipTimer implements SessionTimer {
    public final GameFragment fragment;

    public SkipTimer(GameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The moment the current recovery period started, 0 while none runs.
     */
    @Override
    public long getElapsedMillis() {
        return Apps.getInstance().getSkipRecoveryStartedMsec();
    }

    /**
     * The length of one recovery period.
     */
    @Override
    public long getStartTime() {
        return Apps.getInstance().getSkipRecoveryPeriodMsec();
    }

    /**
     * Skips are not counted in a replay, nor with unlimited skips bought.
     */
    @Override
    public boolean isPaused() {
        return fragment.isReplay()
                || (Apps.getInstance().hasUnlimitedSkips() && !Apps.getInstance().isUnlimitedSkipPurchaseSuspended2());
    }

    /**
     * True once at least one recovery period has passed.
     */
    @Override
    public boolean isFinished() {
        long started = getElapsedMillis();
        return started > 0 && System.currentTimeMillis() - started >= getStartTime();
    }

    @Override
    public int getCount() {
        if (isFinished()) {
            long recovered = (System.currentTimeMillis() - getElapsedMillis()) / getStartTime();
            Apps.getInstance().grantSkips((int) recovered, GameConstants.RecoveryReason.BY_TIMER_IN_THE_PAST);
        }
        return Apps.getInstance().getSkipsCount2();
    }

    @Override
    public void reset() {
        StorageManager2.gameParamsStorage.getSto().setSkipRecoveryStartedOnTimeMsec(0L);
        Apps.getInstance().saveGameProgress();
    }
}
