/*
 * Runs one spot-the-difference level: it reads the level's difference rectangles from the stages
 * and errors content provider, shows them on two image views that share one list of areas, writes
 * each found difference, the time spent and the hint and heart flags back to the provider, and
 * shows a win or loss popup. Level data arrives as ImageData, either from the "imagedata" argument
 * or from a queried cursor, and goes through loadLevel, then startLevelWithAd, then setupLevel,
 * which builds the markers and diffList. onDiffFound raises the score, calls saveProgress and, on
 * the last difference, showGameOver. showGameOver queries the next unsolved level to decide which
 * buttons appear, and on a loss it resets the level's rows. Lifecycle callbacks keep startTime and
 * timeSpent consistent across pause and resume, and save the game-over flags across recreation.
 */
package ru.galnero.differences.fivedef;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import ru.galnero.differences.AdLoading;
import ru.galnero.differences.DBFragment;
import ru.galnero.differences.MainActivity;
import ru.galnero.differences.R;
import ru.galnero.differences.fivedef.view.DiffArea;
import ru.galnero.differences.fivedef.view.DiffHintAnimator;
import ru.galnero.differences.fivedef.view.DiffsImageView;
import ru.galnero.differences.fivedef.view.GameSettings;
import ru.galnero.differences.fivedef.view.ParticleSystem;
import ru.galnero.differences.fivedef.view.SoundManager;
import ru.galnero.differences.fivedef.view.SoundProvider;
import ru.galnero.differences.fivedef.view.StringHelper;
import ru.galnero.differences.provider.Info;

/**
 * The fields hold one level's state. Most of them are filled in onCreateView and setupLevel, and
 * inner listeners and runnables read and change them through the outer instance.
 */
public class FragmentCompare extends DBFragment {

    /**
     * Index 0 is the top image and index 1 the bottom one, as onCreateView assigns them. Both
     * views get the same diffList instance, so marking an area found shows in both.
     */
    public DiffsImageView[] diffsImageViews;
    /**
     * Built by setupLevel from the error rows in _id order. onDiffFound takes a position in this
     * list and reads the row id from it.
     */
    public ArrayList<DiffArea> diffList;
    public Animation wrongPressAnimation;
    public ImageView hintButton;
    public View hintContainer;
    public TextView hintsLeft, winMessage;
    public GestureDetector gestureDetector;
    public ViewGroup completedDiffsContainer,
            gameOverPopup,
            gameOverNext,
            tryAgainContainer,
            gameOverPopupInside,
            gameOverParticles;
    public View wrongPositionContainer, imagesContainer;
    public ParticleSystem[] topMarkers, bottomMarkers;
    public ImageData imageData;
    /**
     * Restored as true when the fragment is recreated while the popup was up, so the repeated
     * showGameOver skips onBoardUpdated. It is cleared once that branch runs.
     */
    public boolean orientationChanged = false;
    /**
     * paused is kept by onPause and onResume. hintsEnabled goes false when a finished level with
     * no hints used is set up again. hasNextLevel is recomputed in showGameOver.
     */
    public boolean paused, hintsEnabled = true, hasNextLevel;
    public CompareCallbacks compareCallbacks;
    /**
     * Pixel size of each found-difference marker, read from a dimension resource in onCreateView
     * before setupLevel lays the markers out.
     */
    public int diffLeafSize;
    public int wrongPressSize;
    boolean includeSpecial;
    public ImageView gameOverNextIcon, livesMarker;
    public TextView gameOverNextText;
    public SoundProvider host;
    /**
     * Two task slots that onDestroyView cancels when they are non-null.
     */
    public BitmapLoadTask[] loadTasks = new BitmapLoadTask[2];
    public Bitmap hintsBitmap;
    /**
     * Both flags are set by handleFragmentReturn while paused and are consumed in onResume.
     */
    public boolean pendingHomeNavigation = false;
    public boolean pendingFragmentReturn = false;
    /**
     * Recycled and nulled in setupLevel and in onDestroyView, after the image views have dropped
     * their drawables.
     */
    public Bitmap currentBitmap;
    MainActivity mainActivity;
    /**
     * Indexed by the hearts left, 0 to 5. setupLevel computes 5 minus noHearts, so noHearts has to
     * stay within 0..5 or the lookup goes out of bounds.
     */
    public int[] heartIcons = new int[]{
            R.drawable.icon_heart_0,
            R.drawable.icon_heart_1,
            R.drawable.icon_heart_2,
            R.drawable.icon_heart_3,
            R.drawable.icon_heart_4,
            R.drawable.icon_heart_5,
    };
    public int[] hintChargingIcons = new int[]{
            R.drawable.icon_hints_charging_0,
            R.drawable.icon_hints_charging_1,
            R.drawable.icon_hints_charging_2,
            R.drawable.icon_hints_charging_3,
            R.drawable.icon_hints_charging_4,
            R.drawable.icon_hints_charging_5,
            R.drawable.icon_hints_charging_6,
            R.drawable.icon_hints_charging_7,
            R.drawable.icon_hints_charging_8,
            R.drawable.icon_hints_charging_9,
            R.drawable.icon_hints_charging_10
    };
    public int mode = 1;
    private FragmentManager fragmentManager;
    private Dialog mProgressDialog;
    /**
     * Epoch seconds minus the seconds already spent, so now minus startTime gives the total play
     * time across sessions.
     */
    public int startTime;
    public int hintsSampleSize;

