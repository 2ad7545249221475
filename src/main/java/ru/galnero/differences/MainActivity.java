/*
 * Runs the main screen of a spot-the-difference game and swaps two game modes into one container:
 * a ten-difference game shown by GameFragment, and a five-difference game shown by FragmentCompare
 * on a level row read from a content provider. Every fragment opened through goToFragment is also
 * pushed onto mListFragments. The back key and the toolbar's home button pop that list through
 * backToHome, and when nothing is popped, two back presses within two seconds close the activity.
 * The class also serves as the callback target for the game, level-list, settings and
 * unable-to-start screens. Around the game it wires banner and rewarded ads, the rate prompt,
 * Google sign-in for sync with periodic WorkManager jobs, and sound and vibration through
 * GameSettings and SoundManager.
 */
package ru.galnero.differences;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.vorlonsoft.android.rate.AppRate;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ru.galnero.differences.Sync.FragmentSync;
import ru.galnero.differences.Sync.GFile;
import ru.galnero.differences.fivedef.DataHelper;
import ru.galnero.differences.fivedef.FragmentCompare;
import ru.galnero.differences.fivedef.FragmentSetting;
import ru.galnero.differences.fivedef.ImageData;
import ru.galnero.differences.fivedef.ImageListFragment;
import ru.galnero.differences.fivedef.LevelListAdapter;
import ru.galnero.differences.fivedef.LevelUtils;
import ru.galnero.differences.fivedef.ToggleCallbacks;
import ru.galnero.differences.fivedef.view.GameSettings;
import ru.galnero.differences.fivedef.view.SoundManager;
import ru.galnero.differences.fivedef.view.SoundProvider;
import ru.galnero.differences.provider.Info;
import ru.galnero.differences.tendef.GameConstants;
import ru.galnero.differences.tendef.GameFragment;
import ru.galnero.differences.tendef.ResultRecord;
import ru.galnero.differences.tendef.StorageManager;

