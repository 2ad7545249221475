/*
 * Keeps a hint recharge timer and a hint counter in the activity's private preferences. loadState
 * restores both, adding the seconds passed since the last save so the timer moves on while the app
 * is away. advanceTimer then ticks once a second through a Handler while hints are unavailable,
 * telling hintListener on each tick. saveState writes the timer, the counter and the current time
 * in seconds.
 */
package ru.galnero.differences.fivedef;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import ru.galnero.differences.MainActivity;

public class DataHelper {
    public long hintInterval;
    public float timerScale;
    public HintTickListener hintListener;
    public int hintTimer = 0;
    public boolean hintsAvailable = true;
    public int hintCounter = 0;
    public boolean timerRunning = false;
    public boolean adShowing;
    public Activity activity;
    public SharedPreferences prefs;

    public DataHelper(Activity activity) {
        this.activity = activity;
        loadState(activity, false);
    }

    public void loadState(Activity activity, boolean resumeTimers) {
        this.prefs = activity.getPreferences(Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        this.hintInterval = 12;
        this.timerScale = 1.2f;
        long hintsQuit= currentTime / 1000L;
        // Saved ticks plus seconds since hints_quit_time; e.g. 5 saved and a save 30 s ago give
        // 35. With no saved time the default is now, so nothing is added.
        hintTimer = (int) (this.prefs.getInt("currnent_hints_timer", 0)+(hintsQuit-
                this.prefs.getLong("hints_quit_time", hintsQuit)));
        // The counter defaults to 5, and hints count as available whenever it is above zero.
        hintsAvailable = (hintCounter = this.prefs.getInt("currnent_hints_counter", 5)) > 0;
        if (hintListener != null && hintListener.fragment.isAlive()) {
            hintListener.fragment.updateHintsLabel();
        }
        if(resumeTimers) {
            requestTick(false);
        }
    }

    /**
     * Returns 0 when the settings report completions; otherwise the ticks divided by 1.2 and
     * truncated, e.g. 12 ticks give 10.
     */
    public int getHintTimeLeft() {
        if(activity!=null && ((MainActivity)activity).getSettings().hasCompletions())
            return 0;
        return (int) (hintTimer / timerScale);
    }

    public void requestTick(boolean silent) {
        if(silent || !timerRunning) {
            advanceTimer(silent);
        }
    }

    public final void advanceTimer(boolean silent) {
        // When hints are available, there is no activity, or the call is silent, the timer stops
        // and resets to 0, the counter is refilled to 5, and the state is saved before the
        // listener is told.
        if(hintsAvailable || activity==null || silent) {
            timerRunning = false;
            hintTimer = 0;
            hintsAvailable = true;
            hintCounter = 5;
            saveState();
            if(hintListener!=null)
                hintListener.onHintTick(getHintTimeLeft(),hintsAvailable);
            return;
        }
        timerRunning = true;
        hintTimer++;
        // Recharge ends once the time left reaches 10, which is at 12 ticks.
        if (getHintTimeLeft() >= 10) {
            hintsAvailable = true;
            timerRunning = false;
        }
        if(hintsAvailable && hintCounter == 0){
            hintCounter = 5;
            saveState();
        }
        // (int) of 1.2f is 1, so every tick reaches the listener.
        if(hintTimer % ((int)timerScale)==0) {
            if(hintListener != null) {
                hintListener.onHintTick(getHintTimeLeft(), hintsAvailable);
            }
        }
        if (timerRunning) {
            // The next tick runs a second later on a Handler bound to the calling thread's looper;
            // the chain ends once timerRunning is false.
            new Handler().postDelayed(new HintTimerRunnable(this, this), 1000);
        }
    }

    public void saveState() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("currnent_hints_timer", hintTimer);
        edit.putInt("currnent_hints_counter", hintCounter);
        edit.putLong("hints_quit_time", System.currentTimeMillis() / 1000L);
        edit.apply();
    }

    /**
     * Each run makes one advanceTimer(false) call on the helper passed as the second constructor
     * argument.
     */
    public class HintTimerRunnable implements Runnable {
        public DataHelper helper;

        public HintTimerRunnable(DataHelper dataHelper, DataHelper dataHelper2) {
            helper = dataHelper2;
        }

        @Override
        public void run() {
            helper.advanceTimer(false);
        }
    }

}
