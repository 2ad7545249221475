/*
 * Runs MainActivity under Robolectric and checks the home screen end to end. This covers the menu,
 * the start button, switching between the 10-mode and the 5-mode, Back handling, the privacy,
 * rate, news and unable-to-start dialogs, and the sound settings. Each test first clears the app's
 * static singletons, then calls launch(). launch() tears down any previous activity and builds a
 * new one, so a second launch sees only what the first left in preferences and the database. After
 * each action, idle() runs the main looper's pending work before anything is checked, and
 * fragments are found by the tags the activity gives them.
 */
package ru.galnero.differences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.vorlonsoft.android.rate.AppRate;
import dalvik.system.CloseGuard;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import ru.galnero.differences.provider.Info;
import ru.galnero.differences.tendef.AdEventManager;
import ru.galnero.differences.tendef.GameFragment;
import ru.galnero.differences.tendef.StorageProvider;

/** The home screen's jobs, each run from the start through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept across launches so that launch() and close() can take the previous activity down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void fresh() {
        // Static state outlives a test in the same JVM, so it is cleared to make each test start
        // as a fresh process would. AppRate's singleton field is cleared by reflection.
        Apps.Instance = null;
        Apps.levelsMetaCached = null;
        Apps.levelsMetaLoaded = null;
        StorageProvider.instance = null;
        AdEventManager.instance = null;
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        // Stops CloseGuard from reporting objects left unclosed during the test.
        CloseGuard.setEnabled(false);
    }

    @After
    public void close() {
        // Stops the 10-mode's game thread with its fragment.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Pausing, stopping and destroying the previous activity first means a relaunch starts only
     * from what was persisted.
     */
    private MainActivity launch() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() takes the new activity through creation to resumed and visible, and idle() then
        // runs what it posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without this, a launch shows the privacy dialog first, as privacyPolicyShowsUntilAccepted
     * checks.
     */
    private void acceptPrivacy() {
        MainApplication.getInstance().getDataUtil().setPrivacyAccepted(true);
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private View showSettings() {
        menu(R.id.action_settings);
        // The settings dialog is a DialogFragment tagged "fragmetsetting", and its view holds the
        // sound, vibration and music switches.
        return ((DialogFragment) fragment("fragmetsetting")).requireView();
    }

    /**
     * Casts to the appcompat AlertDialog. The rate prompt is a platform AlertDialog, so that test
     * casts it separately.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void homeScreenShowsToolbarMenuStartAndBanner() {
        acceptPrivacy();
        launch();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[] {R.id.action_rate_me, R.id.changed, R.id.action_share, R.id.action_visit_website, R.id.action_settings}) {
            assertNotNull(menu.findItem(id));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Before a game starts, the fragment container is hidden while the start button and the
        // banner show.
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        // With privacy accepted and no news or rate conditions set, the first launch shows no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startOpensLastPlayedModeAndChangeTypeSwitches() {
        acceptPrivacy();
        launch();
        // On a fresh install, the start button opens the 10-mode as a GameFragment tagged "game"
        // and swaps the button for the container.
        activity.findViewById(R.id.button2).performClick();
        idle();
        assertTrue(fragment("game") instanceof GameFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button2).getVisibility());

        // changeType replaces one mode's fragment with the other's, so "game" goes and "game5"
        // comes.
        activity.changeType(5);
        idle();
        assertNull(fragment("game"));
        assertNotNull(fragment("game5"));
        // Back removes the 5-mode fragment.
        back();
        assertNull(fragment("game5"));

        // The next start opens the mode played last.
        launch();
        activity.findViewById(R.id.button2).performClick();
        idle();
        assertNotNull(fragment("game5"));
        activity.changeType(10);
        idle();
        assertNull(fragment("game5"));
        assertTrue(fragment("game") instanceof GameFragment);

        // With no 5-mode level left to play, the switch falls back to a new 10-mode screen.
        ContentValues completed = new ContentValues();
        // The update passes no selection, so no stage is left uncompleted for the switch to pick.
        completed.put("completed", 1);
        activity.getContentResolver().update(Info.STAGES_URI, completed, null, null);
        // Kept to prove that the fallback builds a new fragment rather than keeping this one.
        Fragment played = fragment("game");
        activity.changeType(5);
        idle();
        assertTrue(fragment("game") instanceof GameFragment);
        assertNotSame(played, fragment("game"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
    }

    @Test
    @Config(instrumentedPackages = "ru.galnero.differences")
    public void backLeavesGameThenTwiceWithinTwoSecondsLeavesApp() {
        acceptPrivacy();
        launch();
        activity.findViewById(R.id.button2).performClick();
        idle();
        // With a game open, the first Back only closes the game and shows the start button again.
        back();
        assertNull(fragment("game"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button2).getVisibility());
        assertFalse(activity.isFinishing());

        // The first Back arms the exit, a second one after two seconds only re-arms it, and
        // one within two seconds leaves the app. Instrumented, the app reads the clock of
        // SystemClock.
        back();
        assertFalse(activity.isFinishing());
        // 2100 ms is past the 2000 ms window and 1900 ms is inside it, which separates re-arming
        // from leaving.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        back();
        assertFalse(activity.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1900));
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRateWhatsNewAndShare() {
        acceptPrivacy();
        launch();
        // Rating from the menu opens the store page for the app's package and sets ratedApp in the
        // default preferences. That flag later keeps the rate prompt away.
        menu(R.id.action_rate_me);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=ru.galnero.differences", store.getDataString());
        assertTrue(prefs().getBoolean("ratedApp", false));

        menu(R.id.changed);
        Dialog news = ShadowDialog.getLatestDialog();
        // The what's-new dialog shows the chagdata string. Its share button starts a view intent,
        // and its close button dismisses the dialog.
        assertEquals(activity.getString(R.string.chagdata), ((TextView) news.findViewById(R.id.textViewopisa_new)).getText().toString());
        news.findViewById(R.id.buttonshare).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        news.findViewById(R.id.buttonclose).performClick();
        idle();
        assertFalse(news.isShowing());

        menu(R.id.action_share);
        // Sharing wraps an ACTION_SEND in a chooser, and its text is info_share_app formatted with
        // the app name and the store link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(String.format(activity.getString(R.string.info_share_app), activity.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=ru.galnero.differences"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyPolicyShowsUntilAccepted() {
        launch();
        // Without acceptance, the privacy dialog comes up as a fragment tagged "fragmetprivacy".
        // Accepting removes it, and the next launch doesn't show it, but the visit-website item
        // opens it again.
        DialogFragment privacy = (DialogFragment) fragment("fragmetprivacy");
        assertNotNull(privacy);
        ((AlertDialog) privacy.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(fragment("fragmetprivacy"));
        launch();
        assertNull(fragment("fragmetprivacy"));
        menu(R.id.action_visit_website);
        assertNotNull(fragment("fragmetprivacy"));
    }

    @Test
    public void settingsSwitchSoundAndVibration() {
        acceptPrivacy();
        launch();
        // The shadow's list of played sounds is read once and checked after each step, so its size
        // counts the sounds played since this launch.
        List<?> played = ReflectionHelpers.getField(shadowOf(activity.getSoundManager().soundLoader.soundPool), "playedSounds");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Off until set: a miss plays nothing and does not vibrate.
        activity.onBoardSideChanged(false);
        assertEquals(0, played.size());
        assertFalse(shadowOf(vibrator).isVibrating());

        View settings = showSettings();
        // One click on each switch turns sound and vibration on. A miss then plays one sound and
        // vibrates for 120 ms.
        settings.findViewById(R.id.setting_sound).performClick();
        settings.findViewById(R.id.setting_vibrate).performClick();
        activity.onBoardSideChanged(false);
        assertEquals(1, played.size());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(120, shadowOf(vibrator).getMilliseconds());

        // A second click turns sound off again, so the user action adds no sound and the count
        // stays 1.
        settings.findViewById(R.id.setting_sound).performClick();
        activity.onUserAction();
        assertEquals(1, played.size());

        // Music plays while it is on, from the next launch too.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        launch();
        assertFalse(activity.getSoundManager().music.isPlaying());
        showSettings().findViewById(R.id.setting_music).performClick();
        assertTrue(activity.getSoundManager().music.isPlaying());
        // The music setting persists, so the relaunch plays at once, and clicking the switch again
        // stops the music.
        launch();
        assertTrue(activity.getSoundManager().music.isPlaying());
        showSettings().findViewById(R.id.setting_music).performClick();
        assertFalse(activity.getSoundManager().music.isPlaying());
    }

    @Test
    public void ratePromptAfterLaunchConditionsUntilRated() {
        acceptPrivacy();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        // The menu's rate stops the prompt, although the launch conditions are met.
        menu(R.id.action_rate_me);
        SharedPreferences rate = activity.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE);
        // Moving the install date two days back meets the launch conditions, but the ratedApp flag
        // set by the menu still keeps the prompt away.
        rate.edit().putLong("androidrate_install_date", System.currentTimeMillis() - 2 * 86400000L).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // Removing the flag lets the next launch show the prompt. Its positive button opens the
        // store and sets the flag again.
        prefs().edit().remove("ratedApp").commit();
        launch();
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=ru.galnero.differences", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("ratedApp", false));
    }

    @Test
    public void newsDialogWhenNewsPrefsAreSet() {
        acceptPrivacy();
        // Three default preferences drive the news dialog: the flag, the text shown as its
        // message, and the link its positive button opens.
        PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance()).edit().putBoolean("newWar", true)
                .putString("newWarOpis", "New pictures").putString("newWarUrl", "https://example.org/news").commit();
        launch();
        AlertDialog news = latestDialog();
        assertTrue(news.isShowing());
        assertEquals("New pictures", ((TextView) news.findViewById(android.R.id.message)).getText().toString());
        news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(news.isShowing());
        // Accepting sets the flag to false and removes the text.
        assertFalse(prefs().getBoolean("newWar", true));
        assertFalse(prefs().contains("newWarOpis"));
    }

    @Test
    public void unableToStartDialogTryAgainAndReplay() {
        acceptPrivacy();
        launch();
        activity.findViewById(R.id.button2).performClick();
        idle();
        // No level can be had here, so the 10-mode says why and offers to try again.
        DialogFragment unable = (DialogFragment) fragment("UnTSDF");
        ((AlertDialog) unable.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button, try again, brings up a new unable-to-start dialog under the same
        // tag, since still no level can be had.
        DialogFragment again = (DialogFragment) fragment("UnTSDF");
        assertNotNull(again);
        assertNotSame(unable, again);

        GameFragment game = (GameFragment) fragment("game");
        assertFalse(game.isReplay);
        // Choosing replay in the dialog sets isReplay on the GameFragment already shown.
        activity.onUnableToStartDialogPositiveClick((UnableToStartDialogFragment) again, UnableToStartDialogFragment.UnableToStartListener.UnableToStartOption.REPLAY);
        idle();
        assertTrue(game.isReplay);
    }
}