public class MainActivity extends AppCompatActivity implements IDBFragmentConstants, UnableToStartDialogFragment.UnableToStartListener,
        FragmentCompare.CompareCallbacks, ToggleCallbacks, ImageListFragment.ImageListListener, SoundProvider, FragmentSetting.SettingListener {

    /**
     * Column order of the level rows read through Info.STAGES_URI. It is passed as the
     * projection both here and by queryNextLevel, so code that reads a Cursor by position depends
     * on this order.
     */
    public static final String[] PROJECTION = {"_id", "image_nr", "score", "max", "completed", "no_hearts", "no_hints",
            "locked", "order_id", "wascompleted", "time_spent", "chapter_id"};
    public static boolean isStarted = false;
    public static boolean isFlagSet;

    private AppBarLayout mAppBarLayout;


    public ArrayList<Fragment> mListFragments;

    static final int REQUEST_PERMISSION_CODE = 1001;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. pressMoreToExitApp
     * measures the next press against it with a 2000 ms window.
     */
    private long pivotTime;
    /**
     * Count of back presses toward exiting. pressMoreToExitApp and showAd both increment it, and
     * pressMoreToExitApp resets it to zero when a press comes after the 2000 ms window.
     */
    private int countToExit = 0;


    /**
     * Request code sent by isNeedGrantPermissionSyn. onRequestPermissionsResult routes its answer
     * to synEnable.Permision instead of only showing a toast.
     */
    static final int REQUEST_PERMISSION_CODESYN = 2008;
    /**
     * Thresholds that showAppRate hands to AppRate. They are cast to byte there, so only values
     * from 0 to 127 pass through unchanged.
     */
    int NUMBER_INSTALL_DAYS = 1;
    int NUMBER_LAUNCH_TIMES = 2;
    int REMIND_TIME_INTERVAL = 1;

    /**
     * Game type read from last_played_type each time the start button is pressed. 10 selects the
     * ten-difference game, and every other value selects the five-difference game.
     */
    int lasttype = 10;

    public DataHelper dataHelper;
    public SoundManager soundManager;
    public boolean musicOn = false;


    /**
     * Shows settings inside the main container under the tag "settings", whereas showSetting shows
     * the same fragment class as a floating dialog.
     */
    @Override
    public void onSettingsRequested() {
        showFragment(new FragmentSetting(), "settings", true, true);
    }


    /**
     * Depends on soundManager, which onCreate creates. If that setup threw, this call operates on
     * null.
     */
    @Override
    public void onUserAction() {
        soundManager.playSound(soundManager.buttonSound);
    }

    /**
     * Listener for the sync screen. Permision receives the outcome of the storage permission
     * request, and Sync receives the outcome of Google sign-in combined with the Drive folder
     * lookup in onActivityResult.
     */
    public interface SynEnable {
        void Permision(boolean granted);

        void Sync(boolean synced);
    }

    /**
     * Holds a single listener, so a later call replaces the earlier one. Passing null makes both
     * callbacks stop, because every call site checks for null first.
     */
    public void setOnSync(SynEnable p) {
        synEnable = p;
    }

    private SynEnable synEnable;

    @Override
    public void applyChange(boolean music, final String newLang) {
    }

    @Override
    public double getTotalMemoryMb() {
        return totalMemoryMb;
    }

    /**
     * Total device RAM in mebibytes, filled once in onCreate. It stays 0 if the memory query
     * throws.
     */
    public double totalMemoryMb;

    @Override
    public boolean canContinueLevel(ImageData imageData, FragmentCompare fragmentCompare) {
        return false;
    }

    @Override
    public boolean isHintAvailable() {
        return false;
    }


    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    @Override
    public void onLayoutChanged(int rows, int cols) {

    }

    /**
     * On a miss, vibrates for 120 ms when the vibrate setting is on. API 26 and later use
     * VibrationEffect with -1, which is the default amplitude, and older versions use the
     * duration-only call. The hit or miss sound is played in every case, after any vibration.
     */
    @Override
    public void onBoardSideChanged(boolean found) {
        if (!found) {
            if (settings.hasVibrate()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(120, -1));
                } else {
                    ((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(120);
                }

            }

        }
        soundManager.playSound(found ? soundManager.differenceFoundSound : soundManager.differenceNotFoundSound);
    }

    @Override
    public void onBoardUpdated(boolean win, boolean firstCompletion, boolean specialUnlocked, int chapterId) {

    }

    /**
     * Creates the settings object lazily, so callers get an instance even if onCreate failed
     * before assigning the field.
     */
    @Override
    public GameSettings getSettings() {
        if (this.settings == null) {
            this.settings = new GameSettings(this);
        }
        return this.settings;
    }

    @Override
    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    @Override
    public void onGameEnded() {

    }

    public void onTitleChanged(String newTitle) {

    }

    @Override
    public int resolveIndex(boolean promptForSide) {
        return 0;
    }

    /**
     * Checks run in order. A locked level only shows a toast. A level whose images are missing
     * shows the row's loader and a loading toast and stops. Only a level that passes both checks
     * reaches handleLevelSelection, which may show a dialog or open the level.
     */
    @Override
    public void bindImage(LevelListAdapter.LevelViewHolder viewHolder, ImageData imageData) {
        onUserAction();
        if (imageData.locked == 1) {
            Toast.makeText(this, R.string.locked_level_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // The image is not bundled and not downloaded yet
        if (imageData.imageNumber > LevelUtils.getSizeThreshold(imageData.chapterId) && !LevelUtils.imagesExist(this, imageData.chapterId, imageData.imageNumber)) {
            viewHolder.loader.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
            return;
        }
        handleLevelSelection(imageData);
    }

    public GameSettings settings;

    private Fragment getFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }


    /**
     * Example: the first press at t=0 stores the pivot, shows the toast and sets the count to 1. A
     * second press at t=1500 is within 2000 ms, so finish() runs. A second press at t=3000 instead
     * resets the count to 0, stores a new pivot, shows the toast again and sets the count back to
     * 1.
     */
    private void pressMoreToExitApp() {

        if (countToExit >= 1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - pivotTime <= 2000) {
                finish();
                return;
            } else {
                countToExit = 0;
            }
        }
        pivotTime = System.currentTimeMillis();
        showToast(getString(R.string.info_press_again_to_exit));
        countToExit++;
    }


    /**
     * Must run before any addFragment call. Until the list exists, addFragment drops fragments
     * without error, and backStack finds nothing to pop.
     */
    public void createArrayFragment() {
        mListFragments = new ArrayList<>();
    }

    /**
     * First asks every tracked DBFragment whether it handles back itself. The first one that
     * returns true consumes the press, and nothing is popped. Otherwise backStack pops the newest
     * tracked fragment, and the container is hidden only when that pop succeeded. Returns false
     * when the back press should fall through to the exit counter.
     */
    public boolean backToHome() {

        if (mListFragments != null && mListFragments.size() > 0) {
            for (Fragment fg : mListFragments) {
                if (fg instanceof DBFragment) {
                    if (((DBFragment) fg).isCheckBack()) {
                        return true;
                    }
                }

            }
        }

        if (backStack()) {
            showHideLayoutContainer(false);
            return true;
        }
        return false;

    }

    /**
     * Appends under the list's own lock, and backStack takes the same lock. A null fragment, or a
     * list that does not exist yet, is skipped.
     */
    public void addFragment(Fragment fragment) {
        if ((fragment != null) && (mListFragments != null)) {
            synchronized (mListFragments) {
                mListFragments.add(fragment);
            }
        }
    }

    /**
     * Removes the newest tracked entry even when it is not a DBFragment. In that case the entry is
     * dropped from the list and false is returned, so onKeyDown falls through to
     * pressMoreToExitApp. A DBFragment is told to go back to home, and the method returns true.
     */
    public boolean backStack() {
        if ((mListFragments != null) && (mListFragments.size() > 0)) {
            int sizeFragments = mListFragments.size();
            synchronized (mListFragments) {
                Fragment fragment = mListFragments.remove(sizeFragments - 1);

                if (fragment != null) {
                    if (fragment instanceof DBFragment) {
                        ((DBFragment) fragment).backToHome(MainActivity.this);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false and starts the permission request when API 23 or later lacks either storage
     * permission. The answer arrives later in onRequestPermissionsResult under
     * REQUEST_PERMISSION_CODESYN. Returns true when nothing is missing, on older APIs, and when
     * the check itself throws.
     */
    public boolean isNeedGrantPermissionSyn() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, REQUEST_PERMISSIONS, REQUEST_PERMISSION_CODESYN);
                return false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Only the first grant result is read. An empty result array counts as a denial: the first
     * request code then shows an error toast, and the sync code reports false to synEnable and
     * shows the same toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToastError(getString(R.string.info_permission_denied));
            }
        } else if (requestCode == REQUEST_PERMISSION_CODESYN) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                {
                    if (synEnable != null) {
                        synEnable.Permision(true);
                    }
                }
            } else {
                if (synEnable != null) {
                    synEnable.Permision(false);
                }
                showToastError(getString(R.string.info_permission_denied));
            }
        }
    }

    Toolbar toolbar;
    SharedPreferences prefs;

    private BannerAdView adView;

    /**
     * setUpCustomizeActionBar must run first. The later steps read getSupportActionBar, which
     * refers to the layout toolbar only after setSupportActionBar.
     */
    private void setUpActionBar() {
        setUpCustomizeActionBar();
        removeEvalationActionBar();

        setColorForActionBar(Color.TRANSPARENT);
        setActionBarTitle(R.string.app_name);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            actionBar.setDisplayHomeAsUpEnabled(false);
        }

    }

    /**
     * The back key is always consumed here. It either pops a tracked fragment or advances the exit
     * counter, so the default back handling of the activity never runs for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (backToHome()) {
                    return true;
                }
                pressMoreToExitApp();
                return true;
            }
        } // End switch

        return super.onKeyDown(keyCode, event);
    }

    static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,};
    AlertDialog dialog_list;


    /**
     * Shows the dialog only for non-empty text. Any failure while building it is recorded to
     * Crashlytics, and nothing is shown.
     */
    @SuppressLint("InflateParams")
    public void showDescription(String opis) {
        try {
            if (!TextUtils.isEmpty(opis)) {
                AlertDialog.Builder builderD = new AlertDialog.Builder(MainActivity.this);
                LayoutInflater layoutInflater;
                layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (layoutInflater != null) {
                    View view = layoutInflater.inflate(R.layout.opisanie_dialog_spisok,
                            null);
                    TextView textView = view
                            .findViewById(R.id.textViewopisa_new);

                    Button buttonclose = view
                            .findViewById(R.id.buttonclose);

                    // Despite the view id, this button opens the store page through feed and
                    // stores ratedApp, which also stops showAppRate from setting up the prompt
                    // again.
                    Button buttonshare = view.findViewById(R.id.buttonshare);
                    buttonshare.setOnClickListener(v -> {
                        MainActivity.feed(MainActivity.this);
                        if (prefs != null) {
                            prefs.edit().putBoolean("ratedApp", true).apply();
                        }

                    });

                    try {
                        textView.setText(opis);
                    } catch (Exception ef) {

                    }

                    builderD.setView(view);
                    // Kept in a field so the close button dismisses the dialog created by the
                    // latest call.
                    dialog_list = builderD.create();
                    dialog_list.show();

                    buttonclose.setOnClickListener(v -> {
                        if (dialog_list != null) {
                            dialog_list.dismiss();
                        }
                    });

                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Loads a rewarded ad and runs action.start() once the reward is earned, the ad is not ready after
     * loading, or setup throws. When loading fails, action.start() is not called, so the follow-up
     * action does not run.
     */
    public void showAd(LoadDD action) {
        try {
            // Shares the exit counter with pressMoreToExitApp, so a back press soon after an ad
            // may be counted as the second press.
            countToExit++;
            // The progress dialog stays up until loading succeeds or fails, the reward arrives, or
            // setup throws. Each of those paths dismisses it.
            showProgressDialog(getString(R.string.showadafter));


            RewardedAd rewardedAd = new RewardedAd(this);

            rewardedAd.setAdUnitId("R-M-2130998-3");

            rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {


                @Override
                public void onAdLoaded() {
                    // The ad was successfully downloaded.
                    try {
                        dimissProgressDialog();
                        // A loaded ad is shown, and the follow-up then waits for onRewarded.
                        // Dismissing the ad without earning a reward never calls action.start(),
                        // because onAdDismissed is empty.
                        if (rewardedAd.isLoaded()) {
                            rewardedAd.show();
                        } else {

                            action.start();
                        }


                    } catch (Exception r) {
                        action.start();
                    }

                }

                // Only stores the error text as a Crashlytics custom key and closes the progress
                // dialog. The pending action is dropped.
                @Override
                public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                    dimissProgressDialog();
                    // The ad failed to load.
                    FirebaseCrashlytics.getInstance().setCustomKey("onAdFailedToLoad", adRequestError.getDescription());


                }

                @Override
                public void onAdShown() {
                    // The ad was shown on the screen.

                }

                @Override
                public void onAdDismissed() {
                    // The ad was dismissed.

                }

                @Override
                public void onReturnedToApplication() {
                    // The user returned to the application from the ad.

                }

                @Override
                public void onLeftApplication() {
                    // The user was redirected to another application from the ad.
                }

                // Earning the reward is the only path where action.start() runs after the ad was
                // actually shown.
                @Override
                public void onRewarded(@NonNull Reward reward) {
                    // Logic to handle the reward received by the user.
                    dimissProgressDialog();
                    action.start();
                }

                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                @Override
                public void onImpression(@Nullable ImpressionData impressionData) {
                    // Called when an impression is recorded for an ad.
                }
            });
            // Loading is asynchronous. This method returns at once, and the listener above drives
            // everything that follows.
            rewardedAd.loadAd(new AdRequest.Builder().build());

        } catch (Exception rew) {
            dimissProgressDialog();
            FirebaseCrashlytics.getInstance().recordException(rew);

            action.start();
        }
    }

    /**
     * Follow-up action that showAd runs after a reward, or when no ad can be shown.
     */
    public interface LoadDD {
        void start();
    }


    /**
     * Any failure while building or showing the dialog is swallowed, and nothing is displayed.
     */
    private void showWar(String opis, final String url) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so only the Open or Cancel buttons close the warning.
            builder.setCancelable(false);

            builder.setTitle(R.string.title_warning);
            builder.setMessage(opis);
            builder.setPositiveButton(R.string.open, (dialog, which) -> {
                try {
                    // If no app can handle the URL, the exception is swallowed, and the dialog is
                    // still dismissed in the next step.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                } catch (Exception ig) {
                }
                try {
                    dialog.dismiss();
                } catch (Exception igd) {
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e3) {
        }
    }


    /**
     * The key listener returns true for the back key, which consumes it. Combined with
     * setCancelable(false), the dialog closes only through dimissProgressDialog.
     */
    private void createProgressDialog() {
        this.mProgressDialog = new Dialog(this);
        this.mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mProgressDialog.setContentView(R.layout.item_progress_bar);
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Handles only request code 1110 with a result intent, which is the Google sign-in result.
     * Success marks sync enabled and then checks for a Drive folder. Failure marks sync disabled
     * and shows the most specific error text available. Either way synEnable receives the final
     * state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1110 && data != null) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(googleSignInAccount -> {
                        if (prefs != null) {
                            // sync_enable is set to true before the folder lookup. The lookup
                            // below may turn it back to false.
                            prefs.edit().putBoolean("sync_enable", true).apply();
                        }
                        try {


                            Toast toast = Toast.makeText(MainActivity.this, R.string.successfully, Toast.LENGTH_LONG);//
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                // When getView returns null, requireNonNull throws, the inner
                                // catch absorbs it, and the toast is still shown with default
                                // styling.
                                View view = toast.getView();

                                TextView text = Objects.requireNonNull(view).findViewById(android.R.id.message);
                                View view2 = toast.getView();

                                if (text != null && view2 != null) {


                                    //To set text color
                                    text.setTextColor(Color.WHITE);
                                    try {
                                        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    } catch (Exception twr) {
                                    }
                                    view2.setBackgroundColor(Color.parseColor("#388E3C"));

                                }
                            } catch (Exception efg) {
                            }
                            toast.show();
                        } catch (Exception el) {
                        }
                        // Stays empty if getFolderId throws. That case is treated like finding no
                        // folder: sync is disabled and Sync(false) is reported.
                        String rootFolderId = "";


                        try {


                            rootFolderId = GFile.getFolderId(MainActivity.this
                            );
                        } catch (Exception ignored) {
                        }
                        if (TextUtils.isEmpty(rootFolderId)) {
                            if (prefs != null) {
                                prefs.edit().putBoolean("sync_enable", false).apply();
                            }
                            if (synEnable != null) {
                                synEnable.Sync(false);
                            }
                        } else {
                            if (synEnable != null) {
                                synEnable.Sync(true);
                            }
                        }
                    })
                    .addOnFailureListener(exception -> {
                        // Failure path: sync_enable is stored as false and the exception is
                        // recorded before any message is shown.
                        if (prefs != null) {
                            prefs.edit().putBoolean("sync_enable", false).apply();
                        }
                        FirebaseCrashlytics.getInstance().recordException(exception);
                        // The message comes from the first non-empty text in this order: the
                        // cause's localized message, the cause's message, the exception's
                        // localized message, the exception's message. When all of them are empty,
                        // the plain word "Error" is shown.
                        if (exception.getCause() != null && !TextUtils.isEmpty(exception.getCause().getLocalizedMessage())) {
                            try {
                                Toast toast = Toast.makeText(MainActivity.this, "Error: " + exception.getCause().getLocalizedMessage(), Toast.LENGTH_LONG);//
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    View view = toast.getView();
                                    TextView text = Objects.requireNonNull(view).findViewById(android.R.id.message);
                                    View view2 = toast.getView();

                                    if (text != null && view2 != null) {


                                        //To set text color
                                        text.setTextColor(Color.WHITE);
                                        try {
                                            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception twr) {
                                        }
                                        view2.setBackgroundColor(Color.RED);

                                    }
                                } catch (Exception efg) {
                                }
                                toast.show();
                            } catch (Exception el) {
                            }
                        } else if (exception.getCause() != null && !TextUtils.isEmpty(exception.getCause().getMessage())) {
                            try {
                                Toast toast = Toast.makeText(MainActivity.this, "Error: " + exception.getCause().getMessage(), Toast.LENGTH_LONG);//
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    View view = toast.getView();
                                    TextView text = Objects.requireNonNull(view).findViewById(android.R.id.message);
                                    View view2 = toast.getView();

                                    if (text != null && view2 != null) {


                                        //To set text color
                                        text.setTextColor(Color.WHITE);
                                        try {
                                            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception twr) {
                                        }
                                        view2.setBackgroundColor(Color.RED);

                                    }
                                } catch (Exception efg) {
                                }
                                toast.show();
                            } catch (Exception el) {
                            }
                        } else if (!TextUtils.isEmpty(exception.getLocalizedMessage())) {
                            try {
                                Toast toast = Toast.makeText(MainActivity.this, "Error: " + exception.getLocalizedMessage(), Toast.LENGTH_LONG);//
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    View view = toast.getView();
                                    TextView text = Objects.requireNonNull(view).findViewById(android.R.id.message);
                                    View view2 = toast.getView();

                                    if (text != null && view2 != null) {


                                        //To set text color
                                        text.setTextColor(Color.WHITE);
                                        try {
                                            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception twr) {
                                        }
                                        view2.setBackgroundColor(Color.RED);

                                    }
                                } catch (Exception efg) {
                                }
                                toast.show();
                            } catch (Exception el) {
                            }
                        } else {
                            if (!TextUtils.isEmpty(exception.getMessage())) {
                                try {
                                    Toast toast = Toast.makeText(MainActivity.this, "Error: " + exception.getMessage(), Toast.LENGTH_LONG);//
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        View view = toast.getView();
                                        TextView text = Objects.requireNonNull(view).findViewById(android.R.id.message);
                                        View view2 = toast.getView();

                                        if (text != null && view2 != null) {


                                            //To set text color
                                            text.setTextColor(Color.WHITE);
                                            try {
                                                text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            } catch (Exception twr) {
                                            }
                                            view2.setBackgroundColor(Color.RED);

                                        }
                                    } catch (Exception efg) {
                                    }
                                    toast.show();
                                } catch (Exception el) {
                                }
                            } else {
                                try {
                                    Toast toast = Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_LONG);//
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        View view = toast.getView();
                                        TextView text = Objects.requireNonNull(view).findViewById(android.R.id.message);
                                        View view2 = toast.getView();

                                        if (text != null && view2 != null) {


                                            //To set text color
                                            text.setTextColor(Color.WHITE);
                                            try {
                                                text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            } catch (Exception twr) {
                                            }
                                            view2.setBackgroundColor(Color.RED);

                                        }
                                    } catch (Exception efg) {
                                    }
                                    toast.show();
                                } catch (Exception el) {
                                }
                            }
                        }

                        // Runs after whichever error toast was shown, so the sync screen always
                        // learns that sign-in failed.
                        if (synEnable != null) {
                            synEnable.Sync(false);
                        }
                    });
        }
    }

    /**
     * Logs the current game settings as one analytics event, and only when isUnlimitedInfoShown()
     * is true. Every value is turned into a string, and the resolution is reported by its width
     * only.
     */
    private void statUserSettingsIfUserWasInSettings() {
        try {
            if (Apps.getInstance().isUnlimitedInfoShown()) {
                boolean sound = Apps.getInstance().isSoundEnabled();
                int timedMode = Apps.getInstance().getTimedModeId();
                GameConstants.CircleMode cm = Apps.getInstance().getFoundDiffAppearingMode();
                GameConstants.Resolution resolution = Apps.getInstance().getPictureResolution();
                boolean optimized = Apps.getInstance().isBeautifulPicturesAtFirst();

                Apps.eventLogger.analytics.logStatisticEvent("gameSettings", new String[]{"soundOn", "time", "foundDiffMode", "resolution", "betterFirst"}, new String[]{"" + sound, "" + timedMode, cm.code, "" + resolution.width, "" + optimized});
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Startup order matters. The layout must be set before any findViewById. Helpers and settings
     * must exist before the start button is used. Preferences are migrated before the auto-sync
     * keys are read. Most steps sit in their own try block, so a failure in one does not stop the
     * ones after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        try {
            // A failed app-level init is recorded, and startup continues without it.
            Apps.getInstance().init();
        } catch (Exception epas) {
            FirebaseCrashlytics.getInstance().recordException(epas);
        }
        setContentView(R.layout.activity_main);

        try {

            adView = findViewById(R.id.adView);
        } catch (Exception e) {
        }
        try {

            // The banner loads only if the layout contains the view. Its sticky size is computed
            // from the current screen width.
            if (adView != null) {

                adView.setAdUnitId("R-M-2130998-2");
                adView.setAdSize(AdSize.stickySize(ScreenUtil.INSTANCE.getScreenWidth(this)));
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            }
        } catch (Exception ad) {
            FirebaseCrashlytics.getInstance().recordException(ad);
        }
        try {

            ActivityManager actManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // totalMem is in bytes, so for example 4294967296 bytes / 1048576.0 gives 4096.0.
            totalMemoryMb = memInfo.totalMem / 1048576.0;
        } catch (Exception e) {

        }

        // If any step here throws, settings, soundManager or dataHelper can stay null. The
        // start button, getSoundManager and onUserAction then operate on those nulls.
        try {
            // settings must be created before SoundManager, which receives it, and before the
            // music flag is read from it.
            dataHelper = new DataHelper(this);
            settings = new GameSettings(this);
            // Sound Manager
            soundManager = new SoundManager(this, settings);
            Apps.getInstance().setEnablesound(settings.hasSound());
            musicOn = settings.hasMusic();
            soundManager.playMusic();
        } catch (Exception er) {
            FirebaseCrashlytics.getInstance().recordException(er);
        }

        // The toolbar must be found before setUpActionBar, which installs it as the ActionBar.
        toolbar = findViewById(R.id.toolbar);
        setUpActionBar();
        setIsAllowPressMoreToExit(false);
        createArrayFragment();
        // Both views are used later by showHideLayoutContainer, so it must not run before this
        // point.
        mLayoutContainer = findViewById(R.id.container);
        mAppBarLayout = findViewById(R.id.appbar);


        // The click handler reads settings.prefs. If settings failed to initialise above, the
        // click fails on null.
        start = findViewById(R.id.button2);
        start.setOnClickListener(v -> {
            lasttype = settings.prefs.getInt("last_played_type", 10);
            if (lasttype == 10) {
                goGame10();
            } else {

                goGame5();
            }

        });


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {

            // One-time migration. Values found in the TEMPPREF file are copied into the default
            // preferences, and the file is then cleared, so later launches find nothing to copy.
            // String keys are copied only when non-empty. Boolean and long keys are copied
            // whenever they are present.
            SharedPreferences tempPref = getSharedPreferences("TEMPPREF", MODE_PRIVATE);
            if (tempPref != null && prefs != null) {
                if (tempPref.contains("directorio")) {
                    if (!Objects.requireNonNull(tempPref.getString("directorio", "")).isEmpty()) {
                        prefs.edit().putString("directorio", tempPref.getString("directorio", "")).apply();
                    }
                }
                if (tempPref.contains("sync_get_date")) {
                    if (!Objects.requireNonNull(tempPref.getString("sync_get_date", "")).isEmpty()) {
                        prefs.edit().putString("sync_get_date", tempPref.getString("sync_get_date", "")).apply();
                    }
                }
                if (tempPref.contains("sync_auto")) {
                    prefs.edit().putBoolean("sync_auto", tempPref.getBoolean("sync_auto", false)).apply();
                }
                if (tempPref.contains("sync_auto_wifi")) {
                    prefs.edit().putBoolean("sync_auto_wifi", tempPref.getBoolean("sync_auto_wifi", false)).apply();
                }
                if (tempPref.contains("sync_auto_interval")) {
                    // 3600000 ms is one hour, the default sync interval when none was stored.
                    prefs.edit().putLong("sync_auto_interval", tempPref.getLong("sync_auto_interval", 3600000)).apply();
                }

                try {
                    tempPref.edit().clear().apply();
                } catch (Exception egt) {
                }
            }
        } catch (Exception egt) {
            FirebaseCrashlytics.getInstance().recordException(egt);
        }

        // Periodic sync is scheduled only when both sync_enable and sync_auto are true. Wi-Fi-only
        // defaults to false when the key is absent.
        if (prefs != null && prefs.contains("sync_enable") && prefs.getBoolean("sync_enable", false)) {

            if (prefs.contains("sync_auto") && prefs.getBoolean("sync_auto", false)) {

                boolean sync_auto_wifi = false;
                if (prefs.contains("sync_auto_wifi")) {
                    try {
                        sync_auto_wifi = prefs.getBoolean("sync_auto_wifi", false);
                    } catch (Exception ex) {
                    }
                }
                long restart_sync_interval = prefs.getLong("sync_auto_interval", 3600000);

                try {

                    // restartUpdateSync uses the KEEP policy, so a periodic job already scheduled
                    // under the same unique name survives each launch and is not restarted.
                    restartUpdateSync(restart_sync_interval, sync_auto_wifi);
                } catch (Exception exr) {
                }
            }
        }
        showAppRate();

        try {

            // Shows the privacy dialog on every launch until isPrivacyAccepted() reports true.
            if (!MainApplication.getInstance().getDataUtil().isPrivacyAccepted()) {
                goPrivacy();
            }
        } catch (Exception ez) {
        }
    }

    /**
     * A pending warning arrives through preferences as a flag plus a text and a URL. It is shown
     * once, and then its keys are cleared. When no warning is pending, notifications from
     * OneSignal are cleared instead.
     */
    @Override
    public void onResume() {
        String url = "";
        super.onResume();
        if (prefs != null && prefs.contains("newWar") && prefs.getBoolean("newWar", false)) {
            if (prefs.contains("newWarOpis") && prefs.contains("newWarUrl")) {
                String opis = "";
                try {
                    opis = prefs.getString("newWarOpis", "");
                } catch (Exception ig) {
                }
                try {
                    url = prefs.getString("newWarUrl", "");
                } catch (Exception ig) {
                }
                // The dialog appears only when both the text and the URL are non-empty.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(opis)) {
                    showWar(opis, url);
                }
                // The text and URL keys are removed even when the dialog was not shown, so a
                // half-filled warning is discarded.
                try {
                    prefs.edit().remove("newWarOpis").apply();
                } catch (Exception ig) {
                }
                try {
                    prefs.edit().remove("newWarUrl").apply();
                } catch (Exception ig) {
                }
            }
            try {
                // The flag is reset even when the text or URL key was missing, so the check above
                // does not repeat on the next resume.
                prefs.edit().putBoolean("newWar", false).apply();
            } catch (Exception ig) {
            }
        } else {
            try {
                OneSignal.clearOneSignalNotifications();
            } catch (Exception ig) {
            }
        }
    }

    /**
     * Frees Glide's in-memory image cache. Any failure is recorded to Crashlytics.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            Glide.get(this).clearMemory();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // Forwards the system trim level to Glide, which decides how much of its cache to
            // drop.
            Glide.get(this).trimMemory(level);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showAppRate() {
        try {
            // The rate prompt is set up only until "ratedApp" has been stored, which the positive
            // button and the menu's rate item do. "Later" and "never" leave it unset, so AppRate's own
            // conditions decide whether the dialog appears again.
            if (prefs != null && !prefs.contains("ratedApp")) {
                // The thresholds come from the fields: one install day, two launches, a one-day
                // remind interval and two launches before a reminder. Only the positive button
                // writes ratedApp and opens the store.
                AppRate.with(this)
                        .setInstallDays((byte) NUMBER_INSTALL_DAYS)
                        .setLaunchTimes((byte) NUMBER_LAUNCH_TIMES)
                        .setRemindInterval((byte) REMIND_TIME_INTERVAL)
                        .setRemindLaunchesNumber((byte) 2)
                        .setShowLaterButton(true)
                        .setShowNeverButton(true)
                        .setDebug(false)
                        .setOnClickButtonListener(which -> { // callback listener.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                prefs.edit().putBoolean("ratedApp", true).apply();
                                try {
                                    feed(MainActivity.this);
                                } catch (Exception efgh) {
                                    FirebaseCrashlytics.getInstance().recordException(efgh);
                                }
                            }
                        })
                        .monitor();
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        } catch (Exception er) {
            FirebaseCrashlytics.getInstance().recordException(er);
        }

    }

    /**
     * Destroys the banner after the activity itself is destroyed. Any failure is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adView != null) {

                adView.destroy();
            }
        } catch (Exception ei) {
        }
    }

    /**
     * Uses the same worker class and unique name as restartUpdateSync, but with the REPLACE
     * policy, so it cancels the scheduled job and starts a new one. Example: an interval of
     * 3600000 gives a one-hour period, a flex window of 3540000 ms, and a first run delayed by one
     * hour. WorkManager enforces its own minimum period and flex length on small values.
     */
    public void restartUpdateAlarm(long interval, boolean wifi) {
        PeriodicWorkRequest workRequest = null;
        try {

            // A builder failure leaves workRequest null, and then nothing is enqueued.
            workRequest = new PeriodicWorkRequest.Builder(FeedUpdateWorker.class, interval, TimeUnit.MILLISECONDS,
                    interval - 60 * 1000, TimeUnit.MILLISECONDS)
                    .setConstraints(AutoUpdateManager.getConstraints(wifi))
                    .setInitialDelay(interval, TimeUnit.MILLISECONDS)
                    .build();
        } catch (Exception ef) {
            FirebaseCrashlytics.getInstance().recordException(ef);
        }
        try {

            if (workRequest != null) {
                WorkManager.getInstance(this)
                        .enqueueUniquePeriodicWork("ru.number.color.pixel.FeedUpdateWorker",
                                ExistingPeriodicWorkPolicy.REPLACE, workRequest);
            }
        } catch (Exception eq) {
        }

    }

    /**
     * Same request as restartUpdateAlarm, but with the KEEP policy. An existing job keeps its
     * original interval and constraints, so changing them requires restartUpdateAlarm.
     */
    public void restartUpdateSync(long interval, boolean wifi) {

        PeriodicWorkRequest workRequest = null;
        try {

            workRequest = new PeriodicWorkRequest.Builder(FeedUpdateWorker.class, interval, TimeUnit.MILLISECONDS, interval - 60 * 1000, TimeUnit.MILLISECONDS)
                    .setConstraints(AutoUpdateManager.getConstraints(wifi))
                    .setInitialDelay(interval, TimeUnit.MILLISECONDS)
                    .build();
        } catch (Exception ef) {
            FirebaseCrashlytics.getInstance().recordException(ef);
        }
        try {

            if (workRequest != null) {
                WorkManager.getInstance(this)
                        .enqueueUniquePeriodicWork("ru.number.color.pixel.FeedUpdateWorker",
                                ExistingPeriodicWorkPolicy.KEEP, workRequest);
            }
        } catch (Exception eq) {
        }

    }

    /**
     * Opens the store app on this package's page and falls back to the web store page when no app
     * handles the market scheme. Calls made from this activity with this pick this overload,
     * because Activity is the more specific type.
     */
    public static void feed(Activity ac) {

        Uri uri = Uri.parse("market://details?id=ru.galnero.differences");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            ac.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // The fallback intent has none of the flags above and no error handling of its own, so
            // a missing browser propagates as an exception to the caller.
            ac.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=ru.galnero.differences")));
        }
    }

    /**
     * Same behaviour as the Activity overload, for callers that hold only a Context.
     */
    public static void feed(Context ac) {

        Uri uri = Uri.parse("market://details?id=ru.galnero.differences");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            ac.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=ru.galnero.differences")));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connect_screen, menu);
        return true;
    }

    public void showConfirmDialog(@NonNull String title, @NonNull String message, @NonNull final Runnable positiveCallback, Runnable negativeCallback, @NonNull String positiveButton, @NonNull String negativeButton) {
    }

    private Dialog mProgressDialog;
    Button start;

    /**
     * Keeps the dialog instance after dismissing it, so the next showProgressDialog reuses it and
     * only changes its text.
     */
    public void dimissProgressDialog() {

        if (this.mProgressDialog != null) {
            try {
                this.mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the single shared dialog on first use, sets the message, and shows it only if it is
     * not already showing. Repeated calls therefore update the text in place.
     */
    public void showProgressDialog(int messageId) {
        if (this.mProgressDialog == null) {
            try {
                createProgressDialog();
            } catch (Exception e) {
            }
        }
        if (this.mProgressDialog != null) {
            ((TextView) this.mProgressDialog.findViewById(R.id.tv_message)).setText(getString(messageId));
            if (!this.mProgressDialog.isShowing()) {
                this.mProgressDialog.show();
            }

        }
    }

    /**
     * Same as the resource-id overload, but takes the message text directly, as showAd does.
     */
    public void showProgressDialog(String message) {
        if (this.mProgressDialog == null) {
            try {
                createProgressDialog();
            } catch (Exception e) {
            }
        }
        if (this.mProgressDialog != null) {
            ((TextView) this.mProgressDialog.findViewById(R.id.tv_message)).setText(message);
            if (!this.mProgressDialog.isShowing()) {
                this.mProgressDialog.show();
            }

        }

    }

    public void setIsAllowPressMoreToExit(boolean b) {

    }

    /**
     * Shows settings as a floating dialog without a title, under the tag "fragmetsetting".
     */
    public void showSetting() {
        FragmentSetting fragment = new FragmentSetting();
        try {
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        } catch (Exception e) {

        }
        fragment.show(MainActivity.this.getSupportFragmentManager(), "fragmetsetting");

    }

    public void showPostponeDialog() {
    }

    /**
     * Shows the dialog whose buttons come back to onUnableToStartDialogPositiveClick and
     * onUnableToStartDialogNegativeClick. Failures are recorded to Crashlytics.
     */
    public void showUnableToStartDialog(ResultRecord startInfo) {
        try {
            UnableToStartDialogFragment.create(startInfo).show(getSupportFragmentManager(), "UnTSDF");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the sync screen as a floating dialog. That screen is the one that registers through
     * setOnSync to receive permission and sign-in results.
     */
    public void shwoSync() {
        FragmentSync fragment = new FragmentSync();
        try {
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        } catch (Exception e) {

        }
        fragment.show(MainActivity.this.getSupportFragmentManager(), "fragmetsync");

    }

    /**
     * Centered long toast with a red background. Unlike showToast, it has no outer try, so an
     * error while creating or showing the toast reaches the caller.
     */
    public void showToastError(String message) {
        Toast toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        try {
            View view = toast.getView();
            TextView text = Objects.requireNonNull(view).findViewById(android.R.id.message);
            View view2 = toast.getView();

            if (text != null && view2 != null) {


                //To set text color
                text.setTextColor(Color.WHITE);
                try {
                    text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } catch (Exception twr) {
                }
                view2.setBackgroundColor(Color.RED);

            }
        } catch (Exception efg) {
        }
        toast.show();
    }

    /**
     * Centered short toast with a green background. Every error is swallowed, so a failure simply
     * shows nothing.
     */
    public void showToast(String message) {
        try {


            Toast toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                View view = toast.getView();
                TextView text = Objects.requireNonNull(view).findViewById(android.R.id.message);
                View view2 = toast.getView();

                if (text != null && view2 != null) {


                    //To set text color
                    text.setTextColor(Color.WHITE);
                    try {
                        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } catch (Exception twr) {
                    }
                    view2.setBackgroundColor(Color.parseColor("#388E3C"));

                }
            } catch (Exception efg) {
            }
            toast.show();
        } catch (Exception ef) {
        }
    }

    public void showToast(int messageId) {
        showToast(getString(messageId));
    }

    public void showToastError(int messageId) {
        showToastError(getString(messageId));
    }

    private FrameLayout mLayoutContainer;

    /**
     * Switches between the game container and the start button, which are never visible together.
     * While the container is visible, the ActionBar shows an up arrow instead of the logo. Hiding
     * the container restores the app name as the title.
     */
    public void showHideLayoutContainer(boolean show) {
        mLayoutContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        start.setVisibility(show ? View.GONE : View.VISIBLE);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
            actionBar.setHomeButtonEnabled(show);
            actionBar.setDisplayUseLogoEnabled(!show);
            actionBar.setDisplayShowHomeEnabled(!show);
        }
        if (show) {
            mAppBarLayout.setExpanded(true);
        } else {
            setActionBarTitle(R.string.app_name);
        }
    }

    /**
     * Looks up the fragment tagged "game". A fragment of another type under that tag triggers a
     * ClassCastException, which is caught and turned into null.
     */
    public GameFragment getCurrentFragmentAsGameFragment() {
        try {
            return (GameFragment) getFragmentByTag("game");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null unless Apps.storageManager is a StorageManager.
     */
    public StorageManager.StorageLocations getFileStoresManager() {
        try {
            if (Apps.storageManager != null) {
                if (Apps.storageManager instanceof StorageManager) {
                    return ((StorageManager) Apps.storageManager).locations;
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }


    /**
     * Starts the ten-difference game in the container under the tag "game". If a fragment with
     * that tag is still attached, goToFragment does nothing.
     */
    @SuppressLint("InflateParams")
    public void goGame10() {
        try {
            // A null storage manager makes this call throw, and the catch skips the init, so the
            // game still opens.
            getFileStoresManager().init();
        } catch (Exception w) {
        }
        showHideLayoutContainer(true);
        setActionBarTitle("");
        Fragment fragment = GameFragment.newInstance("a", "1");
        Bundle mBundle = new Bundle();
        goToFragment("game", R.id.container, fragment, 0, mBundle);

        statUserSettingsIfUserWasInSettings();
    }

    /**
     * Set to true by goGame5 and not cleared anywhere in this class.
     */
    public boolean isGame5Mode = false;

    /**
     * Picks the next unfinished level from the stored position, or from a random position below
     * 4715 when none is stored yet. When no level row comes back, it falls back to the
     * ten-difference game.
     */
    public void goGame5() {
        isGame5Mode = true;
        int GAME_RND_MAX = 4715;

        // Last position that user was played
        int lastPos = settings.prefs.getInt("last_played_position", new Random().nextInt(GAME_RND_MAX));
        Cursor dataStage = null;
        try {

            // A failing query is recorded to Crashlytics and leaves the cursor null, which sends
            // the flow to the goGame10 fallback below.
            dataStage = queryNextLevel(lastPos);
        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().recordException(ee);
        }
        if (dataStage != null && dataStage.getCount() > 0 && dataStage.moveToFirst()) {
            // ImageData reads the current row, so it is built before the cursor is closed.
            ImageData imageData = new ImageData(dataStage);
            dataStage.close();

            showHideLayoutContainer(true);
            setActionBarTitle("");

            // Stores the chosen levelId, which the next goGame5 call uses as the query position.
            settings.prefs.edit().putInt("last_played_position", imageData.levelId).apply();
            Fragment fragment = new FragmentCompare();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("imagedata", imageData);
            goToFragment("game5", R.id.container, fragment, 0, mBundle);
        } else {
            if (dataStage != null) {
                dataStage.close();
            }
            // Any cursor is closed before the fallback runs, so no cursor stays open on this path.
            goGame10();
        }
    }

    /**
     * abs keeps negative input working, so -21 gives 1, as 21 does.
     */
    private int lastDigit(int x) {
        return Math.abs(x) % 10;
    }

    /**
     * Picks one of three hour-count string forms from the last digit and the tens digit. Negative
     * input gives "--:--". Examples: 21 hours has last digit 1 and tens digit 2, so it takes the
     * first form. 23 hours takes the second form. 12 hours has tens digit 1, so it takes the third
     * form.
     */
    @SuppressLint("StringFormatMatches")
    public String formatHours(long timeMs) {
        if (timeMs < 0) {
            return "--:--";
        }

        // Stays 1 if the conversion throws.
        int hours = 1;
        try {
            hours = (int) TimeUnit.MILLISECONDS.toHours(timeMs);
        } catch (Exception er) {
        }

        int hoursN = lastDigit(hours);

        // The tens digit check excludes 11 to 14, and also 111 to 114.
        if ((hoursN == 1 && lastDigit(hours / 10) != 1) || hours == 1) {
            //  1 час
            return String.format(getString(ru.galnero.differences.R.string.everhor), hours);
        } else if (hoursN > 0 && hoursN < 5 && lastDigit(hours / 10) != 1) {
            //  1-4 часа
            return String.format(getString(ru.galnero.differences.R.string.everhors), hours);
        } else {
            //  5-20 часов, 0
            return String.format(getString(ru.galnero.differences.R.string.everhors1), hours);
        }
    }

    /**
     * Returns a cursor positioned on the first unfinished, unlocked level in chapter 1 or 2 whose
     * order_id or image_nr is at least position, ordered by order_id and then image_nr. The LIMIT
     * is appended to the sort clause, so only one row comes back. The caller must close the
     * returned cursor.
     */
    @SuppressLint("Range")
    public Cursor queryNextLevel(int position) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(Info.STAGES_URI, MainActivity.PROJECTION,
                "completed = ? AND locked = ? AND (order_id >= ? OR image_nr >= ?)  AND (chapter_id =? OR chapter_id =? ) ",
                new String[]{"0", "0", String.valueOf(position), String.valueOf(position), "2", "1"}, "order_id ASC,image_nr ASC LIMIT 1");

        if (cursor.getCount() > 0)
            if (cursor.moveToFirst()) {
                // Both columns are in PROJECTION, so getColumnIndex finds them. The Range lint
                // warning about a possible -1 is suppressed on that basis.
                if (cursor.getInt(cursor.getColumnIndex("chapter_id")) == 2) {
                    return cursor;
                }

            }
        if (cursor.getCount() > 0)
            if (cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("chapter_id")) == 1) {

                    return cursor;
                }
            }

        // Reached when the first query returned no row. The second query takes the first
        // unfinished, unlocked chapter 1 level whose _id differs from position, in any order
        // position. It may also return an empty cursor, which goGame5 handles.
        cursor.close();
        cursor = getContentResolver().query(Info.STAGES_URI, MainActivity.PROJECTION,
                "completed = ? AND locked = ? AND _id != ? AND chapter_id =? ",
                new String[]{"0", "0", String.valueOf(position), "1"}, "order_id ASC,image_nr ASC LIMIT 1");
        return cursor;
    }

    /**
     * Обработчик выбора уровня
     *
     * @param imageData выбранный уровень
     */
    public void handleLevelSelection(final ImageData imageData) {
        // Set differently by the two branches below. For a completed level it chooses the dialog
        // text, and for an unfinished level it chooses whether progress is reset before opening.
        boolean isOpenCompareScreen = false;
        // A completed level always shows a dialog. Restart resets progress and opens the level.
        // Cancel only closes the dialog. The preview button, which opens the level without
        // resetting, is added only when noHints and noHearts are both 0.
        if (imageData.completed == 1) {
            // Без медалей предлагаем только сброс
            isOpenCompareScreen = (imageData.noHints != 0) || (imageData.noHearts != 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(isOpenCompareScreen ? getResources().getString(R.string.completed_reset) : getResources().getString(R.string.completed_medals))
                    .setMessage(isOpenCompareScreen ? getResources().getString(R.string.completed_reset_text) : getResources().getString(R.string.completed_medals_reset_text))
                    .setPositiveButton(getResources().getString(R.string.completed_restart), (dialog, which) -> {
                        resetLevelProgress(imageData);
                        openCompareScreen(imageData, true);
                        dialog.dismiss();
                    });
            if (!isOpenCompareScreen) {
                builder.setNegativeButton(getResources().getString(R.string.completed_preview_text), (dialog, which) -> {
                    openCompareScreen(imageData, true);
                    dialog.dismiss();
                });
            }
            builder.setNeutralButton(getResources().getString(R.string.completed_cancel_text), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
            return;
        }

        // False only for a chapter 2 level with no time spent and wasCompleted equal to 0. That
        // level is reset and then opened. Example: a fresh chapter 2 level is reset first, while a
        // chapter 1 level opens with its saved progress.
        isOpenCompareScreen = (imageData.chapterId != 2) || (imageData.timeSpent != 0 || imageData.wasCompleted != 0);
        if (!isOpenCompareScreen) {
            resetLevelProgress(imageData);
            openCompareScreen(imageData, true);
        }

        if (isOpenCompareScreen) {
            if (imageData.completed == 1) {
                resetLevelProgress(imageData);
            }
            openCompareScreen(imageData, true);
        }
    }

    /**
     * Сбрасываем уровень
     * @param imageData
     */
    public void resetLevelProgress(ImageData imageData) {
        // Clears every found difference of the level in the errors table, then zeroes its score,
        // completion, hearts, hints and time in the stages table. The fields of the passed object
        // are cleared as well, so the ImageData that openCompareScreen serialises afterwards
        // matches the database.
        ContentValues values = new ContentValues();
        values.put("found", 0);
        getContentResolver().update(Info.ERRORS_URI, values, "stage_id = ? ",
                new String[]{String.valueOf(imageData.levelId)});

        ContentValues values1 = new ContentValues();
        values1.put("score", 0);
        values1.put("completed", 0);
        values1.put("no_hearts", 0);
        values1.put("no_hints", 0);
        values1.put("time_spent", 0);

        getContentResolver().update(Info.STAGES_URI, values1,
                "_id = ? ",
                new String[]{String.valueOf(imageData.levelId)});

        // Зануляем текущие данные
        imageData.score = 0;
        imageData.completed = 0;
        imageData.noHearts = 0;
        imageData.noHints = 0;
        imageData.timeSpent = 0;
    }

    /**
     * Показываем экран сравнения
     * @param imageData
     * @param isClearBackStack
     */
    public void openCompareScreen(ImageData imageData, boolean isClearBackStack) {
        // Stores the level as the last played one, which goGame5 later reads as its query
        // position.
        settings.prefs.edit().putInt("last_played_position", imageData.levelId).apply();
        Fragment fragment = new FragmentCompare();
        Bundle mBundle = new Bundle();

        mBundle.putSerializable("imagedata", imageData);
        fragment.setArguments(mBundle);
        showFragment(fragment, "compareimage", isClearBackStack, true);
    }

    /**
     * Always makes the container visible and adds the fragment with the arguments it already
     * holds, under the given tag. An attached fragment with the same tag makes the call do
     * nothing.
     */
    public void showFragment(Fragment fragment, String name, boolean isShow, boolean isReplace) {
        showHideLayoutContainer(true);
        goToFragment(name, R.id.container, fragment, 0, fragment.getArguments());
    }

    /**
     * Показать список уровней
     */
    public void openImagesScreen() {
        // Opens the level list under the tag "images". Level taps come back through bindImage.
        showFragment(new ImageListFragment(), "images", false, true);
    }

    public void incrementRateShowCount() {
        // The counter increases only while "ratedApp" is false. Once rated, it stays frozen.
        int number = settings.prefs.getInt("rateshow_count", 0);
        // The count is kept in settings.prefs, while the rated flag is read from the default
        // preferences in prefs.
        boolean hasRated = prefs != null && prefs.getBoolean("ratedApp", false);

        if (!hasRated) {
            settings.prefs.edit().putInt("rateshow_count", ++number).apply();
        }
    }

    /**
     * Stores the chosen type first, so the start button later opens the same mode.
     */
    public void changeType(int type) {
        settings.prefs.edit().putInt("last_played_type", type).apply();
        // Pops one tracked fragment before the new game starts. goToFragment does nothing while a
        // fragment with the same tag is still attached, so the removal runs at once.
        backToHome();
        getSupportFragmentManager().executePendingTransactions();
        if (type == 10) {
            goGame10();
        } else {

            goGame5();
        }
    }

    /**
     * Shows the privacy policy as a dialog. onCreate shows it at launch, and the menu shows it on
     * request.
     */
    public void goPrivacy() {


        DialogFragment fragment = new PrivacyPolicyFragment();
        String tag = "fragmetprivacy";
        fragment.show(MainActivity.this.getSupportFragmentManager(), tag);

    }

    /**
     * Passes 0 as the fragment id. This is the only overload that catches and records exceptions.
     * The other two let them reach the caller.
     */
    public void goToFragment(String tag, int id_rootview, Fragment fragment, String nameFragmentToRemove,
                             Bundle mBundle) {
        try {
            goToFragment(tag, id_rootview, fragment, 0, nameFragmentToRemove, mBundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Passes no tag to hide, so only a non-zero idCurretnFragment can hide an earlier fragment.
     */
    public void goToFragment(String tag, int id_rootview, Fragment fragment, int idCurretnFragment,
                             Bundle mBundle) {
        goToFragment(tag, id_rootview, fragment, idCurretnFragment, null, mBundle);
    }

    /**
     * Adds the fragment on top of the container without removing anything. Earlier fragments stay
     * attached, and they are hidden only when an id or a tag to hide is given. A non-empty tag
     * that is already attached makes the call return without tracking or adding anything.
     */
    public void goToFragment(String tag, int id_rootview, Fragment fragment, int idCurretnFragment,
                             String nameFragmentToRemove, Bundle mBundle) {
        if ((!TextUtils.isEmpty(tag))
                && (getSupportFragmentManager().findFragmentByTag(tag) != null)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (mBundle != null) {
            if (idCurretnFragment != 0) {
                // These keys are written into the caller's bundle before it becomes the fragment's
                // arguments, so the fragment can read which fragment it covered.
                mBundle.putInt(KEY_ID_FRAGMENT, idCurretnFragment);
            }

            if (!TextUtils.isEmpty(nameFragmentToRemove)) {
                mBundle.putString(KEY_NAME_FRAGMENT,
                        nameFragmentToRemove);
            }

        }
        // Replaces any arguments the fragment already had, including with null when no bundle is
        // given.
        fragment.setArguments(mBundle);
        // The fragment is tracked before the transaction commits, so backStack can pop it even
        // while the commit is still pending.
        addFragment(fragment);

        transaction.add(id_rootview, fragment, tag);
        // Hide the fragment that is being covered
        if (idCurretnFragment != 0) {
            Fragment oldFragment = getSupportFragmentManager()
                    .findFragmentById(idCurretnFragment);
            if (oldFragment != null) {
                transaction.hide(oldFragment);
            }
        }
        if (!TextUtils.isEmpty(nameFragmentToRemove)) {
            Fragment oldFragment = getSupportFragmentManager()
                    .findFragmentByTag(nameFragmentToRemove);
            if (oldFragment != null) {
                transaction.hide(oldFragment);
            }
        }
        try {
            // A commit after the activity has saved its state throws, and the exception is
            // swallowed. The fragment then stays tracked without being shown.
            transaction.commit();
        } catch (Exception ew) {
        }

    }

    /**
     * Relaunches through the package's launch intent and closes every activity of this task. A
     * missing launch intent throws a NullPointerException, which is recorded to Crashlytics, and
     * the app keeps running.
     */
    public void restartApp() {
        try {
            Intent mStartActivity = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            finishAffinity();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Удаляет возвышение под ActionBar
     */
    public void removeEvalationActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setElevation(0);
    }

    /**
     * Установить цвет для ActionBar
     */

    public void setColorForActionBar(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));

        }
    }

    /**
     * Изменить Title ActionBar
     *
     * @param titleActionBar
     */
    public void setActionBarTitle(String titleActionBar) {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(titleActionBar);
        }
    }

    public void setActionBarTitle(int titleActionBar) {
        setActionBarTitle(getResources().getString(titleActionBar));
    }

    /**
     * Sets the toolbar from the layout as the ActionBar
     */
    public void setUpCustomizeActionBar() {
        // Installs the layout toolbar as the ActionBar with white title text and a white-tinted
        // overflow icon. Without a toolbar in the layout, nothing is installed.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            Drawable overflowIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_vert_white_24dp);

            if (overflowIcon != null)
                overflowIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            toolbar.setOverflowIcon(overflowIcon);
        }
    }

    /**
     * Handles home, rate, the changes dialog, share, privacy and settings. Every branch then falls
     * through to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == android.R.id.home) {
            backToHome();
        } else if (menuId == R.id.action_rate_me) {
            try {

                // Opening the store from the menu also records the app as rated, which stops
                // showAppRate from setting up the prompt again.
                if (prefs != null) {
                    prefs.edit().putBoolean("ratedApp", true).apply();
                }
                MainActivity.feed(this);

            } catch (Exception er) {
            }
        } else if (menuId == R.id.changed) {
            showDescription(getString(R.string.chagdata));

        } else if (menuId == R.id.action_share) {
            // Shares a text built from the app name and a web store link for this package, through
            // the system chooser.
            String url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            String text = String.format(getString(R.string.info_share_app), getString(R.string.app_name), url);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));

        } else if (menuId == R.id.action_visit_website) {
            goPrivacy();

        } else if (menuId == R.id.action_settings) {
            showSetting();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUnableToStartDialogPositiveClick(UnableToStartDialogFragment dialog, UnableToStartDialogFragment.UnableToStartListener.UnableToStartOption option) {
        // Options are matched by ordinal, so this switch depends on the declaration order of
        // UnableToStartOption. Reordering that enum would change which branch runs.
        switch (option.ordinal()) {
            case 0: {
                if (Apps.getInstance().getActiveGameData().isMoreAppsNavigatesToPublisherPage()) {
                    Apps.getInstance().getActiveGameData().isPublisherStoreIdValid();
                }
            }
            break;
            case 1: {
                // Options 1 and 2 act on the fragment tagged "game". When that fragment is absent
                // or of another type, the click does nothing.
                GameFragment gameFragment = getCurrentFragmentAsGameFragment();
                if (gameFragment != null) {
                    gameFragment.doReplayInUnableToPlay();
                }
            }
            break;
            case 2: {
                GameFragment gameFragment = getCurrentFragmentAsGameFragment();
                if (gameFragment != null) {
                    gameFragment.doTryAgainInUnableToPlay();
                }
            }
            break;
        }
    }

    @Override
    public void onUnableToStartDialogNegativeClick(UnableToStartDialogFragment dialog) {

    }

}