    /*-----------------------------------------------------------------------------------------------
    Utility
    -----------------------------------------------------------------------------------------------*/
    private void createProgressDialog() {
        // requireActivity throws when the fragment is detached. Both showProgressDialog overloads
        // catch that and leave the dialog null.
        this.mProgressDialog = new Dialog(requireActivity());
        this.mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mProgressDialog.setContentView(R.layout.item_progress_bar);
        this.mProgressDialog.setCancelable(false);
        // Only the back key is consumed, so the loading dialog can't be dismissed with it. Other
        // keys pass through because the listener returns false for them.
        this.mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Dismissal is wrapped because the dialog's window may already be gone. Passing loaded as
     * false also shows the red "turn on internet" toast. onDestroyView passes true to close the
     * dialog quietly.
     */
    public void dimissProgressDialog(boolean loaded) {
        if (this.mProgressDialog != null) {
            try {
                this.mProgressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        if (!loaded) {
            showToastError(getString(R.string.turn_on_internet_to_check_levels));
        }
    }

    /**
     * Returns a cursor that the caller must close, or null when detached. Without special levels
     * it takes the first unsolved, unlocked chapter 1 level after the current one by (order_id,
     * image_nr); for example, at order 2 image 5, order 2 image 6 or any order 3 image qualifies.
     * If none is found it falls back to the first such level other than the current _id.
     */
    @SuppressLint("Range")
    public Cursor queryUnsolvedLevel(boolean includeSpecial) {
        // Stores the last requested mode in a field, so every call overwrites it.
        this.includeSpecial = includeSpecial;
        if (!isAlive()) {
            return null;
        } else if (!includeSpecial) {
            Cursor cursor = requireActivity().getContentResolver().query(Info.STAGES_URI, MainActivity.PROJECTION, "completed = ? AND locked = ? AND (order_id > ? OR ( order_id = ? AND image_nr > ?))  AND (chapter_id =? ) ", new String[]{"0", "0", StringHelper.appendIntAndString(new StringBuilder(), this.imageData.orderId, ""), StringHelper.appendIntAndString(new StringBuilder(), this.imageData.orderId, ""), StringHelper.appendIntAndString(new StringBuilder(), this.imageData.imageNumber, ""), "1"}, "order_id ASC,image_nr ASC LIMIT 1");
            // getCount does not move the cursor, so callers still have to call moveToFirst before
            // reading.
            if (cursor.getCount() != 0) {
                return cursor;
            }
            cursor.close();
            return requireActivity().getContentResolver().query(Info.STAGES_URI, MainActivity.PROJECTION, "completed = ? AND locked = ? AND _id != ? AND chapter_id =? ", new String[]{"0", "0", StringHelper.appendIntAndString(new StringBuilder(), this.imageData.levelId, ""), "1"}, "order_id ASC,image_nr ASC LIMIT 1");
        } else {
            Cursor cursor = requireActivity().getContentResolver().query(Info.STAGES_URI, MainActivity.PROJECTION, "completed = ? AND locked = ? AND (order_id > ? OR ( order_id = ? AND image_nr > ?))  AND (chapter_id =? OR chapter_id =? ) ", new String[]{"0", "0", StringHelper.appendIntAndString(new StringBuilder(), this.imageData.orderId, ""), StringHelper.appendIntAndString(new StringBuilder(), this.imageData.orderId, ""), StringHelper.appendIntAndString(new StringBuilder(), this.imageData.imageNumber, ""), "2", "1"}, "order_id ASC,image_nr ASC LIMIT 1");
            // With special levels allowed, a chapter 2 or chapter 1 row both return the same
            // cursor, already moved to the first row. Only an empty result reaches the fallback.
            if (cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("chapter_id")) == 2) {
                return cursor;
            } else if (cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("chapter_id")) == 1) {
                return cursor;
            } else {
                cursor.close();
                // The fallback searches chapter 1 only, so a chapter 2 level is returned only from
                // the ordered query above.
                return requireActivity().getContentResolver().query(Info.STAGES_URI, MainActivity.PROJECTION, "completed = ? AND locked = ? AND _id != ? AND chapter_id =? ", new String[]{"0", "0", StringHelper.appendIntAndString(new StringBuilder(), this.imageData.levelId, ""), "1"}, "order_id ASC,image_nr ASC LIMIT 1");
            }
        }
    }

    /**
     * Picks a random number from 0 to 4714 and returns the first unsolved, unlocked chapter 1 or 2
     * level whose order_id or image_nr is at least that number. If none matches, it returns the
     * first unsolved chapter 1 level whose _id differs from that number. The caller closes the
     * cursor, and the result is null when detached.
     */
    @SuppressLint("Range")
    public Cursor queryRandomLevel() {
        if (!isAlive()) {
            return null;
        }
        Random rnd = new Random();
        int id = rnd.nextInt(4715);
        Cursor cursor = requireActivity().getContentResolver().query(Info.STAGES_URI, MainActivity.PROJECTION, "completed = ? AND locked = ? AND (order_id >= ? OR image_nr >= ?)  AND (chapter_id =? OR chapter_id =? ) ", new String[]{"0", "0", String.valueOf(id), String.valueOf(id), "2", "1"}, "order_id ASC,image_nr ASC LIMIT 1");
        if (cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("chapter_id")) == 2) {
            return cursor;
        } else if (cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("chapter_id")) == 1) {
            return cursor;
        } else {
            cursor.close();
            return requireActivity().getContentResolver().query(Info.STAGES_URI, MainActivity.PROJECTION, "completed = ? AND locked = ? AND _id != ? AND chapter_id =? ", new String[]{"0", "0", String.valueOf(id), "1"}, "order_id ASC,image_nr ASC LIMIT 1");
        }
    }

    /**
     * Fills contentValues for the caller to write and returns (progress unlocked, special levels
     * unlocked). Until score equals max it only clears MainActivity.isFlagSet and returns (false,
     * false).
     */
    @SuppressLint("Recycle")
    public Pair<Boolean, Boolean> saveProgress(ContentValues contentValues) {
        int imageWasCompleted = 0;
        if (this.imageData.score != this.imageData.max) {
            MainActivity.isFlagSet = false;
            return new Pair<>(false, false);
        }
        // Elapsed seconds are taken from startTime. For example, startTime = now - 95 stores 95 in
        // time_spent.
        long time = (int) (System.currentTimeMillis() / 1000);
        this.imageData.timeSpent = ((int) time) - this.startTime;
        contentValues.put("completed", 1L);
        contentValues.put("time_spent", (long) this.imageData.timeSpent);
        // wasCompleted flips only once. Replaying a finished level, or finishing any chapter 2
        // level, leaves imageWasCompleted at 0, so nothing is unlocked.
        if (this.imageData.wasCompleted == 0) {
            this.imageData.wasCompleted = 1;
            contentValues.put("wascompleted", 1L);
            if (this.imageData.chapterId != 2) {
                imageWasCompleted = 1;
            }
        }
        if (imageWasCompleted == 0) {
            return new Pair<>(false, false);
        }
        // Unlocks the lowest locked chapter 1 level by order_id, then image_nr. Column 0 is its
        // _id and column 1 its image_nr.
        Cursor cursor = requireActivity().getContentResolver().query(Info.STAGES_URI, new String[]{"_id", "image_nr", "order_id"}, "locked = ? AND chapter_id = ? ", new String[]{"1", "1"}, "order_id ASC,image_nr ASC LIMIT 1");
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("locked", 0);
            int id = cursor.getInt(0);
            requireActivity().getContentResolver().update(Info.STAGES_URI, values, "_id = ? ", new String[]{"" + id});

            int levelType = 1;

            // Past the size threshold for chapter 1, a missing image pair for the newly unlocked
            // level is downloaded in the background. The result goes only to ScoreSaveCallback.
            if (cursor.getInt(1) > LevelUtils.getSizeThreshold(levelType)) {
                if (!LevelUtils.imagesExist(requireActivity(), levelType, cursor.getInt(1))) {
                    new ImagePairDownloadTask(requireContext(), levelType, cursor.getInt(1), new ScoreSaveCallback(this, cursor.getInt(1))).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // Every tenth level also unlocks the chapter 2 levels with order 3
            int specialUnlocked = 0;
            if (cursor.getInt(1) % 10 == 0) {
                specialUnlocked = 1;
                // The same values map (locked = 0) is reused for this bulk update. For example,
                // unlocking image_nr 30 gives 30 % 10 == 0, which unlocks the chapter 2 rows.
                String[] strArr = new String[2];
                strArr[0] = new StringBuilder().append(3).append("").toString();
                strArr[1] = "2";
                requireActivity().getContentResolver().update(Info.STAGES_URI, values, "order_id = ? AND chapter_id =? ", strArr);
            }
            cursor.close();
            return new Pair<>(true, specialUnlocked == 1);
        }
        cursor.close();
        // No locked chapter 1 level remains, but this still counts as a first completion.
        return new Pair<>(true, false);
    }


    /**
     * Releases every top marker, then every bottom marker, then nulls both arrays, so a second
     * call does nothing. A null array is skipped, but each element of a non-null array has to be
     * non-null.
     */
    public void releaseMarkers() {
        int bottomIndex = 0;
        int topIndex = 0;
        while (true) {
            if (this.topMarkers != null && topIndex < this.topMarkers.length) {
                this.topMarkers[topIndex].release();
                topIndex++;
            } else {
                while (true) {
                    if (this.bottomMarkers != null && bottomIndex < this.bottomMarkers.length) {
                        this.bottomMarkers[bottomIndex].release();
                        bottomIndex++;
                    } else {
                        this.topMarkers = null;
                        this.bottomMarkers = null;
                        return;
                    }
                }
            }
        }
    }

    /*-----------------------------------------------------------------------------------------------
    Functional
    -----------------------------------------------------------------------------------------------*/
    public void onDiffFound(final int position) {
        // Steps run in order: mark the error row found, raise the score, let saveProgress add
        // completion fields, then write score and those fields in one stage update. Only when the
        // score reaches max does it notify settings and show the win popup.
        if (!isAlive()) {
            return;
        }
        int diffIdx = this.diffList.get(position).index;

        ContentValues values = new ContentValues();
        values.put("found", 1);
        requireActivity().getContentResolver().update(Info.ERRORS_URI, values, "_id=?",
                new String[]{StringHelper.concatStringWithInt("", diffIdx)});

        this.imageData.score++;

        ContentValues contentValues = new ContentValues();
        contentValues.put("score", this.imageData.score);
        // Has to run before the stage update below, because the completion fields it adds go into
        // the same write.
        Pair<Boolean, Boolean> saveProgressPair = saveProgress(contentValues);
        boolean firstCompletion = saveProgressPair.first;
        boolean specialUnlocked = saveProgressPair.second;

        requireActivity().getContentResolver().update(Info.STAGES_URI, contentValues, "_id=?",
                new String[]{String.valueOf(imageData.levelId)});

        if (this.imageData.score != this.imageData.max) {
            return;
        }

        host.getSettings().incrementCompletions(new ShowMenuRunnable(), new HintAdRunnable());

        // Shows the win popup with a fade-in after 500 ms. The pair from saveProgress tells the
        // popup and callbacks whether progress or special levels were unlocked.
        showGameOver(true, true, firstCompletion, specialUnlocked, true, false);
    }

    /**
     * Stacks both bitmaps as layers of one LayerDrawable in the bottom view. The top view is not
     * touched here.
     */
    public void setImages(final Bitmap bitmap, final Bitmap bitmap2, int sampleSize) {
        BitmapDrawable[] layers = new BitmapDrawable[]{
                new BitmapDrawable(getResources(), bitmap),
                new BitmapDrawable(getResources(), bitmap2)
        };
        // Each drawable takes its bitmap's density so it isn't rescaled against the display
        // density.
        layers[0].setTargetDensity(bitmap.getDensity());
        layers[1].setTargetDensity(bitmap2.getDensity());
        diffsImageViews[1].setImageDrawable(new LayerDrawable(layers));

        // Sample sizes of 0 or below are stored as 1.
        this.diffsImageViews[1].sampleSize = sampleSize <= 0 ? 1 : sampleSize;


        // Posted so the refresh runs after the new drawable is laid out. The null check covers a
        // view that was cleared in the meantime.
        this.diffsImageViews[1].post(() -> {
            if (diffsImageViews[1] != null) {
                diffsImageViews[1].refreshLayout();
            }
        });
    }

    public void pulseView(View view) {
        // Scales from 1.0 to 1.15 about the view's center over 500 ms, reversing without end until
        // something calls clearAnimation on the view.
        view.clearAnimation();
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(scaleAnimation);
    }

    public void fadeInView(View view, int delay, int duration, float fromAlpha, float toAlpha, AnimationEndCallback animationEndCallback) {
        // fillAfter keeps the final alpha. The end callback runs only while the fragment is alive,
        // through AnimationEndListener.
        Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(new AnimationEndListener(animationEndCallback));
        // With a positive delay, DelayedAnimationRunnable first makes the view VISIBLE. This is
        // needed because showGameOver leaves the popup INVISIBLE when it animates. With no delay
        // the view's visibility is not changed.
        if (delay > 0) {
            new Handler().postDelayed(new DelayedAnimationRunnable(view, alphaAnimation), delay);
        } else {
            view.startAnimation(alphaAnimation);
        }
    }

    public void loadLevel(ImageData imageData, boolean showAd, boolean withAd) {
        // Does nothing to the level unless showAd is true. The "nextimagedata" argument is removed
        // in every case.
        Bundle arguments = getArguments();
        if (showAd) {
            // Assigned before any download, so later state checks already refer to the new level.
            this.imageData = imageData;
            // An image pair above the chapter's size threshold that isn't on the device is
            // downloaded first, and LevelLoadCallback starts the level when the download finishes.
            // Otherwise the level starts right away.
            if (imageData.imageNumber > LevelUtils.getSizeThreshold(imageData.chapterId) && !LevelUtils.imagesExist(requireContext(), imageData.chapterId, imageData.imageNumber)) {
                Toast.makeText(requireContext(), R.string.loading, Toast.LENGTH_SHORT).show();
                new ImagePairDownloadTask(requireContext(), imageData.chapterId, imageData.imageNumber, new LevelLoadCallback(imageData, withAd)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                startLevelWithAd(imageData, withAd);
            }
        }


        if (arguments != null) {
            if (arguments.containsKey("nextimagedata")) {
                arguments.remove("nextimagedata");
            }
        }
    }

    public void setupLevel() {
        // Order matters: the markers need diffLeafSize, the heart lookup needs imageData, and the
        // bitmaps are recycled only after both views drop their drawables, before new images load.
        showProgressDialog("Loading...");

        hasNextLevel = false;

        if (host != null) {
            SoundManager sm = host.getSoundManager();
            sm.playSound(sm.levelStartSound);
        }

        // Resumes the clock. For example, 40 seconds already spent gives startTime = now - 40.
        startTime = (int) (System.currentTimeMillis() / 1000) - imageData.timeSpent;

        completedDiffsContainer.removeAllViews();

        int diffsCount = imageData.max;
        int viewsMargin, width;

        // The marker step shrinks once there are more than 8 differences. With diffLeafSize 40 and
        // max 5, width = 40 and the container is 200. With max 10, width = 32 and the container is
        // 32*10 + 8 = 328, so the markers overlap.
        width = (int) (8.0F * diffLeafSize / (diffsCount > 8 ? diffsCount : 8.0F));
        ViewGroup.LayoutParams layoutParams = this.completedDiffsContainer.getLayoutParams();
        layoutParams.width = width * diffsCount + (diffLeafSize - width);
        completedDiffsContainer.setLayoutParams(layoutParams);

        for (int i = 0; i < diffsCount; i++) {
            View v = View.inflate(getActivity(), R.layout.diff_marker, null);
            View marker1 = View.inflate(getActivity(), R.layout.diff_marker, null);
            completedDiffsContainer.addView(v);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(diffLeafSize, diffLeafSize);
            viewsMargin = width * i;
            lp.leftMargin = viewsMargin;
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            v.setLayoutParams(lp);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(diffLeafSize, diffLeafSize);
            lp2.leftMargin = viewsMargin;
            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            marker1.setLayoutParams(lp2);
        }

        // Setting up a finished level again with no hints used switches hints off. In any other
        // case the label is refreshed.
        if (isLevelComplete() && imageData.noHints == 0) {
            this.hintsEnabled = false;
        } else {
            updateHintsLabel();
        }

        int maxWrongPositions = 5;
        // A finished level with no hearts lost shows all 5 hearts. Otherwise hearts are 5 -
        // noHearts; for example, noHearts 2 selects heart_3.
        int heartsLeft = isLevelComplete() && imageData.noHearts == 0 ? maxWrongPositions : maxWrongPositions - imageData.noHearts;
        livesMarker.setImageResource(heartIcons[heartsLeft]);

        diffsImageViews[0].setImageDrawable(null);
        diffsImageViews[1].setImageDrawable(null);

        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        if (hintsBitmap != null) {
            hintsBitmap.recycle();
            hintsBitmap = null;
        }

        System.gc();

        // Memory picks the image sample size: above 1500 MB gives 1, above 600 MB gives 2,
        // otherwise 3. For example, 1000 MB gives 2. The load is posted so it runs after the
        // container's layout pass.
        imagesContainer.post(new LoadImagesRunnable(this, compareCallbacks.getTotalMemoryMb() <= 1500.0f ? compareCallbacks.getTotalMemoryMb() <= 600.0f ? 3 : 2 : 1));

        if (isAlive()) {
            Cursor cursor = requireActivity().getContentResolver().query(
                    Info.ERRORS_URI,
                    new String[]{"_id", "left_side", "right_side", "top_side", "bottom_side", "found"},
                    "stage_id=?", new String[]{StringHelper.appendIntAndString(new StringBuilder(), this.imageData.levelId, "")},
                    "_id ASC"
            );

            this.diffList = new ArrayList<>();

            // Columns 1, 3, 2, 4 map left_side, top_side, right_side and bottom_side to RectF's
            // left, top, right and bottom order. Column 0, the row _id, becomes the area's index
            // for onDiffFound.
            if (cursor.moveToFirst()) {
                do {
                    DiffArea diffArea = new DiffArea(
                            new RectF(
                                    cursor.getInt(1),
                                    cursor.getInt(3),
                                    cursor.getInt(2),
                                    cursor.getInt(4)
                            ),
                            (int) cursor.getLong(0)
                    );
                    // A difference saved as found earlier is restored as found, so the views can
                    // show it again.
                    if (cursor.getInt(5) == 1) {
                        diffArea.state = DiffArea.DiffState.found;
                    }
                    this.diffList.add(diffArea);
                } while (cursor.moveToNext());
            }

            cursor.close();

            updateDiffMarkers();

            // Chapter 2 levels get different error paints. Both views share the one list instance.
            diffsImageViews[0].setupErrorPaints(imageData.chapterId == 2);
            diffsImageViews[0].diffAreas = diffList;
            diffsImageViews[1].setupErrorPaints(imageData.chapterId == 2);
            diffsImageViews[1].diffAreas = diffList;
        }
    }

    public DataHelper getHintState() {
        // Refreshes mainActivity and returns its dataHelper, or null when detached. Most callers
        // dereference the result without a check, so they rely on the fragment being attached.
        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            return mainActivity.dataHelper;
        }
        return null;
    }

    /*-----------------------------------------------------------------------------------------------
    Drawable updating and view effects
    -----------------------------------------------------------------------------------------------*/

    public void updateDiffMarkers() {
        // Markers reflect a count, not which areas were found. Score 2 of 5 lights markers 0 and 1
        // and leaves 2 to 4 unlit. A finished level lights every marker.
        for (int index = 0; index < completedDiffsContainer.getChildCount(); index++) {
            View view = completedDiffsContainer.getChildAt(index);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(isLevelComplete() || index < imageData.score ? R.drawable.icon_difference_true : R.drawable.icon_difference_false);
            }
        }
    }

    public final void onLevelReady() {
    }

    public boolean isLevelComplete() {
        // Compares the in-memory score only. The rows in the provider may be written after it
        // changes.
        return imageData.score == imageData.max;
    }

    public void updateHintsLabel() {
        if (getActivity() == null) {
            return;
        }
        // When no hint is available the label reads "AD", and a tap on the hint button then shows
        // an ad instead of a hint.
        String hintsLeftString = "AD";
        if (getHintState().hintsAvailable) {
            hintsLeftString = String.valueOf(getHintState().hintCounter);
        }
        hintsLeft.setText(hintsLeftString);
    }

    public void handleFragmentReturn() {
        // While paused, navigation is deferred through flags that onResume reads. When resumed
        // with no fragments in the parent manager, the images screen opens at once. In both cases
        // an existing "images" list is refreshed after 800 ms.
        if (paused) {
            List<Fragment> list = getParentFragmentManager().getFragments();
            int count = list != null ? list.size() : 0;
            if (count == 0) {
                // No fragments left; open the images screen on resume
                pendingHomeNavigation = true;
            } else {
                pendingFragmentReturn = true;
            }
        } else {
            List<Fragment> list = getParentFragmentManager().getFragments();
            int count = list != null ? list.size() : 0;
            if (count == 0) {
                // No fragments left; open the images screen
                MainActivity mainActivity = (MainActivity) requireActivity();
                mainActivity.openImagesScreen();
            }
        }

        Fragment fragment = getParentFragmentManager().findFragmentByTag("images");
        if (fragment instanceof ImageListFragment) {
            ImageListFragment imageListFragment = (ImageListFragment) fragment;
            new Handler().postDelayed(new RefreshRunnable(imageListFragment), 800);
        }
    }



    public void stopTimer() {
        // Does nothing once onDetach has nulled the callbacks.
        if (this.compareCallbacks != null) {
            this.compareCallbacks.onUserAction();
        }
    }

    public void showGameOver(boolean gameOver, boolean win, boolean firstCompletion, boolean specialUnlocked, boolean animateResponse, boolean longDelay) {
        // Passing false for gameOver hides the popup, releases the markers and restores the
        // activity's toggle, then returns. Passing true builds the popup contents and then fades
        // it in or shows it at once.
        gameOverPopup.clearAnimation();
        // Not over means GONE. Animating means INVISIBLE until DelayedAnimationRunnable reveals
        // it. Otherwise the popup is VISIBLE.
        gameOverPopup.setVisibility(!gameOver ? View.GONE : (animateResponse ? View.INVISIBLE : View.VISIBLE));

        // Saved by onSaveInstanceState, so a recreated fragment shows the popup again from
        // onCreateView without animation.
        this.gameOver = gameOver;
        this.gameOverWin = win;
        gameOverNext.clearAnimation();
        tryAgainContainer.clearAnimation();

        releaseMarkers();

        if (!gameOver) {
            if (getActivity() != null)
                ((ToggleCallbacks) requireActivity()).applyChange(false, "compareimage");
            orientationChanged = false;
            return;
        }

        LinkedList<View> views = new LinkedList<>();
        int rewardCount;

        LinkedList<Integer> prizes = new LinkedList<>();
        // Prize 0 is always present. Prize 1 is added for no hearts lost and prize 2 for no hints
        // used, and both are possible only on a win.
        prizes.add(0);

        // Skipped when the popup is rebuilt after recreation, so the activity hears about a result
        // only once.
        if (!orientationChanged && compareCallbacks != null) {
            compareCallbacks.onBoardUpdated(win, firstCompletion, specialUnlocked, imageData.chapterId);
            orientationChanged = false;
        }

        boolean noHeartsLost = false, noHintsUsed = false;
        if (win) {
            noHintsUsed = imageData.noHints == 0;
            noHeartsLost = imageData.noHearts == 0;
        }

        // The next chapter 1 level decides the continue button. It is queried here, before the
        // loss branch below resets this level's rows.
        Cursor cursor = queryUnsolvedLevel(false);

        // hasNextLevel also counts chapter 2 levels, but it is computed only on a win with sound
        // enabled, and is false otherwise.
        if (win && compareCallbacks != null && compareCallbacks.isSoundEnabled()) {

            Cursor cursor1 = queryUnsolvedLevel(true);
            // Whether any level is left to complete.
            hasNextLevel = cursor1 != null && cursor1.getCount() > 0;
            if (cursor1 != null)
                cursor1.close();
        } else {
            hasNextLevel = false;
        }

        // Hidden on a loss or when no unsolved level is left. When the cursor is null because the
        // fragment is detached, a win still shows it.
        gameOverNext.setVisibility(!win || (cursor != null && cursor.getCount() == 0) ? View.GONE : View.VISIBLE);

        boolean hasCallbacks = false;
        if (!win && compareCallbacks != null) {
            if (!compareCallbacks.isSoundEnabled()) {
                compareCallbacks.isHintAvailable();
            }
            hasCallbacks = true;
        }

        tryAgainContainer.setVisibility(!win ? View.VISIBLE : View.INVISIBLE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((LinearLayout) gameOverNext).setGravity(hasCallbacks ? Gravity.CENTER : Gravity.BOTTOM);
        }

        // For example, no hearts lost and no hints used gives prizes [0, 1, 2] and rewardCount 2.
        rewardCount = 0;

        if (noHeartsLost) {
            prizes.add(1);
            rewardCount = 1;
        }

        if (noHintsUsed) {
            prizes.add(2);
            rewardCount++;
        }

        if (!win) {
            // Views in this list stay hidden until the popup's fade ends, when
            // RevealAnimationListener receives them.
            views.add(tryAgainContainer);
        }

        if (win && cursor != null && cursor.getCount() != 0) {
            views.add(gameOverNext);
        }

        if (cursor != null) {
            cursor.close();
        }


        if (!win && getActivity() != null) {
            // A loss clears every found flag of the level and resets its score, completion, heart
            // and hint flags. Chapter 2 time restarts at 1 instead of 0, so
            // SpecialLevelClickListener later loads it directly, without the popup or ad.
            ContentValues values = new ContentValues();
            values.put("found", 0);
            requireActivity().getContentResolver().update(Info.ERRORS_URI, values, "stage_id=?", new String[]{StringHelper.newBuilder("").append(imageData.levelId).toString()});

            imageData.score = 0;
            imageData.noHearts = 0;
            imageData.noHints = 0;
            imageData.rewarded = 0;
            imageData.timeSpent = imageData.chapterId == 2 ? 1 : 0;

            ContentValues values1 = new ContentValues();
            values1.put("score", 0);
            values1.put("completed", 0);
            values1.put("no_hearts", 0);
            values1.put("no_hints", 0);
            values1.put("time_spent", imageData.chapterId == 2 ? 1 : 0);

            requireActivity().getContentResolver().update(Info.STAGES_URI, values1, "_id=?", new String[]{StringHelper.appendIntAndString(new StringBuilder(), imageData.levelId, "")});
        }

        gameOverNextIcon.setImageResource(R.drawable.selector_go_continue);
        gameOverNextText.setText(R.string.game_over_continue);

        Resources resources = getResources();
        if (win) {
            // A win always shows the message at index 1. A loss picks a random entry.
            winMessage.setText(resources.getStringArray(R.array.win_messages)[1]);
        } else {
            String[] strings = resources.getStringArray(R.array.lose_messages);
            winMessage.setText(strings[new Random().nextInt(strings.length)]);
        }

        if (animateResponse) {
            // The reward path passes longDelay for a 1200 ms wait instead of 500 ms. The fade then
            // lasts 800 ms.
            int delay = 500;
            if (longDelay) {
                delay = 1200;
            }
            fadeInView(gameOverPopup, delay, 800, 0.0f, 1.0f, new RevealAnimationListener(this, win, views, rewardCount, prizes));
        } else {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
            // Without animation the views appear at once, and the hint icon animation is posted
            // only above API 23.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                gameOverParticles.post(new HintIconAnimator(this, win));
            }
        }
    }

    public boolean gameOver = false, gameOverWin = false;

    /*-----------------------------------------------------------------------------------------------
    Lifecycle methods and callbacks
    -----------------------------------------------------------------------------------------------*/

    public void startLevelWithAd(ImageData imageData, boolean fromNext) {
        // With ads enabled and fromNext set, the reset and setup run only after the ad callback.
        // Otherwise they run at once. onLevelReady is called right away either way, before any ad
        // ends.
        if (host.getSettings().isAdEnabled() && fromNext) {
            AdLoading.getInstance().showAd(requireActivity(),
                    () -> createResetRunnable().run());
        } else {
            showGameOver(false, false, false, false, true, false);
            setupLevel();
        }
        onLevelReady();
    }

    private Runnable createResetRunnable() {
        return new ResetLevelRunnable();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the activity is a MainActivity. The callbacks and sound
        // host come from the same context, and host is set only when it implements
        // CompareCallbacks, which also assumes SoundProvider.
        mainActivity = (MainActivity) context;
        if (context instanceof CompareCallbacks) {
            this.compareCallbacks = (CompareCallbacks) context;
            host = (SoundProvider) context;
        }
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // On a rotation the fragment detaches and reattaches itself, so its view is rebuilt with
        // the new layout. fragmentManager is set in onCreateView, and failures go to Crashlytics.
        if (fragmentManager != null && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(this).attach(this).commit();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void findView() {

    }

    public void onGestureEvent(MotionEvent event) {
        updateDiffMarkers();
    }

    public boolean isAlive() {
        // Used as the guard before provider queries and delayed UI work.
        return getActivity() != null && !isDetached();
    }

    public boolean canShowEffects() {
        return isAlive() && !paused;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation key string, spelling included, has to match the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            gameOver = savedInstanceState.getBoolean("game_over", false);
            gameOverWin = savedInstanceState.getBoolean("game_over_win", false);
            orientationChanged = savedInstanceState.getBoolean("game_over_orirentation_changed", false);
        }

        Bundle args = getArguments();
        // setupLevel, called from onCreateView, dereferences imageData, so the argument is
        // required.
        if (args != null)
            imageData = (ImageData) args.getSerializable("imagedata");
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, dimensions and listeners are set before setupLevel, because setupLevel uses
        // diffLeafSize, the containers and both image views.
        View rootView = inflater.inflate(R.layout.fragment_compare_images, container, false);

        try {
            fragmentManager = getParentFragmentManager();
        } catch (Exception ignored) {
        }

        mainActivity = (MainActivity) getActivity();

        gameOverParticles = rootView.findViewById(R.id.game_over_particles);

        winMessage = rootView.findViewById(R.id.win_message);

        gameOverPopup = rootView.findViewById(R.id.game_over_popup);

        gameOverPopupInside = rootView.findViewById(R.id.game_over_popup_inside);
        gameOverNext = rootView.findViewById(R.id.game_over_next);
        tryAgainContainer = rootView.findViewById(R.id.try_again_container);
        gameOverNextIcon = rootView.findViewById(R.id.game_over_next_icon);
        gameOverNextText = rootView.findViewById(R.id.game_over_next_text);

        hintButton = rootView.findViewById(R.id.hint_button);
        hintContainer = rootView.findViewById(R.id.hint_container);
        hintsLeft = rootView.findViewById(R.id.hints_left);

        livesMarker = rootView.findViewById(R.id.lives_marker);

        wrongPositionContainer = rootView.findViewById(R.id.wrong_position_container);
        imagesContainer = rootView.findViewById(R.id.images_container);
        completedDiffsContainer = rootView.findViewById(R.id.completed_diffs_container);

        diffsImageViews = new DiffsImageView[2];

        this.diffsImageViews[0] = rootView.findViewById(R.id.top_image_compare);
        this.diffsImageViews[1] = rootView.findViewById(R.id.bottom_image_compare);
        this.diffsImageViews[0].setZoomEnabled(false);
        this.diffsImageViews[1].setZoomEnabled(false);
        this.diffsImageViews[0].setScaleType(ImageView.ScaleType.FIT_END);
        this.diffsImageViews[1].setScaleType(ImageView.ScaleType.FIT_START);

        this.tryAgainContainer.setOnClickListener(new TryAgainClickListener());
        // Returning true consumes every touch that lands on the popup, so it doesn't reach the
        // listener below.
        this.gameOverPopup.setOnTouchListener(new ConsumeTouchListener(this));

        this.gameOverNext.setOnClickListener(new NextLevelClickListener());


        this.wrongPressSize = getResources().getDimensionPixelSize(R.dimen.wrong_press_size);
        this.diffLeafSize = getResources().getDimensionPixelSize(R.dimen.diff_leaf_size);

        gestureDetector = new GestureDetector(requireContext(), new CompareGestureListener(this));
        imagesContainer.setOnTouchListener(new DragTouchListener());
        hintButton.setOnClickListener(new HintClickListener());

        // Runs on every view creation, including the detach and attach after a rotation.
        setupLevel();

        // Shown without animation because the level was already over before recreation.
        if (gameOver) {
            showGameOver(true, gameOverWin, false, false, false, false);
        }


        RelativeLayout.LayoutParams layoutParams;

        if (this.gameOverPopupInside != null && isAlive()) {
            layoutParams = (RelativeLayout.LayoutParams) this.gameOverPopupInside.getLayoutParams();
            // The bottom margin comes from resolveIndex(false) on the activity.
            layoutParams.setMargins(0, 0, 0, ((ToggleCallbacks) requireActivity()).resolveIndex(false));
            this.gameOverPopupInside.setLayoutParams(layoutParams);
        }
        if (this.hintsEnabled && !host.getSettings().hasCompletions()) {
            int hintsCount = getHintState().hintCounter;
        }

        // Installed for each new view. onDetach clears it.
        getHintState().hintListener = new HintTickListener(this);

        rootView.setOnTouchListener(new ConsumeRootTouchListener(this));

        return rootView;
    }

    public void onDestroyView() {
        // Drawables are cleared before the bitmaps are recycled, so no view draws a recycled
        // bitmap. Cancellation errors are ignored, and the dialog closes without the offline
        // toast.
        this.diffsImageViews[0].setImageDrawable(null);
        this.diffsImageViews[1].setImageDrawable(null);
        if (this.currentBitmap != null) {
            this.currentBitmap.recycle();
            this.currentBitmap = null;
        }
        if (this.hintsBitmap != null) {
            this.hintsBitmap.recycle();
            this.hintsBitmap = null;
        }
        try {
            AsyncTask asyncTask = loadTasks[0];
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            asyncTask = loadTasks[1];
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
        } catch (Throwable ignored) {
        }
        dimissProgressDialog(true);
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
        getHintState().hintListener = null;
        // Nulling the callbacks and host lets the null checks in later listeners and runnables
        // skip them.
        compareCallbacks = null;
        host = null;
    }

    public void onPause() {
        paused = true;
        // Time is not stored once the level is over. Otherwise the elapsed seconds, at least 1,
        // are written. For example, startTime = now - 40 stores 40.
        if (getActivity() != null && !gameOver) {
            ContentValues contentValues = new ContentValues();
            int seconds = (int) (((System.currentTimeMillis()) / 1000L) - this.startTime);
            if (seconds < 1) {
                seconds = 1;
            }
            this.imageData.timeSpent = seconds;
            contentValues.put("time_spent", seconds);
            requireActivity().getContentResolver().update(Info.STAGES_URI, contentValues, "_id=?",
                    new String[]{String.valueOf(this.imageData.levelId)});
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        paused = false;
        // Restarts the clock from the stored time, including the value onPause just wrote.
        startTime = (int) ((System.currentTimeMillis() / 1000L)) - imageData.timeSpent;
        // Navigation deferred by handleFragmentReturn while paused runs here.
        // pendingFragmentReturn is only cleared.
        if (pendingHomeNavigation) {
            pendingHomeNavigation = false;
            mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                ImageListFragment fragment = new ImageListFragment();
                mainActivity.showFragment(fragment, "images", true, true);
            }
        }
        if (pendingFragmentReturn) {
            pendingFragmentReturn = false;
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("game_over", gameOver);
        outState.putBoolean("game_over_win", gameOverWin);
        // The orientation flag is written only while over, so onCreate restores true only in that
        // case.
        if (gameOver) {
            outState.putBoolean("game_over_orirentation_changed", true);
        }
        super.onSaveInstanceState(outState);
    }

    public void showProgressDialog(int res) {
        // The dialog is created lazily. If creation throws, it stays null and nothing is shown.
        // The int overload resolves a string resource, and the String overload below takes the
        // text as is.
        if (this.mProgressDialog == null) {
            try {
                createProgressDialog();
            } catch (Exception ignored) {
            }
        }
        if (this.mProgressDialog != null) {
            ((TextView) this.mProgressDialog.findViewById(R.id.tv_message)).setText(getString(res));
            if (!this.mProgressDialog.isShowing()) {
                this.mProgressDialog.show();
            }
        }
    }

    public void showToastError(String message) {
        // The styled toast has white centered text on red. requireNonNull throws when getView
        // returns null, which the outer catch absorbs, so the toast still shows unstyled.
        Toast toast = Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        try {
            TextView textView = Objects.requireNonNull(toast.getView()).findViewById(android.R.id.message);
            View view = toast.getView();
            if (textView != null && view != null) {
                textView.setTextColor(Color.WHITE);
                try {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } catch (Exception ignored) {
                }
                view.setBackgroundColor(Color.RED);
            }
        } catch (Exception ignored) {
        }
        toast.show();
    }

    public void showProgressDialog(String message) {
        if (this.mProgressDialog == null) {
            try {
                createProgressDialog();
            } catch (Exception ignored) {
            }
        }
        if (this.mProgressDialog != null) {
            ((TextView) this.mProgressDialog.findViewById(R.id.tv_message)).setText(message);
            if (!this.mProgressDialog.isShowing()) {
                this.mProgressDialog.show();
            }
        }
    }

    /**
     * Receives the finished animation from AnimationEndListener, which calls it only while the
     * fragment is alive.
     */
    public interface AnimationEndCallback {
        void onAnimationEnd(Animation animation);
    }

    public class BackHomeClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // The timer stops before leaving the screen for home.
            FragmentCompare.this.stopTimer();
            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.backToHome();
        }
    }

    public class AdClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // The ad callback always passes true, so the level is granted as solved whatever the
            // ad did.
            AdLoading.getInstance().showAd(requireActivity(), () -> createRewardCallback(view).accept(true));
        }

        private AdRewardCallback createRewardCallback(final View view) {
            return new AdRewardCallback(view);
        }

        public class AdRewardCallback implements ResultCallback<Boolean> {
            public final View view;

            public AdRewardCallback(View view) {
                this.view = view;
            }

            public void accept(Boolean adShowed) {
                // Marks the level solved as a reward: the hint and heart flags set to 1 rule out
                // prizes 1 and 2. It writes the stage and all error rows, marks every area found,
                // then shows the win popup with the long delay.
                FragmentCompare.this.host.getSettings().incrementCompletions(this::incrementRateShowCount, this::refreshHints);
                FragmentCompare fragment = FragmentCompare.this;
                if (fragment.getActivity() != null) {
                    fragment.imageData.rewarded = 1;
                    fragment.imageData.noHearts = 1;
                    fragment.imageData.noHints = 1;
                    fragment.imageData.score = fragment.imageData.max;
                    ContentValues values = new ContentValues();
                    values.put("score", fragment.imageData.max);
                    values.put("no_hints", 1);
                    values.put("no_hearts", 1);
                    // Called after score is set to max, so the completion fields and unlocks apply
                    // as for a normal win.
                    Pair<Boolean, Boolean> pair = fragment.saveProgress(values);
                    fragment.requireActivity().getContentResolver().update(Info.STAGES_URI, values, "_id=?", new String[]{String.valueOf(fragment.imageData.levelId)});

                    ContentValues values1 = new ContentValues();
                    values1.put("found", 1);
                    fragment.requireActivity().getContentResolver().update(Info.ERRORS_URI, values1, "stage_id=?", new String[]{String.valueOf(fragment.imageData.levelId)});

                    int i = 0;
                    while (true) {
                        DiffsImageView[] imageViews = fragment.diffsImageViews;
                        // The loop runs once per view and then finishes in this branch. Both views
                        // share diffList, so the second pass finds the areas already marked.
                        if (i >= imageViews.length) {
                            fragment.showGameOver(true, true, pair.first, pair.second, true, true);
                            fragment.onLevelReady();

                            Bundle arguments = fragment.getArguments();
                            if (arguments != null) {
                                // Removes the "completelevel" argument after the reward is
                                // applied.
                                arguments.remove("completelevel");
                            }

                            fragment.diffsImageViews[0].onLevelComplete();
                            fragment.diffsImageViews[1].onLevelComplete();
                            break;
                        } else {
                            DiffsImageView imageView = imageViews[i];

                            for (DiffArea area : imageView.diffAreas) {
                                area.state = DiffArea.DiffState.found;
                            }

                            imageView.invalidate();
                            i++;
                        }
                    }
                }
            }

            private void refreshHints() {
                DataHelper dataHelper = FragmentCompare.this.getHintState();
                if (dataHelper != null) {
                    dataHelper.requestTick(true);
                }
            }

            private void incrementRateShowCount() {
                ((MainActivity) FragmentCompare.this.requireActivity()).incrementRateShowCount();
            }
        }
    }

    public class ConsumeTouchListener implements View.OnTouchListener {
        /**
         * The argument is ignored. onTouch consumes every event.
         */
        public ConsumeTouchListener(FragmentCompare fragmentCompare) {
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    public class NextLevelClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // A coin flip either switches the activity with changeType(10) or loads a random
            // unsolved level. When no level is found, it falls back to the same changeType call.
            if (new Random().nextBoolean()) {
                // The cached activity is replaced when it is null or destroyed before use.
                if (mainActivity == null || mainActivity.isDestroyed())
                    mainActivity = (MainActivity) getActivity();
                if (mainActivity != null && !mainActivity.isDestroyed())
                    mainActivity.changeType(10);
            } else {
                stopTimer();
                Cursor cursor = null;
                try {
                    cursor = queryRandomLevel();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                ImageData imageData = null;

                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    if (cursor.moveToFirst()) {
                        imageData = new ImageData(cursor);
                        if (compareCallbacks != null) {
                            compareCallbacks.canContinueLevel(null, FragmentCompare.this);
                        }
                        // Called with showAd true and withAd false, so the level loads, or
                        // downloads first, without an ad.
                        loadLevel(imageData, true, false);
                    }

                    if (imageData != null) {
                        try {
                            MainActivity mainActivity = (MainActivity) requireActivity();
                            GameSettings gameSettings = mainActivity.getSettings();
                            SharedPreferences.Editor edit = gameSettings.prefs.edit();
                            // The chosen level id is stored as last_played_position. Failures go
                            // to Crashlytics.
                            edit.putInt("last_played_position", imageData.levelId).apply();
                        } catch (Exception ignored) {
                            FirebaseCrashlytics.getInstance().recordException(ignored);
                        }
                    }
                    cursor.close();
                } else {
                    if (cursor != null)
                        cursor.close();
                    if (mainActivity == null || mainActivity.isDestroyed())
                        mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null && !mainActivity.isDestroyed())
                        mainActivity.changeType(10);
                }
            }
        }
    }

    public class HintClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Taps are ignored on a finished level. While hints remain and the game isn't over,
            // each view gets a hint animator for its hit rectangle. Otherwise an ad is offered,
            // unless one is already showing.
            if (isLevelComplete()) {
                return;
            }
            if (!gameOver && getHintState().hintsAvailable) {
                MainActivity mainActivity = (MainActivity) requireActivity();
                // The timer is stopped for a hint only when the activity's music flag is on.
                if (mainActivity.musicOn) {
                    stopTimer();
                }
                for (DiffsImageView iv : diffsImageViews) {
                    Rect rect = new Rect();
                    iv.getHitRect(rect);
                    iv.setHintImpl(new DiffHintAnimator(FragmentCompare.this, iv, rect));
                    iv.refreshLayout();
                }

                // Only the first hint of a level is written to the row, so no_hints stays 1 once
                // set.
                if (isAlive() && imageData.noHints == 0) {
                    imageData.noHints = 1;

                    ContentValues values = new ContentValues();
                    values.put("no_hints", 1);
                    requireActivity().getContentResolver().update(Info.STAGES_URI, values, "_id=?",
                            new String[]{String.valueOf(imageData.levelId)});
                }

                DataHelper dataHelper = getHintState();
                if (dataHelper.hintCounter > 0) {
                    dataHelper.hintCounter--;
                    dataHelper.saveState();
                }
                // At zero hints the hints become unavailable and the timer resets. A tick is
                // requested only when settings report no completions.
                if (dataHelper.hintCounter <= 0) {
                    dataHelper.hintsAvailable = false;
                    dataHelper.hintTimer = 0;
                    if (!host.getSettings().hasCompletions()) {
                        dataHelper.requestTick(false);
                    }
                }
                updateHintsLabel();
            } else if (!getHintState().adShowing) {
                AdLoading.getInstance().showAd(requireActivity(), this::refreshHints);
            }
        }

        private void refreshHints() {
            DataHelper dataHelper = getHintState();
            if (dataHelper != null) {
                dataHelper.requestTick(true);
            }
        }
    }

    public class ResetLevelRunnable implements Runnable {
        /**
         * Hides the popup and sets up the current imageData again.
         */
        public void run() {
            showGameOver(false, false, false, false, true, false);
            setupLevel();
        }
    }

    public class LevelLoadCallback implements ResultCallback<Boolean> {
        public final ImageData imageData;
        public final boolean withAd;

        public LevelLoadCallback(ImageData imageData, boolean withAd) {
            this.imageData = imageData;
            this.withAd = withAd;
        }

        /**
         * Runs when a download started by loadLevel finishes. On failure a pending toast is shown
         * and the current level stays.
         */
        public void accept(Boolean success) {
            // The player may have left the level while its pictures were downloading.
            if (!isAlive()) {
                return;
            }
            if (success) {
                startLevelWithAd(this.imageData, withAd);
            } else {
                Toast.makeText(getContext(), R.string.pending_level_text, Toast.LENGTH_SHORT).show();
                int position = this.imageData.imageNumber;
            }
        }
    }

    public class DelayedAnimationRunnable implements Runnable {
        public final View targetView;
        public final Animation animation;

        public DelayedAnimationRunnable(View view, Animation animation) {
            this.targetView = view;
            this.animation = animation;
        }

        public void run() {
            // Skipped once the fragment is gone. Otherwise the view is made visible before
            // animating, because it was left INVISIBLE.
            if (isAlive()) {
                targetView.setVisibility(View.VISIBLE);
                targetView.startAnimation(animation);
            }
        }
    }

    public class AnimationEndListener implements Animation.AnimationListener {
        public final AnimationEndCallback callback;

        public AnimationEndListener(AnimationEndCallback callback) {
            this.callback = callback;
        }

        public void onAnimationEnd(Animation animation) {
            if (isAlive()) {
                callback.onAnimationEnd(animation);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    public class HomeClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // The callbacks hear onGameEnded even when the fragment is no longer alive. Navigation
            // home needs the fragment to be alive.
            stopTimer();
            if (compareCallbacks != null) {
                compareCallbacks.onGameEnded();
            }
            if (!isAlive()) {
                return;
            }
            ((MainActivity) requireActivity()).backToHome();
        }
    }

    public class ConsumeRootTouchListener implements View.OnTouchListener {
        public ConsumeRootTouchListener(FragmentCompare fragmentCompare) {
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    public class SpecialLevelClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Takes the first unsolved level, chapter 2 included. Any level other than a fresh
            // chapter 2 one (time 0, never completed) loads directly. A fresh one goes through an
            // ad, and the first time it waits for the confirmation dialog.
            final FragmentCompare controller = FragmentCompare.this;

            if (controller.compareCallbacks == null) {
                return;
            }

            Cursor cursor = controller.queryUnsolvedLevel(true);
            if (cursor != null && cursor.moveToFirst()) {
                ImageData data = new ImageData(cursor);

                if (data.chapterId != 2 || data.timeSpent != 0 || data.wasCompleted != 0) {
                    controller.loadLevel(data, true, false);
                } else {
                    SpecialLevelRunnable runnable = new SpecialLevelRunnable(data);
                    MainActivity mainActivity = (MainActivity) controller.requireActivity();
                    GameSettings gameSettings = mainActivity.getSettings();
                    SharedPreferences preferences = gameSettings.prefs;
                    // The flag in the settings preferences decides whether the dialog shows. The
                    // positive button receives the settings and the runnable.
                    boolean seenPopup = preferences.getBoolean("seen_special_lvl_popup", false);

                    if (seenPopup) {
                        runnable.run();
                    } else {
                        new AlertDialog.Builder(controller.getContext())
                                .setTitle(controller.requireActivity().getResources().getString(R.string.special_level_popup))
                                .setIcon(R.drawable.icon_difference_true)
                                .setMessage(controller.requireActivity().getResources().getString(R.string.special_level_popup_2))
                                .setPositiveButton(controller.requireActivity().getResources().getString(R.string.start),
                                        new SpecialPopupClickListener(FragmentCompare.this, gameSettings, runnable))
                                .setNegativeButton(controller.requireActivity().getResources().getString(R.string.cancel), null)
                                .create().show();
                    }
                }
            }

            // The cursor is closed in every path, after ImageData has read from it.
            if (cursor != null) {
                cursor.close();
            }
        }

        public class SpecialLevelRunnable implements Runnable {
            public final ImageData imageData;

            public SpecialLevelRunnable(ImageData imageData) {
                this.imageData = imageData;
            }

            @Override
            public void run() {
                // Shows an ad, then loads the stored level with no further ad.
                AdLoading.getInstance().showAd(requireActivity(), this::loadLevel);
            }

            private void loadLevel() {
                FragmentCompare.this.loadLevel(this.imageData, true, false);
            }
        }
    }

    public class ShowMenuRunnable implements Runnable {
        public void run() {
            ((MainActivity) requireActivity()).incrementRateShowCount();
        }
    }

    public class HintAdRunnable implements Runnable {
        public void run() {
            // Requests a hint tick when the data helper is reachable, and skips it when detached.
            DataHelper dataHelper = getHintState();
            if (dataHelper != null) {
                dataHelper.requestTick(true);
            }
        }
    }

    public class TryAgainClickListener implements View.OnClickListener {
        /**
         * Informs the callbacks, hides the popup and sets up the same level again. showGameOver
         * has already reset its rows on the loss.
         */
        public void onClick(View view) {
            stopTimer();
            if (compareCallbacks != null) {
                compareCallbacks.canContinueLevel(null, FragmentCompare.this);
            }
            showGameOver(false, false, false, false, true, false);
            setupLevel();
        }
    }

    public class DragTouchListener implements View.OnTouchListener {
        public PointF startPoint = new PointF();

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The gesture detector sees each event first. handleTouch runs on both views, but
            // handled keeps only the bottom view's result because each pass overwrites it.
            gestureDetector.onTouchEvent(motionEvent);
            boolean handled = false;

            for (DiffsImageView imageView : diffsImageViews) {
                handled = imageView.handleTouch(view, motionEvent, this.startPoint.x, this.startPoint.y);
            }
            if (!handled) {
                return false;
            }

            PointF touchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
            DiffsImageView leftImage = diffsImageViews[0];
            // In the none, drag or fling state, ACTION_DOWN records the start point. A move while
            // dragging updates it, so the next move is measured from the previous one.
            if (leftImage.getState() == DiffsImageView.TouchState.NONE ||
                    leftImage.getState() == DiffsImageView.TouchState.DRAG ||
                    leftImage.getState() == DiffsImageView.TouchState.FLING) {
                int eventType = motionEvent.getAction();
                if (eventType == MotionEvent.ACTION_DOWN) {
                    this.startPoint.set(touchPoint);
                    return true;
                }
                if (eventType == MotionEvent.ACTION_MOVE && leftImage.getState() == DiffsImageView.TouchState.DRAG) {
                    this.startPoint.set(touchPoint.x, touchPoint.y);
                }
            }
            return true;
        }
    }

    public class ScoreSaveCallback implements ResultCallback<Boolean> {
        public final int imageId;

        public ScoreSaveCallback(FragmentCompare fragmentCompare, int imageId) {
            this.imageId = imageId;
        }

        public void accept(Boolean success) {
            if (!success) {
                StringHelper.newBuilder("failure").append(this.imageId);
            }
        }
    }

    /**
     * Implemented by the host activity. onAttach wires it only when the context implements it, and
     * callers null-check it.
     */
    public interface CompareCallbacks extends NavigationListener {
        void onBoardSideChanged(boolean found);

        void onGameEnded();

        boolean canContinueLevel(ImageData imageData, FragmentCompare fragmentCompare);

        double getTotalMemoryMb();

        boolean isSoundEnabled();

        boolean isHintAvailable();

        void onBoardUpdated(boolean win, boolean firstCompletion, boolean specialUnlocked, int chapterId);

        void onUserAction();
    }
}
