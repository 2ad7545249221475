/*
 * Tracks per-session gameplay counters and adds them to running totals kept in shared-preferences
 * storage. setSessionActive(true) starts a session: it stamps the start time and zeroes the
 * counters. saveStats adds the elapsed time and any positive counters to the stored totals. Once
 * 500 differences are stored, it may send a one-time seconds-per-difference event, and past its
 * disabled and running checks it ends the session. onSkip counts a skip, may log an event with a
 * time bucket, then saves. Every storage access casts to SharedPrefsStorage, and clearStorage,
 * onSkip and saveStats report failures to Crashlytics instead of throwing.
 */
package ru.galnero.differences.tendef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.galnero.differences.tendef.sto.storage.SharedPrefsStorage;
import ru.galnero.differences.tendef.sto.storage.PrefsStorage;

public class GameStats {

    // Aggregated over all sessions.
    public String spendTimeKey = "stat_all_spend_time";
    public String hintsUsedKey = "stat_all_hints_used";
    public String skipsUsedKey = "stat_all_skips_used";
    public String diffsFoundKey = "stat_all_diffs_found";
    public String missDoneKey = "stat_all_miss_done";

    /**
     * Key of a boolean flag recording that the seconds-per-difference event was sent; clearStorage
     * leaves it in place.
     */
    public String secsPerDiffKey = "stat_secs_per_diff_sent";

    /**
     * Set by setSessionActive to the current time when active and to -1 when not; saveStats and
     * getElapsedBucket measure from it.
     */
    public long startTimeMillis;

    // Separate for each session.
    public int hintsUsed;
    public int skipsUsed;
    public int diffsFound;
    public int missDone;

    /**
     * True from setSessionActive(true) until saveStats ends the session; saveStats does nothing
     * while it is false.
     */
    public boolean running;
    /**
     * When true, onSkip and saveStats return early, so nothing is counted or stored.
     */
    public boolean disabled;
    public PrefsStorage storage;
    public StatisticsLogger analytics;
    public boolean paused;

    /**
     * Gates only the skip event in onSkip; the seconds-per-difference event is sent regardless of
     * it.
     */
    public boolean loggingEnabled;

    // The level the session runs on, set when it is loaded (LevelLoadTask).
    public boolean firstPlay;
    public boolean replay;
    public boolean levelLoaded;

    public GameStats(PrefsStorage storage, StatisticsLogger analytics) {
        this.storage = storage;
        this.analytics = analytics;
    }

