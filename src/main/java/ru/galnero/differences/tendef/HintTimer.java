package ru.galnero.differences.tendef;

import ru.galnero.differences.Apps;

/**
 * The player's hints. Below the maximum they come back one per recovery period, counted from the
 * moment the count left the maximum; getCount adds those that have come back.
 */
public class HintTimer implements SessionTimer {
    public final GameFragment fragment;

    public HintTimer(GameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The moment the current recovery period started, 0 while none runs.
     */
    @Override
    public long getElapsedMillis() {
        return Apps.getInstance().getHintRecoveryStartedMsec();
    }

    /**
     * The length of one recovery period.
     */
    @Override
    public long getStartTime() {
        return Apps.getInstance().getHintRecoveryPeriodMsec();
    }

    /**
     * Hints are not counted in a replay, nor with unlimited hints bought.
     */
    @Override
    public boolean isPaused() {
        return fragment.isReplay()
                || (Apps.getInstance().hasUnlimitedHints() && !Apps.getInstance().isUnlimitedHintPurchaseSuspended2());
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
            Apps.getInstance().addHintsCount((int) recovered, GameConstants.RecoveryReason.BY_TIMER_IN_THE_PAST);
        }
        return Apps.getInstance().getHintsCount2();
    }

    @Override
    public void reset() {
        StorageManager2.gameParamsStorage.getSto().setHintRecoveryStartedOnTimeMsec(0L);
        Apps.getInstance().saveGameProgress();
    }
}