    /**
     * Ends the session, deletes the five aggregate totals, then applies the edit.
     */
    public void clearStorage() {
        try {
            setSessionActive(false);

            ((SharedPrefsStorage) storage).remove(spendTimeKey);
            ((SharedPrefsStorage) storage).remove(hintsUsedKey);
            ((SharedPrefsStorage) storage).remove(skipsUsedKey);
            ((SharedPrefsStorage) storage).remove(diffsFoundKey);
            ((SharedPrefsStorage) storage).remove(missDoneKey);
            ((SharedPrefsStorage) storage).applyChanges();
        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
    }

    /**
     * with_found is sent as a string, together with the elapsed bucket and the hints used so far.
     * The skip is counted before saveStats writes the totals and ends the session.
     */
    public void onSkip(int with_found) {
        paused = false;
        if(disabled) {
            return;
        }
        skipsUsed++;
        try {
            if(loggingEnabled) {
                analytics.logStatisticEvent(
                        "stat_gp_skip_common",
                        new String[] {"with_found", "with_time", "with_hints"},
                        new String[] {
                                "" + with_found,
                                getElapsedBucket(),
                                "" + hintsUsed}
                );
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        saveStats();
    }

    /**
     * Both branches zero the four counters, so starting a session discards any unsaved counts from
     * the previous one.
     */
    public void setSessionActive(boolean active) {
        if (active) {
            running = true;
            startTimeMillis = System.currentTimeMillis();
        } else {
            running = false;
            startTimeMillis = -1;
        }
        hintsUsed = 0;
        skipsUsed = 0;
        diffsFound = 0;
        missDone = 0;
    }

    public void saveStats() {

        if (disabled) {
            return;
        }

        if (!running) {
            return;
        }

        // Elapsed time is added only when it is over 2 ms and under four hours, which is 4 * 3600
        // * 1000 = 14,400,000 ms; a longer span adds nothing to the total.
        long diffTime = System.currentTimeMillis() - startTimeMillis;
        // 4 часа
        if (diffTime > 2 && diffTime < 4 * 3600 * 1000) {
            try {
                SharedPrefsStorage prefsStorage = (SharedPrefsStorage) storage;
                // The new total goes through the editor and is committed when applyChanges runs
                // below.
                long totalTime = prefsStorage.prefs.getLong(spendTimeKey, 0L) + diffTime;
                prefsStorage.ensureEditor();
                prefsStorage.editor.putLong(spendTimeKey, totalTime);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Each counter is added to its stored total only when positive, each in its own try, so
        // one failure does not skip the others.
        if (hintsUsed > 0) {
            try {
                ((SharedPrefsStorage) storage).incrementInt(hintsUsedKey, hintsUsed, 0);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (skipsUsed > 0) {
            try {
                ((SharedPrefsStorage) storage).incrementInt(skipsUsedKey, skipsUsed, 0);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (diffsFound > 0) {
            try {
                ((SharedPrefsStorage) storage).incrementInt(diffsFoundKey, diffsFound, 0);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (missDone > 0) {
            try {
                ((SharedPrefsStorage) storage).incrementInt(missDoneKey, missDone, 0);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        try {
            ((SharedPrefsStorage) storage).applyChanges();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        try {
            // The seconds-per-diff statistic is sent once, after 500 found differences.
            boolean alreadySent = true;
            // alreadySent starts true, so below 500 stored differences the event is skipped and
            // the session simply ends; at 500 or more, the stored flag decides.
            if(getStoredDiffsFound() >= 500) {
                alreadySent = ((SharedPrefsStorage) storage).getBoolean(secsPerDiffKey, false);
            }
            if(alreadySent) {
                setSessionActive(false);
            } else {
                long statSpendTime = ((SharedPrefsStorage) storage).getLong(spendTimeKey, 0L);
                long statDiffsFound = getStoredDiffsFound();
                // Seconds are whole because of the integer division by 1000, and the divisor is at
                // least 1. For example, 3,725,000 ms over 500 differences gives 3725 / 500 = 7.45,
                // which is tagged 5sec<x<10sec.
                double secsPerDiff = (float) (statSpendTime / 1000L) / Math.max(1L, statDiffsFound);

                String tag;
                if(secsPerDiff < 1) {
                    tag = "<1sec";
                } else if(secsPerDiff < 5) {
                    tag = "1sec<x<5sec";
                } else if(secsPerDiff < 10) {
                    tag = "5sec<x<10sec";
                } else if(secsPerDiff < 20) {
                    tag = "10sec<x<20sec";
                } else if(secsPerDiff < 30) {
                    tag = "20sec<x<30sec";
                } else if(secsPerDiff < 45) {
                    tag = "30sec<x<45sec";
                } else if(secsPerDiff < 60) {
                    tag = "45sec<x<1min";
                } else if(secsPerDiff < 90) {
                    tag = "1min<x<1.5min";
                } else if(secsPerDiff < 120) {
                    tag = "1.5min<x<2min";
                } else if(secsPerDiff < 180) {
                    tag = "2min<x<3min";
                } else if(secsPerDiff < 300) {
                    tag = "3min<x<5min";
                } else if(secsPerDiff < 600) {
                    tag = "5min<x<10min";
                } else if(secsPerDiff < 1200) {
                    tag = "10min<x<20min";
                } else if(secsPerDiff <= 1800) {
                    tag = "20min<x<30min";
                } else {
                    tag = ">30min";
                }

                // The flag is set and applied right after logging, so later saves see alreadySent
                // as true.
                analytics.logStatisticEvent(
                        "stat_gp_secs_per_diff",
                        new String[] {"period"},
                        new String[] {tag}
                );
                ((SharedPrefsStorage) storage).putBoolean(secsPerDiffKey, true);
                ((SharedPrefsStorage) storage).applyChanges();

                setSessionActive(false);
            }
        } catch (Exception e) {
            // A failure here still ends the session, just like the normal paths.
            setSessionActive(false);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads the stored aggregate total, not the session counter diffsFound.
     */
    public int getStoredDiffsFound() {
        return ((SharedPrefsStorage) storage).getInt(diffsFoundKey, 0);
    }

    /**
     * Maps whole seconds since startTimeMillis to a band with an exclusive upper bound; for
     * example, 95 s gives 1.5min<X<2min.
     */
    public final String getElapsedBucket() {
        long elapsedSecs = (System.currentTimeMillis() - startTimeMillis) / 1000;
        String bucket;
        if(elapsedSecs < 10) {
            bucket = "<10sec";
        } else if(elapsedSecs < 30) {
            bucket = "10sec<X<30sec";
        } else if(elapsedSecs < 60) {
            bucket = "30sec<X<1min";
        } else if(elapsedSecs < 90) {
            bucket = "1min<X<1.5min";
        } else if(elapsedSecs < 120) {
            bucket = "1.5min<X<2min";
        } else if(elapsedSecs < 180) {
            bucket = "2min<X<3min";
        } else if(elapsedSecs < 240) {
            bucket = "3min<X<4min";
        } else if(elapsedSecs < 300) {
            bucket = "4min<X<5min";
        } else if(elapsedSecs < 420) {
            bucket = "5min<X<7min";
        } else if(elapsedSecs < 600) {
            bucket = "7min<X<10min";
        } else if(elapsedSecs < 900) {
            bucket = "10min<X<15min";
        } else if(elapsedSecs < 1200) {
            bucket = "15min<X<20min";
        } else if(elapsedSecs < 1800) {
            bucket = "20min<X<30min";
        } else {
            bucket = ">30min";
        }
        return bucket;
    }
}
