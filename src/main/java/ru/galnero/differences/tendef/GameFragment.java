/*
 * Runs one spot-the-difference round on two stacked images: it picks the next level to play or
 * download, loads it, then handles taps, hints, skips, five lives and an optional countdown. A
 * loop thread (GameThreadLoop) is started in the constructor and restarted in onCreateView.
 * gameThreadTick advances the timed parts of each GameState, and UI work is posted back with
 * runOnUiThread. Found and hinted differences are painted into canvasTop and canvasBottom, which
 * are rebuilt from the shared background bitmap plus the per-item patches in itemsSeparated. When
 * no level can start, showDownloadOrFinishSkipped walks a chain of private builders that share the
 * pending* fields as scratch registers, logs analytics, and ends in a ResultRecord handed to the
 * activity's dialog. The alreadyTried sets keep, per LevelStage, the level ids to leave out of the
 * next choice.
 */
package ru.galnero.differences.tendef;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.util.TextUtils;

import ru.galnero.differences.AdLoading;
import ru.galnero.differences.Apps;
import ru.galnero.differences.DBFragment;
import ru.galnero.differences.MainActivity;
import ru.galnero.differences.MainApplication;
import ru.galnero.differences.R;
import ru.galnero.differences.tendef.locale.Level;
import ru.galnero.differences.tendef.locale.LevelItem;
import ru.galnero.differences.tendef.locale.LevelItemZone;
import ru.galnero.differences.tendef.locale.LevelsMeta;
import ru.galnero.differences.tendef.sto.EntryList;
import ru.galnero.differences.tendef.sto.IndexedEntry;
import ru.galnero.differences.tendef.sto.storage.SharedPrefsStorage;

public class GameFragment extends DBFragment
		implements OnPhotoTapListener, InterstitialListener, FragmentInteractionListener
{
	public static final int CHECK_AD_NOTIFICATOR_EVERY_SEC = 10;
	/**
	 * Length of a fade in hide mode: tickDisappear turns elapsed milliseconds into a 0..1 fraction
	 * of this, so 1650 ms gives 0.5 and alpha 128, and the entry is dropped once more than 3300 ms
	 * have passed.
	 */
	public static final long DISAPPEAR_TIME_MSEC = 3300;
	public static final boolean TRACE_EVENTS = true;
	/**
	 * Incremented on every onAttach of any instance and never decremented here.
	 */
	public static int NUM = 0;
	public static final int THREAD_SLEEP_MS = 60;
	public static final int THREAD_SLEEP_MIN_MS = 20;
	public static final int THREAD_SLEEP_MAX_MS = 60;
	/**
	 * Steps per hint pulse. tickHint changes pulse when a step starts with hintingIteration above
	 * this, so each of the three pulses draws 12 steps (iterations 0 to 11).
	 */
	public static final int MAX_HINT_ITERATION = 10;
	/**
	 * Seconds that END_LEVEL_BY_ALL_FOUND waits before tickEndLevel posts ShowNextButtonTask.
	 */
	public static final float STAY_IN_END_LEVEL_BY_ALL_FOUND_SEC = 1.22f;
	public static final float NORMAL_CIRCLE_COEFF = 1f;
	/**
	 * Radius factor for marks in SMALL_CIRCLE mode, chosen by getCircleCoeff; every other mode
	 * uses NORMAL_CIRCLE_COEFF.
	 */
	public static final float SMALL_CIRCLE_COEFF = 0.5f;
	/**
	 * Minimum time between hint steps. tickHint resets the countdown to this value rather than
	 * carrying the overshoot, so a tick longer than 0.05 s still yields exactly one step.
	 */
	public static final float HINTING_VIEW_STATE_TIME_SEC = 0.05f;
	public FragmentInteractionListener interactionListener;
	public Level level;
	public boolean isReplay;
	public Bitmap background;
	public Paint paint;
	public Paint paintBg;
	public Paint paintDisappear;
	public ZoomAttacher mAttacherBottom;
	public OnMatrixChangedListener onMatrixChangedListenerBottom;
	public ZoomAttacher mAttacherTop;
	public OnMatrixChangedListener onMatrixChangedListenerTop;
	public Button nextButton;
	public boolean isGameThreadRun;
	/**
	 * Aspect factors compared in markOval: when ratioW is below ratioH the mark is widened in x by
	 * ratioH / ratioW, and in the opposite case it is widened in y.
	 */
	public float ratioW;
	public float ratioH;
	/**
	 * Canvases that draw into the top and bottom images; the revert helpers repaint them from
	 * background before marks or patches are added.
	 */
	public Canvas canvasTop;
	public Canvas canvasBottom;
	// The game thread walks and prunes this list while the UI thread adds to it.
	public List<DisappearingItem> disappears = new CopyOnWriteArrayList<>();
	/**
	 * Guards the writes to disappears (add, clear, bulk add); tickDisappear removes expired
	 * entries without it and relies on the copy-on-write list for safe iteration.
	 */
	public final Object disappearsLock = new Object();
	public ViewGroup downloadingLayout;
	public boolean doTick = true;
	/**
	 * Step counter within the current hint pulse; tryToDrawHint turns it into the oval's scale.
	 */
	public int hintingIteration;
	/**
	 * Hint pulse number: even pulses shrink the oval and odd pulses grow it, and the hint ends
	 * when this passes 2.
	 */
	public int hintIterationState;
	/**
	 * The unfound item chosen by hintPressed; tickHint does nothing while it is null.
	 */
	public LevelItem levelItemToHint;
	public boolean isHinting;
	/**
	 * Per-item patches indexed by LevelItem.getIdx(). drawItemToBottom pastes them onto the bottom
	 * canvas at the item's left and top corner, and these patches are what makes the two images
	 * differ.
	 */
	public Bitmap[] itemsSeparated;
	public int imagesLoadedCount;
	/**
	 * Set by showLevel and cleared on entering PRE_PLAY, so items already found in a loaded level
	 * are painted once per load.
	 */
	public boolean needAddMarks;
	public Matrix finalMatrix = new Matrix();
	/**
	 * Seconds spent in the current state; setGameState sets it back to zero.
	 */
	public double timePassedInCurrentStateSec;
	public GameStats userGameplayStatsCollector;
	public Animation wrongPositionAnimation;
	public GameConstants.CircleMode foundDiffAppearingMode;
	public long lastClick;
	public int clicksInSec;
	public SoundPool soundPool;
	/**
	 * Sound ids returned by SoundPool.load in onCreate; playSound compares against them to hold
	 * back the wrong and win sounds until their loaded flags are set.
	 */
	public int soundIDWrong;
	public int soundIDFound;
	public int soundIDWin;
	public int soundIDHint;
	/**
	 * Id of the level in progress. It keys saved progress, the saved countdown and the
	 * alreadyTried sets.
	 */
	public int levelIdToPlay;
	/**
	 * True between onPause and onResume; tickTimer does not advance the countdown while it is set.
	 */
	public boolean isPaused;
	/**
	 * Load flags for the four sounds; playSound checks only loadedWrong and loadedWin.
	 */
	public boolean loadedWrong;
	public boolean loadedFound;
	public boolean loadedWin;
	public boolean loadedHint;
	/**
	 * Pixel size of one found-count marker. setFirstScreen overlaps neighbouring markers so that
	 * each one steps by 80% of this size.
	 */
	public int diffLeafSize;
	/**
	 * Per-stage sets of level ids to leave out when choosing the next level.
	 * getAlreadyTriedArrayPointer creates them lazily, and getAlreadyTried reads them as a merged
	 * copy.
	 */
	public Set<Integer> alreadyTriedToLoadLevelIds;
	public Set<Integer> alreadyTriedToDownloadLevelIds;
	public Set<Integer> alreadyTriedToPlayAfterSkipLevelIds;
	public Set<Integer> alreadyTriedToFinishLevelIds;
	/**
	 * Countdown for the timed states. setGameState loads it together with timeInGameStateWas, the
	 * tick methods subtract each tick's seconds, and the ratio left / was serves as progress.
	 */
	public float timeInGameStateLeft;
	public float timeInGameStateWas;
	/**
	 * Download failures counted by incDownloadFailCount against the configured extra attempts;
	 * onCreateView resets it.
	 */
	public int failDownloadCount;
	/**
	 * In replay, when true, setFirstScreen skips its first lookup of an already downloaded replay
	 * level and goes straight to getAnyReplayLevel.
	 */
	public boolean replayPriorityToDownload;
	public Thread gameThread;
	/**
	 * Seconds left until the next hint step.
	 */
	public float hintChangeViewStateTimeSecLeft;
	/**
	 * Countdown seconds used so far in timed mode. saveTimer stores the whole seconds per level
	 * and loadTimer restores them.
	 */
	public float passedTimerTime;
	public int num = 0;
	public ImageView imageTop;
	public ImageView imageBottom;
	View mainView;
	LinearLayout fields_layout;
	RelativeLayout completed_diffs_container;
	ImageView hint_container;
	ImageView lives_marker;
	TextView hints_left;
	public TextView authorNameText;
	ImageView wrong_position_container;
	Button bttn_game_reset;
	public RelativeLayout gameplayLayout;
	/**
	 * Side length in pixels of the wrong-tap marker, read from resources in onCreateView.
	 */
	private int wrongPressSize;
	// working registers of the "unable to start" dialog builder
	int replayFlag;
	int remainingLevelsToDownload;
	int pendingCount;
	int pendingFlag;
	String tempText;
	String pendingStatus;
	String pendingNote;
	String pendingTitle;
	String pendingButton;
	String pendingSeparator;
	String pendingDetail;
	String pendingMessage;
	String pendingAction;
	String statLevelKey;
	String statStageKey;
	String pendingSubtitle;
	/**
	 * The result being explained by the dialog builder; it is set first in
	 * showDownloadOrFinishSkipped and read by every step after it.
	 */
	LevelLoadResult loadResult;
	/**
	 * Load failures counted by incLoadFailCount; onCreateView resets it.
	 */
	public int failLoadCount;
	/**
	 * Current state. It is written from UI callbacks and from the tick methods (tickPrePlay,
	 * tickTimer), and both read it.
	 */
	public GameState gameState;
	/**
	 * The state that restorePrevState returns to; only setGameState with keepPrevState true fills
	 * it.
	 */
	public GameState prevState;
	/**
	 * Hint and skip counts, pause state and recovery timing are read from these timers;
	 * hintPressed and skipPressed decide from their counts.
	 */
	public SessionTimer hintManager;
	public SessionTimer skipManager;
	/**
	 * Wrong taps in this round, from 0 to 5. The fifth ends the round through showGameOver, and
	 * updateHeart maps the count to a heart icon.
	 */
	int wrongPressCount;
	/**
	 * Lets tryToCallInterstitialOrRateDialogIfWasNot act once per finished round; the end states
	 * reset it beforehand.
	 */
	public boolean wasEndLevelInterstitialCall;
	MainActivity mainActivity;
	/**
	 * Lock for the lazy creation of the alreadyTried sets.
	 */
	public final Object lockObjCreateNewAlreadyTriedArrayPointer;
	/**
	 * Countdown length in seconds, taken from getTimedModeId. A negative value means untimed:
	 * manageFoundCount then reports -1 and tickTimer does nothing.
	 */
	public int initialSecsTillGameOver;
	public long prevTickTime;
	public long ticksPassedInCurrentState;
	/**
	 * Last whole second of passedTimerTime seen by tickTimer, so that manageTimer runs only once
	 * per second.
	 */
	public int prevSec;
	public Random rnd;
	/**
	 * Heart icons indexed by lives left. updateHeart uses index 5 - wrongPressCount, so 2 wrong
	 * taps show icon_heart_3.
	 */
	public int[] heartIconIds;
	
	/**
	 * Sets the initial state and starts the loop thread at construction time, before any view
	 * exists. gameThreadTick returns early until the fragment is added, so ticks arriving before
	 * then do nothing.
	 */
	public GameFragment()
	{
		this.gameState = GameState.INITING;
		this.hintIterationState = 0;
		this.hintManager = new HintTimer(this);
		this.initialSecsTillGameOver = -1;
		this.isHinting = false;
		this.isPaused = false;
		this.loadedFound = false;
		this.loadedHint = false;
		this.loadedWin = false;
		this.loadedWrong = false;
		this.lockObjCreateNewAlreadyTriedArrayPointer = new Object();
		this.prevSec = 0;
		this.prevState = null;
		this.prevTickTime = -1;
		this.rnd = new Random(System.currentTimeMillis());
		this.skipManager = new SkipTimer(this);
		this.wasEndLevelInterstitialCall = false;
		this.heartIconIds = new int[]{
				R.drawable.icon_heart_0,
				R.drawable.icon_heart_1,
				R.drawable.icon_heart_2,
				R.drawable.icon_heart_3,
				R.drawable.icon_heart_4,
				R.drawable.icon_heart_5};
		this.wrongPressCount = 0;
		// Goes through setGameState so the per-state counters start at zero; the INITING case
		// returns before any other work.
		setGameState(this.gameState);
		this.isGameThreadRun = true;
		this.gameThread = new Thread(new GameThreadLoop(this));
		this.gameThread.start();
	}
	
	/**
	 * Distance from a tap to a zone centre: dx squared and the y terms go through
	 * StringUtils.computeTerm, and the square root of the result is returned. isIn and checkClick
	 * compare this value against the zone radius.
	 */
	public static float getDistance(ClickPoint clickPoint, LevelItemZone levelItemZone)
	{
		float zoneX = levelItemZone.getX();
		float zoneY = levelItemZone.getY();
		float dx = clickPoint.x - zoneX;
		float clickY = clickPoint.y;
		return (float)Math.sqrt(StringUtils.computeTerm(clickY, zoneY, clickY - zoneY, dx * dx));
	}
	
	public static GameFragment newInstance(String param1, String param2)
	{
		GameFragment fragment = new GameFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * A point exactly on the circle counts as inside, because the test is <=.
	 */
	public static boolean isIn(ClickPoint clickPoint, LevelItemZone levelItemZone)
	{
		return GameFragment.getDistance(clickPoint, levelItemZone) <= levelItemZone.getR();
	}
	
	private void unusedStub()
	{
	
	}
	
	/**
	 * Why a level could not start, with the extra fields each reason uses: stage and level numbers
	 * with error text for a level that is not playable after download, the download error and HTTP
	 * response code for a failed download, or the ads flag for NOTHING_CHOSED. Fields that the
	 * chosen constructor does not set stay at zero, null or false.
	 */
	public static class LevelLoadResult
	{
		public FailReason reason;
		public int primaryValue;
		public int secondaryValue;
		public TextValue errorText;
		public DownloadResult.DownloadError downloadError;
		public int responseCode;
		public boolean adsEnabled;
		
		public LevelLoadResult(FailReason reason, int primaryValue, int secondaryValue, TextValue errorText)
		{
			this.reason = reason;
			this.primaryValue = primaryValue;
			this.secondaryValue = secondaryValue;
			this.errorText = errorText;
		}
		
		public LevelLoadResult(FailReason reason, DownloadResult.DownloadError downloadError, int responseCode)
		{
			this.reason = reason;
			this.downloadError = downloadError;
			this.responseCode = responseCode;
		}
		
		public LevelLoadResult(FailReason reason, boolean adsEnabled)
		{
			this.reason = reason;
			this.adsEnabled = adsEnabled;
		}
		
		public static LevelLoadResult notPlayableAfterDownload(int primaryValue, int secondaryValue, TextValue errorText)
		{
			return new LevelLoadResult(FailReason.ERROR_AFTER_DOWNLOAD_NOT_PLAYABLE_LEVEL, primaryValue, secondaryValue, errorText);
		}
		
		public int getPrimaryValue()
		{
			return this.primaryValue;
		}
		
		public DownloadResult.DownloadError getDownloadError()
		{
			return this.downloadError;
		}
		
		public int getSecondaryValue()
		{
			return this.secondaryValue;
		}
		
		public FailReason getReason()
		{
			return this.reason;
		}
		
		public TextValue getErrorText()
		{
			return this.errorText;
		}
		
		public int getResponseCode()
		{
			return this.responseCode;
		}
		
		public boolean isAdsEnabled()
		{
			return this.adsEnabled;
		}
		
		/**
		 * showDownloadOrFinishSkipped dispatches on the ordinal, so reordering these constants
		 * changes which message each reason gets.
		 */
		public enum FailReason
		{
			ERROR_WHILE_DOWNLOADING(1), ERROR_AFTER_DOWNLOAD_NOT_PLAYABLE_LEVEL(2), NOTHING_CHOSED(3), CANNOT_LOAD(4);
			
			FailReason(int code)
			{
			}
		}
	}
	
	/**
	 * A found item fading out in hide mode. startTime is the System.currentTimeMillis() value when
	 * the fade began, and coeff is the mark radius factor it keeps while fading.
	 */
	public static class DisappearingItem
	{
		
		public LevelItem item;
		public long startTime;
		public float coeff;
		
		public DisappearingItem(LevelItem item, long time, float coeff)
		{
			this.item = item;
			this.startTime = time;
			this.coeff = coeff;
		}
	}
	
	/**
	 * States of a round. LOADING, PRE_PLAY, PLAY and END_LEVEL_BY_ALL_FOUND have tick work in
	 * gameThreadTick; the other states wait for a UI action.
	 */
	public enum GameState
	{
		INITING, DOWNLOADING, LOADING, UNABLE_TO_START, PRE_PLAY, PLAY, END_LEVEL_BY_POSTPONE, END_LEVEL_BY_ALL_FOUND,
		END_LEVEL_BY_TIME_OVER
	}
	
	/**
	 * Tap position in level image pixels, built by onPhotoTap from the view-relative ratios.
	 */
	public static class ClickPoint
	{
		
		public int x, y;
		
		public ClickPoint(int x, int y, float ratioW, float ratioH)
		{
			this.x = x;
			this.y = y;
		}
	}
	
	private void Reload()
	{
	
	}
	
	public void setTitle(String title)
	{
		requireActivity().setTitle(title);
	}
	
	/**
	 * Stores level 0 and 0 seconds as the saved countdown; loadTimer treats that as nothing to
	 * restore.
	 */
	private void clearTimer()
	{
		Apps.getInstance().setPassedTime2(0, 0);
	}
	
	/**
	 * Restores the saved countdown once, after entering PRE_PLAY. This happens only outside
	 * replay, only in timed mode, and only if the value was saved for this same non-zero level id.
	 * Any positive saved value is cleared once read, so a different level starts from zero.
	 */
	private void loadTimer()
	{
		if(!this.isReplay && Apps.getInstance().getPassedPeriodOfTimedLevel2() > 0)
		{
			if(this.initialSecsTillGameOver >= 0)
			{
				int levelIdPlayed = Apps.getInstance().getTimedLevelId2();
				if(levelIdPlayed == this.levelIdToPlay && this.levelIdToPlay != 0)
				{
					this.passedTimerTime = (float)Apps.getInstance().getPassedPeriodOfTimedLevel2();
				}
			}
			clearTimer();
		}
	}
	
	/**
	 * Starts a fresh countdown with the current timed-mode length; callers follow it with
	 * loadTimer or manageTimer to restore progress and show it.
	 */
	private void resetTimer()
	{
		this.initialSecsTillGameOver = Apps.getInstance().getTimedModeId();
		this.passedTimerTime = 0;
		this.prevSec = 0;
	}
	
	/**
	 * Saves only whole seconds, and only when the round is timed and at least one second has
	 * passed. For example, 0.8 s used saves nothing and 12.9 s saves 12.
	 */
	private void saveTimer()
	{
		if((this.initialSecsTillGameOver < 0) || ((int)this.passedTimerTime <= 0))
		{
		
		}
		else
		{
			Apps.getInstance().setPassedTime2(this.levelIdToPlay, (int)this.passedTimerTime);
		}
	}
	
	/**
	 * Reads the storage manager on every call. It yields locations only when that manager is a
	 * StorageManager, and returns null otherwise or if reading throws.
	 */
	public StorageManager.StorageLocations getFileStoresManager()
	{
		StorageManager.StorageLocations locations = null;
		try
		{
			AdSlotMarker current = Apps.getInstance().getStorageManager();
			if(current != null)
			{
				if(current instanceof StorageManager)
				{
					locations = ((StorageManager)current).locations;
				}
			}
		}
		catch(Exception ignored)
		{
		
		}
		return locations;
	}
	
	private boolean isCurrentZoomLessOrNear(float scale)
	{
		// Returns true only when the current scale is clearly below the given one, with a tolerance of 0.001.
		if((this.mAttacherTop.getScale() >= scale) || (Math.abs(this.mAttacherTop.getScale() - scale) <= 0.001f))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Clears the stored progress for the current level.
	 */
	public void exitByTimeIsOver()
	{
		Apps.getInstance().resetLevelProgress(this.levelIdToPlay);
	}
	
	/**
	 * Returns to prevState without keeping history, so a second call does nothing. A null
	 * prevState, or one equal to the current state, is ignored.
	 */
	public void restorePrevState()
	{
		if((this.prevState == null) || (this.prevState == this.gameState))
		{
		
		}
		else
		{
			setGameState(this.prevState, false);
		}
	}
	
	/**
	 * Ends the round after the fifth wrong tap. The state change also stops hinting and, outside
	 * replay, clears the saved countdown; the reset button then replaces the playing field.
	 */
	private void showGameOver()
	{
		setGameState(GameState.END_LEVEL_BY_TIME_OVER);
		// The cached activity may be gone after a configuration change, so it is read again before
		// use.
		if(this.mainActivity == null || this.mainActivity.isDestroyed())
		{
			this.mainActivity = (MainActivity)getActivity();
		}
		if(this.mainActivity != null)
		{
			this.mainActivity.showToastError("Game Over!");
		}
		bttn_game_reset.setVisibility(View.VISIBLE);
		fields_layout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Starts a background download of the next likely level, but only when the predownload promo
	 * and ads are enabled and no non-embedded level is already available to play. Replay mode
	 * looks for an untried replay level. Otherwise it first tries the next initial level and,
	 * failing that and only after a skip, a level from the after-skip list. Exceptions are
	 * swallowed, so a failed predownload never affects the round.
	 */
	public void tryToPredownloadNextLevel(int currentLevelWasPlayed, boolean wasCurrentLevelSkipped)
	{
		try
		{
			if(Apps.getInstance().isPromoEnabled(PromoPlacement.PREDOWNLOAD_LEVELS) && Apps.getInstance().isAdsEnabled() && !hasSomethingExistingToPlayNotEmbedded(currentLevelWasPlayed, wasCurrentLevelSkipped))
			{
				GameConstants.Resolution resolution = Apps.getInstance().getPictureResolution();
				if(isReplay())
				{
					// The union is a fresh copy, so adding the current level below leaves the
					// stored sets unchanged.
					Set<Integer> alreadyTried = getAlreadyTried(LevelStage.TO_LOAD, LevelStage.TO_DOWNLOAD, LevelStage.TO_PLAY_AFTER_SKIP, LevelStage.TO_FINISH);
					if(alreadyTried == null)
					{
						alreadyTried = new HashSet<>();
					}
					alreadyTried.add(currentLevelWasPlayed);
					IndexedEntry replay = Apps.getInstance().getReplayLevelUnembedded(alreadyTried, Apps.getInstance().isWontPlayReplayable());
					// Reads as: a valid id and no resolution yet, so only a replay level that
					// still needs downloading is fetched.
					if(!(!Apps.isValidLevelId(replay.index) || replay.hasResolution()))
					{
						startPredownload(DownloadTask.DownloadType.REPLAY_PREDOWNLOAD, replay.index, resolution);
					}
				}
				else
				{
					Set<Integer> alreadyTriedInitial = getAlreadyTried(LevelStage.TO_DOWNLOAD);
					if(alreadyTriedInitial == null)
					{
						alreadyTriedInitial = new HashSet<>();
					}
					alreadyTriedInitial.add(currentLevelWasPlayed);
					Tile initial = Apps.getInstance().getPredownloadTile(Apps.getInstance().getInitialPlayLevels(null), alreadyTriedInitial, true);
					// Reads as: a valid id and initial.isValid() false; only then is the initial
					// level predownloaded, otherwise the after-skip pool is tried.
					if(!(!Apps.isValidLevelId(initial.id) || initial.isValid()))
					{
						startPredownload(DownloadTask.DownloadType.INITIAL_PLAY_PREDOWNLOAD, initial.id, resolution);
					}
					else
					{
						Set<Integer> alreadyTriedAfterSkip = getAlreadyTried(LevelStage.TO_LOAD, LevelStage.TO_DOWNLOAD, LevelStage.TO_PLAY_AFTER_SKIP);
						if(alreadyTriedAfterSkip == null)
						{
							alreadyTriedAfterSkip = new HashSet<>();
						}
						alreadyTriedAfterSkip.add(currentLevelWasPlayed);
						// The after-skip list is considered only when the round that just ended
						// was skipped.
						if(wasCurrentLevelSkipped)
						{
							IndexedEntry afterSkip = Apps.getInstance().pickPreferredEntry(Apps.getInstance().getPlayAfterSkipLevels(null),
									getAlreadyTried(LevelStage.TO_LOAD,
											LevelStage.TO_DOWNLOAD, LevelStage.TO_PLAY_AFTER_SKIP
									),
									true
							);
							if(!(!Apps.isValidLevelId(afterSkip.index) || afterSkip.hasResolution()))
							{
								startPredownload(DownloadTask.DownloadType.AS_SKIPPED_PREDOWNLOAD, afterSkip.index, resolution);
							}
						}
					}
				}
			}
		}
		catch(Exception ignored)
		{
		
		}
	}
	
	/**
	 * Hands the download to levelFileManager with the config's storage prefix. The skip flag is
	 * true only for AS_SKIPPED_PREDOWNLOAD, and the outcome goes to PredownloadPredicate built on
	 * this fragment.
	 */
	public void startPredownload(DownloadTask.DownloadType downloadType, int tileToDownload, GameConstants.Resolution res)
	{
		Apps.levelFileManager.preload(this, downloadType, ((GameConstants.ConfigImpl)Apps.resourceConfig).storagePrefix,
				tileToDownload, downloadType == DownloadTask.DownloadType.AS_SKIPPED_PREDOWNLOAD, isReplay(), res
				, null, new PredownloadPredicate(this)
		);
	}
	
	/**
	 * Returns true when a non-embedded level is already on hand in one of three pools, checked in
	 * this order: a replay level with a resolution, a downloaded initial level, or an after-skip
	 * level with a resolution. Each pool excludes levelIdToExclude plus the tried ids of the
	 * stages that apply to it.
	 */
	public boolean hasSomethingExistingToPlayNotEmbedded(int levelIdToExclude, boolean wasCurrentLevelSkipped)
	{
		Set<Integer> alreadyTriedReplay;
		Set<Integer> alreadyTried = getAlreadyTried(LevelStage.TO_LOAD, LevelStage.TO_DOWNLOAD, LevelStage.TO_PLAY_AFTER_SKIP, LevelStage.TO_FINISH);
		if(alreadyTried == null)
		{
			alreadyTriedReplay = new HashSet<>();
		}
		else
		{
			alreadyTriedReplay = alreadyTried;
		}
		alreadyTriedReplay.add(levelIdToExclude);
		IndexedEntry replay = Apps.getInstance().getReplayLevelNotEmbedded(alreadyTriedReplay, Apps.getInstance().isWontPlayReplayable());
		if(!(!Apps.isValidLevelId(replay.index) || !replay.hasResolution()))
		{
			return true;
		}
		Set<Integer> alreadyTriedInitial = getAlreadyTried(LevelStage.TO_LOAD);
		if(alreadyTriedInitial == null)
		{
			alreadyTriedInitial = new HashSet<>();
		}
		alreadyTriedInitial.add(levelIdToExclude);
		Tile initial = Apps.getInstance().getLevelDownloadedNotEmbedded(alreadyTriedInitial);
		if(!(!Apps.isValidLevelId(initial.id) || !initial.isValid()))
		{
			return true;
		}
		Set<Integer> alreadyTriedAfterSkip = getAlreadyTried(LevelStage.TO_LOAD, LevelStage.TO_PLAY_AFTER_SKIP);
		if(alreadyTriedAfterSkip == null)
		{
			alreadyTriedAfterSkip = new HashSet<>();
		}
		alreadyTriedAfterSkip.add(levelIdToExclude);
		IndexedEntry afterSkip = Apps.getInstance().getLevelAfterSkipNotEmbedded(alreadyTriedAfterSkip);
		if(Apps.isValidLevelId(afterSkip.index) && afterSkip.hasResolution())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Entry point of the unable-to-start dialog. It switches to UNABLE_TO_START and hides the
	 * download view. It then seeds the registers with a default heading, a space separator, the
	 * levelError_ key prefix and the failReason parameter name, and dispatches on the reason's
	 * ordinal. Every path ends in sendUnableToStartEvent. An exception anywhere falls back to
	 * notifyStatus with the default texts and is reported to Crashlytics.
	 */
	public void showDownloadOrFinishSkipped(LevelLoadResult result)
	{
		this.loadResult = result;
		try
		{
			setGameState(GameState.UNABLE_TO_START);
			this.downloadingLayout.setVisibility(View.INVISIBLE);
			this.pendingStatus = Apps.getInstance().getStringResource(R.string.unable_to_start_level);
			this.tempText = Apps.getInstance().getStringResource(R.string.reason_undefined);
			try
			{
				// NOTHING_CHOSED is not logged as levelError. The other reasons log their name and
				// leave pendingTitle as levelError, which later joins numbers inside analytics
				// values.
				if(result.reason != LevelLoadResult.FailReason.NOTHING_CHOSED)
				{
					this.pendingTitle = "levelError";
					this.pendingButton = "Error";
					if(this.userGameplayStatsCollector != null)
					{
						this.userGameplayStatsCollector.analytics.logStatisticEvent("levelError", "Error", result.getReason().name());
					}
				}
			}
			catch(Exception e)
			{
			}
			// Ordinals follow FailReason: 0 download error, 1 not playable after download, 2
			// nothing chosen, 3 cannot load.
			int ordinal = result.reason.ordinal();
			this.pendingSeparator = "";
			this.pendingDetail = " ";
			this.pendingMessage = "levelError_";
			this.pendingAction = "failReason";
			this.pendingFlag = 0;
			// replayFlag 1 makes the skipped and available count queries below pass true.
			this.replayFlag = 1;
			if(ordinal == 0)
			{
				logDownloadFailure();
			}
			else
			{
				this.statLevelKey = "failOnLevel";
				this.statStageKey = "failOnStage";
				if(ordinal == 1)
				{
					showUnexpectedLevelState();
				}
				else if(ordinal == 2)
				{
					showLevelsEmptyStatus();
				}
				else if(ordinal == 3)
				{
					showLevelLoadError();
				}
				else
				{
					notifyStatus();
				}
			}
		}
		catch(Exception e)
		{
			notifyStatus();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * CANNOT_LOAD. The body reads the error-number string, the stage number, a space and the
	 * while-loading string, so stage 3 gives error_no + "3 " + while_loading_level. The stage and
	 * level numbers are then logged under levelError_CANNOT_LOAD with failOnStage and failOnLevel.
	 */
	private void showLevelLoadError()
	{
		this.pendingTitle = Apps.getInstance().getStringResource(R.string.error_no);
		this.tempText = this.pendingTitle + this.loadResult.getPrimaryValue() + this.pendingDetail
				+ Apps.getInstance().getStringResource(R.string.while_loading_level);
		this.pendingTitle = this.pendingMessage + this.loadResult.getReason().name();
		this.pendingDetail = String.valueOf(this.loadResult.getPrimaryValue());
		String stageValue = this.pendingButton = this.loadResult.getPrimaryValue() + this.pendingSeparator;
		if(this.userGameplayStatsCollector != null)
		{
			this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingTitle, this.statStageKey, stageValue);
		}
		this.pendingTitle = this.pendingMessage + this.loadResult.getReason().name();
		String levelValue = this.pendingButton = this.loadResult.getSecondaryValue() + this.pendingSeparator;
		if(this.userGameplayStatsCollector != null)
		{
			this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingTitle, this.statLevelKey, levelValue);
		}
		notifyStatus();
	}
	
	/**
	 * NOTHING_CHOSED. tempText becomes the formatted release dates, or an empty string if they
	 * cannot be read; the empty case later selects the under-construction wording.
	 */
	private void showLevelsEmptyStatus()
	{
		try
		{
			Map dates = Apps.getInstance().getReleaseDates();
			this.tempText = Apps.getInstance().getLocalizedSource().formatReleaseDates(dates);
		}
		catch(Exception e)
		{
			this.tempText = "";
		}
		showLevelsStatus();
	}
	
	/**
	 * Chooses among three NOTHING_CHOSED messages by the ads flag carried in the result and by
	 * isUsingDefaultLevels. pendingStatus and pendingNote hold the positive and negative suffixes
	 * a>0 and !a>0 for the levelsOver statistic, and a newline becomes the separator.
	 */
	private void showLevelsStatus()
	{
		boolean adsEnabled = this.loadResult.isAdsEnabled();
		this.pendingStatus = "a>0";
		this.pendingNote = "!a>0";
		this.pendingSeparator = "\n";
		if(!adsEnabled)
		{
			showOfflineLevelsStatus();
		}
		else if(!Apps.getInstance().isUsingDefaultLevels())
		{
			showCompletedLevelsStatus();
		}
		else
		{
			// Default levels with ads on: the heading says many levels can be downloaded and the
			// body asks the player to go online; this case is logged as onlinei.
			this.pendingStatus = Apps.getInstance().getStringResource(R.string.lots_levels_available_to_download);
			this.tempText = Apps.getInstance().getStringResource(R.string.turn_internet_and_press_try_again);
			statLevelsOver("onlinei");
			notifyStatus();
		}
	}
	
	/**
	 * pendingCount takes the skipped-level count. A positive count keeps the plain well-done
	 * heading and later the a>0 suffix, while zero or less uses the all-completed heading and
	 * !a>0.
	 */
	private void showCompletedLevelsStatus()
	{
		this.pendingCount = Apps.getInstance().getSkippedCount2(this.replayFlag == 1);
		if(this.pendingCount <= 0)
		{
			showAllLevelsCompleted();
		}
		else
		{
			this.pendingTitle = Apps.getInstance().getStringResource(R.string.well_done);
			appendOnlineLevelsMessage();
		}
	}
	
	private void showAllLevelsCompleted()
	{
		this.pendingTitle = Apps.getInstance().getStringResource(R.string.well_done_all_levels_completed);
		appendOnlineLevelsMessage();
	}
	
	/**
	 * Body for the online case. With dates it is a newline, the new-levels-on-date string, a
	 * space, the dates, ". " plus a newline, and the stay-online string; without dates it is the
	 * under-construction wording.
	 */
	private void appendOnlineLevelsMessage()
	{
		if(TextUtils.isEmpty(this.tempText))
		{
			showUnderConstructionMessage();
		}
		else
		{
			this.tempText = this.pendingSeparator + Apps.getInstance().getStringResource(R.string.new_levels_on_date)
					+ this.pendingDetail + this.tempText + ". \n"
					+ Apps.getInstance().getStringResource(R.string.stay_online_to_check_levels);
			finishOnlineStatus();
		}
	}
	
	private void showUnderConstructionMessage()
	{
		this.tempText = Apps.getInstance().getStringResource(R.string.new_levels_under_construction) + this.pendingSeparator
				+ Apps.getInstance().getStringResource(R.string.stay_online_to_check_levels);
		finishOnlineStatus();
	}
	
	/**
	 * The action text offers replay or more apps, and online becomes the statistic prefix, giving
	 * onlinea>0 or online!a>0.
	 */
	private void finishOnlineStatus()
	{
		this.pendingButton = Apps.getInstance().getStringResource(R.string.click_replay_or_moreapps);
		this.pendingSeparator = "online";
		if(this.pendingCount <= 0)
		{
			setNegativeStatusAndFinish();
		}
		else
		{
			sendOnlineStatus();
		}
	}
	
	private void setNegativeStatusAndFinish()
	{
		this.pendingStatus = this.pendingNote;
		sendOnlineStatus();
	}
	
	/**
	 * Loads the registers for the record: body from tempText, heading from pendingTitle, action
	 * text from pendingButton. pendingFlag 1 turns the record's flag on.
	 */
	private void sendOnlineStatus()
	{
		this.pendingSeparator = this.pendingSeparator + this.pendingStatus;
		statLevelsOver(this.pendingSeparator);
		this.pendingCount = 1;
		this.pendingMessage = this.tempText;
		this.pendingDetail = this.pendingTitle;
		this.pendingAction = this.pendingButton;
		this.pendingFlag = 1;
		sendUnableToStartEvent();
	}
	
	/**
	 * Offline branch (ads flag false). Replay reports how many more levels could be downloaded.
	 * Otherwise it counts the untried initial and after-skip levels, and with none left it falls
	 * back to the completion wording.
	 */
	private void showOfflineLevelsStatus()
	{
		if(isReplay())
		{
			showReplayLevelsCount();
		}
		else
		{
			EntryList initialPlayLevels = Apps.getInstance().getInitialPlayLevels(
					getAlreadyTried(LevelStage.TO_DOWNLOAD));
			EntryList playAfterSkipLevels = Apps.getInstance().getPlayAfterSkipLevels(getAlreadyTried(
					LevelStage.TO_LOAD,
					LevelStage.TO_DOWNLOAD, LevelStage.TO_PLAY_AFTER_SKIP
			));
			int initialCount = initialPlayLevels.size();
			if(playAfterSkipLevels.size() + initialCount <= 0)
			{
				showNoLevelsStatus();
			}
			else
			{
				// Sum of both pools: for example, 4 after-skip plus 6 initial shows "10 " followed
				// by n_levels_available_to_download.
				this.pendingCount = playAfterSkipLevels.size();
				this.pendingCount = this.pendingCount + initialPlayLevels.size();
				this.tempText = this.pendingCount + this.pendingDetail
						+ Apps.getInstance().getStringResource(R.string.n_levels_available_to_download);
				this.pendingSubtitle = Apps.getInstance().getStringResource(R.string.stay_online_to_check_levels);
				this.pendingStatus = "!o!r>0";
				statLevelsOver("!o!r>0");
				showLevelsStatusFinal();
			}
		}
	}
	
	/**
	 * No untried levels. Non-default level sets show the completion wording under the !o!r!i
	 * prefix; default sets say many levels are downloadable, logged as !o!ri.
	 */
	private void showNoLevelsStatus()
	{
		if(!Apps.getInstance().isUsingDefaultLevels())
		{
			showOfflineCompletionStatus();
		}
		else
		{
			this.tempText = Apps.getInstance().getStringResource(R.string.lots_levels_available_to_download);
			this.pendingSubtitle = Apps.getInstance().getStringResource(R.string.stay_online_to_check_levels);
			this.pendingStatus = "!o!ri";
			statLevelsOver("!o!ri");
			showLevelsStatusFinal();
		}
	}
	
	/**
	 * Uses the count text as heading and the stay-online text as body, with no action text.
	 * pendingCount 0 becomes a false flag in sendStatusMessage.
	 */
	private void showLevelsStatusFinal()
	{
		this.pendingStatus = "";
		this.pendingTitle = this.tempText;
		this.tempText = this.pendingSubtitle;
		this.pendingButton = "";
		this.pendingCount = 0;
		this.pendingSubtitle = "";
		sendStatusMessage();
	}
	
	/**
	 * Offline counterpart of showCompletedLevelsStatus: the same count rule, with turn-on-internet
	 * wording.
	 */
	private void showOfflineCompletionStatus()
	{
		this.pendingCount = Apps.getInstance().getSkippedCount2(this.replayFlag == 1);
		if(this.pendingCount <= 0)
		{
			showAllCompletedOffline();
		}
		else
		{
			this.pendingTitle = Apps.getInstance().getStringResource(R.string.well_done);
			appendOfflineLevelsMessage();
		}
	}
	
	private void showAllCompletedOffline()
	{
		this.pendingTitle = Apps.getInstance().getStringResource(R.string.well_done_all_levels_completed);
		appendOfflineLevelsMessage();
	}
	
	/**
	 * Same layout as appendOnlineLevelsMessage, but it ends with the turn-on-internet string.
	 */
	private void appendOfflineLevelsMessage()
	{
		if(TextUtils.isEmpty(this.tempText))
		{
			showOfflineUnderConstruction();
		}
		else
		{
			this.tempText = this.pendingSeparator + Apps.getInstance().getStringResource(R.string.new_levels_on_date)
					+ this.pendingDetail + this.tempText + ".\n"
					+ Apps.getInstance().getStringResource(R.string.turn_on_internet_to_check_levels);
			finishOfflineStatus();
		}
	}
	
	private void showOfflineUnderConstruction()
	{
		this.tempText = this.pendingSeparator + Apps.getInstance().getStringResource(R.string.new_levels_under_construction)
				+ this.pendingSeparator
				+ Apps.getInstance().getStringResource(R.string.turn_on_internet_to_check_levels);
		finishOfflineStatus();
	}
	
	/**
	 * Prefix !o!r!i, with suffix a>0 or !a>0 depending on the skipped count.
	 */
	private void finishOfflineStatus()
	{
		this.pendingButton = Apps.getInstance().getStringResource(R.string.click_replay_or_moreapps);
		this.pendingSeparator = "!o!r!i";
		if(this.pendingCount <= 0)
		{
			setNegativeOfflineStatus();
		}
		else
		{
			sendOfflineStatus();
		}
	}
	
	private void setNegativeOfflineStatus()
	{
		this.pendingStatus = this.pendingNote;
		sendOfflineStatus();
	}
	
	/**
	 * The flag is turned on through pendingCount 1, which sendStatusMessage copies into
	 * pendingFlag.
	 */
	private void sendOfflineStatus()
	{
		this.pendingSeparator = this.pendingSeparator + this.pendingStatus;
		statLevelsOver(this.pendingSeparator);
		this.pendingFlag = 1;
		this.pendingCount = 1;
		sendStatusMessage();
	}
	
	/**
	 * Copies the registers into their record slots. pendingFlag takes pendingCount here, so only
	 * callers that set pendingCount to 1 get a true flag.
	 */
	private void sendStatusMessage()
	{
		this.pendingMessage = this.tempText;
		this.pendingFlag = this.pendingCount;
		this.pendingDetail = this.pendingTitle;
		this.pendingAction = this.pendingButton;
		sendUnableToStartEvent();
	}
	
	/**
	 * Replay while offline: remaining is getLevelsCountAvailable minus getLevelsAvailableCount,
	 * both for replay. For example, 120 - 100 = 20 gives "20 " + n_levels_available_to_download;
	 * zero or less switches to the some-levels-may-be-available wording.
	 */
	private void showReplayLevelsCount()
	{
		this.remainingLevelsToDownload = Apps.getInstance().getLevelsCountAvailable(this.replayFlag == 1);
		this.pendingCount = Apps.getInstance().getLevelsAvailableCount(this.replayFlag == 1);
		this.remainingLevelsToDownload -= this.pendingCount;
		if(this.remainingLevelsToDownload <= 0)
		{
			showSomeLevelsMayBeAvailable();
		}
		else
		{
			this.pendingSubtitle = this.remainingLevelsToDownload + this.pendingDetail
					+ Apps.getInstance().getStringResource(R.string.n_levels_available_to_download);
			showReplayDownloadStatus();
		}
	}
	
	private void showSomeLevelsMayBeAvailable()
	{
		this.pendingSubtitle = Apps.getInstance().getStringResource(R.string.some_levels_may_available_to_download);
		showReplayDownloadStatus();
	}
	
	/**
	 * The statistic is !ora>0 when levels remain and !or!a>0 otherwise. The heading becomes the
	 * count text and the body the turn-on-internet string.
	 */
	private void showReplayDownloadStatus()
	{
		this.pendingTitle = Apps.getInstance().getStringResource(R.string.turn_on_internet_to_check_levels);
		this.pendingButton = "!or";
		if(this.remainingLevelsToDownload <= 0)
		{
			setNegativeReplayStatus();
		}
		else
		{
			sendReplayStatus();
		}
	}
	
	private void setNegativeReplayStatus()
	{
		this.pendingStatus = this.pendingNote;
		sendReplayStatus();
	}
	
	/**
	 * tempText holds the status only for the statistic; it is then replaced by the body text
	 * before the registers are reset.
	 */
	private void sendReplayStatus()
	{
		String status = this.pendingButton + this.pendingStatus;
		this.pendingButton = status;
		this.tempText = status;
		statLevelsOver(status);
		this.tempText = this.pendingTitle;
		this.pendingTitle = this.pendingSubtitle;
		resetPendingAndNotify();
	}
	
	/**
	 * Level not playable after download: the body is the unexpected-state string. Analytics events
	 * under the levelError_ key log the stage, the level, the error text, the stage and level
	 * joined by the word levelError (stage 2 and level 7 give 2levelError7), and the stage joined
	 * with the error text. A last event uses failOnStage_<stage>_reason as its parameter name.
	 * Logging errors are swallowed so the dialog still appears.
	 */
	private void showUnexpectedLevelState()
	{
		this.tempText = Apps.getInstance().getStringResource(R.string.unexpected_level_state);
		this.pendingButton = this.pendingMessage + this.loadResult.getReason().name();
		this.pendingFlag = this.loadResult.getPrimaryValue();
		String stageValue = this.pendingDetail = this.pendingFlag + this.pendingSeparator;
		try
		{
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingButton, this.statStageKey, stageValue);
			}
			this.pendingButton = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingFlag = this.loadResult.getSecondaryValue();
			String levelValue = this.pendingDetail = this.pendingFlag + this.pendingSeparator;
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingButton, this.statLevelKey, levelValue);
			}
			this.pendingButton = this.pendingMessage + this.loadResult.getReason().name();
			String reasonValue = this.pendingDetail = this.loadResult.getErrorText() + this.pendingSeparator;
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingButton, this.pendingAction, reasonValue);
			}
			this.pendingButton = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingDetail = "failOnStageOnLevel";
			this.pendingFlag = this.loadResult.getSecondaryValue();
			String stageOnLevel = this.pendingAction = this.loadResult.getPrimaryValue() + this.pendingTitle
					+ this.loadResult.getSecondaryValue();
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingButton, this.pendingDetail, stageOnLevel);
			}
			this.pendingButton = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingDetail = "failOnStageReason";
			this.pendingFlag = this.loadResult.getPrimaryValue();
			String stageReason = this.pendingTitle = this.loadResult.getPrimaryValue() + this.pendingTitle
					+ this.loadResult.getErrorText();
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingButton, this.pendingDetail, stageReason);
			}
			this.pendingTitle = this.pendingMessage + this.loadResult.getReason().name();
			StringBuilder sb = new StringBuilder();
			sb.append("failOnStage_");
			sb.append(this.loadResult.getPrimaryValue());
			sb.append("_reason");
			this.pendingButton = sb.toString();
			String stageReasonValue = this.pendingSubtitle = this.loadResult.getErrorText() + this.pendingSeparator;
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingTitle, this.pendingButton, stageReasonValue);
			}
		}
		catch(Exception e)
		{
		}
		notifyStatus();
	}
	
	/**
	 * Download error: logs the DownloadError name under failReason, then picks the message from
	 * that error.
	 */
	private void logDownloadFailure()
	{
		try
		{
			String key = this.pendingNote = this.pendingMessage + this.loadResult.getReason().name();
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(key, this.pendingAction, this.loadResult.getDownloadError().name());
			}
		}
		catch(Exception e)
		{
		}
		dispatchFailReason();
	}
	
	/**
	 * Ordinals 0 to 3 give the network message, 4 and 5 the storage dump path, 6 the saving
	 * message, and any other value the undefined message.
	 */
	private void dispatchFailReason()
	{
		switch(this.loadResult.downloadError.ordinal())
		{
			case 0:
			case 1:
			case 2:
			case 3:
				showNetworkError();
				return;
			case 4:
			case 5:
				showStoreDumpError();
				return;
			case 6:
				showSaveError();
				return;
			default:
				showUndefinedError();
				return;
		}
	}
	
	private void showUndefinedError()
	{
		this.tempText = Apps.getInstance().getStringResource(R.string.undefined_error);
		notifyStatus();
	}
	
	/**
	 * The body is error_no, the error id, a space and while_saving.
	 */
	private void showSaveError()
	{
		this.tempText = Apps.getInstance().getStringResource(R.string.error_no)
				+ this.loadResult.getDownloadError().getId() + this.pendingDetail
				+ Apps.getInstance().getStringResource(R.string.while_saving);
		notifyStatus();
	}
	
	/**
	 * Storage failure. pendingNote starts as -- and ends up in parentheses in the message. With a
	 * storage manager, its current key is logged and swap() is tried: a true result logs the
	 * alternative key, and a false one goes to retryStoreDump. Any exception is logged by
	 * logStoreDumpError instead. Every branch ends in showStorageSaveError.
	 */
	private void showStoreDumpError()
	{
		this.pendingNote = "--";
		if(getFileStoresManager() == null)
		{
			showStorageSaveError();
			return;
		}
		try
		{
			this.pendingNote = getFileStoresManager().getKey();
			String key = this.pendingSeparator = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingDetail = "failStoreMgrDump-initial";
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(key, "failStoreMgrDump-initial", this.pendingNote);
			}
			if(getFileStoresManager().swap())
			{
				this.tempText = getFileStoresManager().getKey();
				String alternativeKey = this.pendingSeparator = this.pendingMessage + this.loadResult.getReason().name();
				this.pendingDetail = "failStoreMgrDump-alternative";
				if(this.userGameplayStatsCollector != null)
				{
					this.userGameplayStatsCollector.analytics.logStatisticEvent(alternativeKey, "failStoreMgrDump-alternative", this.tempText);
				}
				showStorageSaveError();
			}
			else
			{
				retryStoreDump();
			}
		}
		catch(Exception e)
		{
			logStoreDumpError(e);
		}
	}
	
	/**
	 * Re-initialises the storage locations, then logs the new key alone and paired with the first
	 * one as initial:reinit.
	 */
	private void retryStoreDump()
	{
		try
		{
			getFileStoresManager().init();
			this.tempText = getFileStoresManager().getKey();
			String key = this.pendingSeparator = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingDetail = "failStoreMgrDump-after_reinit";
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(key, "failStoreMgrDump-after_reinit", this.tempText);
			}
			this.pendingSeparator = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingDetail = "failStoreMgrDump-after_reinit-initial_and_reinited";
			String bothKeys = this.tempText = this.pendingNote + ":" + this.tempText;
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingSeparator, this.pendingDetail, bothKeys);
			}
			showStorageSaveError();
		}
		catch(Exception e)
		{
			logStoreDumpError(e);
		}
	}
	
	/**
	 * Logs the exception message under failStoreMgrDump-error. A failure while logging is ignored
	 * so the message is still shown.
	 */
	private void logStoreDumpError(Exception e)
	{
		try
		{
			this.pendingSeparator = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingDetail = "failStoreMgrDump-error";
			String errorMessage = this.tempText = e.getMessage();
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingSeparator, this.pendingDetail, errorMessage);
			}
		}
		catch(Exception e2)
		{
		}
		showStorageSaveError();
	}
	
	/**
	 * The body is error_no, the error id, the note in parentheses and the storage string; with no
	 * storage manager this reads error_no + id + "(--) " + while_saving_to_storage.
	 */
	private void showStorageSaveError()
	{
		this.tempText = Apps.getInstance().getStringResource(R.string.error_no)
				+ this.loadResult.getDownloadError().getId() + "("
				+ this.pendingNote + ") "
				+ Apps.getInstance().getStringResource(R.string.while_saving_to_storage);
		notifyStatus();
	}
	
	/**
	 * The body joins the turn-on-internet string, the error id, a slash, the response code, a
	 * space and while_downloading, so id 2 with code 404 shows 2/404. Three events log the error
	 * name, the response code, and both joined by levelError.
	 */
	private void showNetworkError()
	{
		try
		{
			this.tempText = Apps.getInstance().getStringResource(R.string.turn_on_internet_to_check_levels) + this.loadResult.downloadError.id + "/" + this.loadResult.responseCode + this.pendingDetail + Apps.getInstance().getStringResource(R.string.while_downloading);
			this.pendingButton = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingDetail = "failNetworkReason";
			String reason = this.pendingAction = this.loadResult.getDownloadError().name();
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingButton, this.pendingDetail, reason);
			}
			this.pendingButton = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingDetail = "failNetworkResponseCode";
			String responseCode = this.pendingSeparator = this.loadResult.getResponseCode() + this.pendingSeparator;
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingButton, this.pendingDetail, responseCode);
			}
			this.pendingButton = this.pendingMessage + this.loadResult.getReason().name();
			this.pendingSeparator = "failNetworkReasonAndResponseCode";
			String reasonAndCode = this.pendingSubtitle = this.loadResult.getDownloadError().name() + this.pendingTitle + this.loadResult.getResponseCode();
			if(this.userGameplayStatsCollector != null)
			{
				this.userGameplayStatsCollector.analytics.logStatisticEvent(this.pendingButton, this.pendingSeparator, reasonAndCode);
			}
		}
		catch(Exception e)
		{
		}
		notifyStatus();
	}
	
	/**
	 * Uses the heading prepared in pendingStatus and resets the remaining registers.
	 */
	private void notifyStatus()
	{
		this.pendingTitle = this.pendingStatus;
		resetPendingAndNotify();
	}
	
	/**
	 * Clears the action text and flag so the record carries only a heading and a body; pendingFlag
	 * 0 makes the record's flag false.
	 */
	private void resetPendingAndNotify()
	{
		this.pendingButton = "";
		this.pendingCount = 0;
		this.pendingSubtitle = "";
		this.pendingMessage = this.tempText;
		this.pendingDetail = this.pendingTitle;
		this.pendingAction = "";
		this.pendingFlag = 0;
		sendUnableToStartEvent();
	}
	
	/**
	 * Packs heading, body, action text and flag into a ResultRecord together with the purchase
	 * state, and routes it through onFragmentInteraction type 4 to the activity's dialog.
	 */
	private void sendUnableToStartEvent()
	{
		this.pendingSeparator = this.pendingSubtitle;
		ResultRecord record = new ResultRecord(
				this.pendingDetail,
				this.pendingMessage,
				this.pendingAction,
				this.pendingFlag == 1,
				Apps.getInstance().isNboUserPurchased2()
		);
		onFragmentInteraction(4, record);
	}
	
	/**
	 * Logs a levelsOver event once per status and available-count pair. The key
	 * l_o_<status>_<count>, for example l_o_onlinea>0_120, is stored as true in the prefs storage,
	 * and the event is skipped while isFlagSet reports the key. Errors are ignored.
	 */
	public void statLevelsOver(String status)
	{
		try
		{
			int levelsCount = Apps.getInstance().getLevelsCountAvailable(false);
			String key = "l_o_" + status + "_" + levelsCount;
			if(!Apps.getInstance().isFlagSet(key))
			{
				SharedPrefsStorage storage = (SharedPrefsStorage)Apps.prefsStorage;
				storage.putBoolean(key, true);
				storage.applyChanges();
				if(this.userGameplayStatsCollector != null)
				{
					this.userGameplayStatsCollector.analytics.logStatisticEvent("levelsOver", status, "" + levelsCount);
				}
			}
		}
		catch(Exception ignored)
		{
		
		}
	}
	
	@Override
	public void onAttach(@NonNull Context context)
	{
		NUM++;
		super.onAttach(context);
		// The host must be a MainActivity; any other context makes this cast throw.
		this.mainActivity = (MainActivity)context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Allows up to 10 streams on the music stream. The four clips load asynchronously, and
		// their ids are kept so playSound can select and gate playback.
		this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		this.soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		this.soundIDWrong = this.soundPool.load(getContext(), R.raw.wrong, 1);
		this.soundIDFound = this.soundPool.load(getContext(), R.raw.correct, 1);
		this.soundIDWin = this.soundPool.load(getContext(), R.raw.win, 1);
		this.soundIDHint = this.soundPool.load(getContext(), R.raw.hint, 1);
	}
	
	/**
	 * Inflates the layout, restarts the loop if needed, wires the buttons, then chooses a level
	 * with setFirstScreen. isReplay and both fail counters are reset here, so a rebuilt view, for
	 * example after onConfigurationChanged, starts level selection again from the normal pool.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		this.mainView = inflater.inflate(R.layout.content_game, container, false);
		if(!this.isGameThreadRun)
		{
			// onDestroyView stopped the game loop; a rebuilt view needs it again, once the old one has ended
			try
			{
				this.gameThread.join();
			}
			catch(InterruptedException ignored)
			{
			}
			this.isGameThreadRun = true;
			this.gameThread = new Thread(new GameThreadLoop(this));
			this.gameThread.start();
		}
		
		this.mainActivity = (MainActivity)getActivity();
		this.interactionListener = this;
		this.paint = new Paint();
		this.paintBg = new Paint();
		this.paintDisappear = new Paint();
		this.foundDiffAppearingMode = Apps.getInstance().getFoundDiffAppearingMode();
		this.userGameplayStatsCollector = Apps.eventLogger;
		this.gameplayLayout = (RelativeLayout)mainView.findViewById(R.id.gameplay_layout);
		this.nextButton = (Button)mainView.findViewById(R.id.bttn_game_play);
		this.nextButton.setVisibility(View.INVISIBLE);
		this.wrong_position_container = (ImageView)mainView.findViewById(R.id.wrong_position_container);
		this.bttn_game_reset = (Button)mainView.findViewById(R.id.bttn_game_reset);
		this.bttn_game_reset.setOnClickListener(view -> replayByTimeIsOver());
		this.fields_layout = (LinearLayout)mainView.findViewById(R.id.fields_layout);
		this.diffLeafSize = getResources().getDimensionPixelSize(R.dimen.diff_leaf_size);
		this.wrongPressSize = getResources().getDimensionPixelSize(R.dimen.wrong_press_size);
		this.hint_container = (ImageView)mainView.findViewById(R.id.hint_button);
		this.hint_container.setOnClickListener(view -> hintPressed());
		this.hints_left = (TextView)mainView.findViewById(R.id.hints_left);
		this.lives_marker = (ImageView)mainView.findViewById(R.id.lives_marker);
		this.completed_diffs_container = (RelativeLayout)mainView.findViewById(R.id.completed_diffs_container);
		// The next button after a win picks at random: half the time it asks the activity for
		// changeType(5), otherwise it hides itself and chooses the next level.
		this.nextButton.setOnClickListener(view -> {
			Random r = new Random();
			
			if(r.nextBoolean())
			{
				if(mainActivity == null || mainActivity.isDestroyed())
				{
					mainActivity = (MainActivity)getActivity();
				}
				if(mainActivity != null && !mainActivity.isDestroyed())
				{
					mainActivity.changeType(5);
				}
			}
			else
			{
				nextButton.setVisibility(View.INVISIBLE);
				setFirstScreen();
			}
		});
		this.authorNameText = (TextView)mainView.findViewById(R.id.authorName);
		authorNameText.setOnClickListener(new AuthorClickListener(this));
		
		// manageTimer posts to the UI thread through requireActivity, so the activity must already
		// be attached here.
		manageTimer();
		this.downloadingLayout = (ViewGroup)mainView.findViewById(R.id.downloading_layout);
		
		resetDownloadFailCount();
		resetLoadFailCount();
		this.isReplay = false;
		setFirstScreen();
		
		return this.mainView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clearing this flag stops the game loop thread; onCreateView starts it again.
		isGameThreadRun = false;
		Apps.levelFileManager.cancelTasksFor(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The sounds loaded in onCreate are freed with the fragment.
		this.soundPool.release();
	}
	
	/**
	 * Routes internal events. Type 4 shows the unable-to-start dialog if the activity is alive; 5
	 * and 16 refresh the found-count markers; 17 clears them using 10 as the total. Type 8 shows
	 * an ad whose callback sets hints to 5, saves, and refreshes the hint label. Other types are
	 * ignored here.
	 */
	@Override
	public void onFragmentInteraction(int type, Payload payload)
	{
		switch(type)
		{
			case 4:
				try
				{
					if(this.mainActivity != null && !this.mainActivity.isDestroyed())
					{
						this.mainActivity.showUnableToStartDialog((ResultRecord)payload);
					}
				}
				catch(Exception e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
				}
				break;
			case 5:
			case 16:
				IntTriple t = (IntTriple)payload;
				this.updateFoundCount(t);
				break;
			case 17:
				try
				{
					updateFoundCount(new IntTriple(0, 10, Apps.getInstance().getTimedModeId()));
				}
				catch(Exception e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
				}
				break;
			case 8:
				AdLoading.getInstance().showAd(getActivity(), new AdLoading.loadAD()
				{
					@Override
					public void Show()
					{
						StorageObjects.gameParamsStorage.getSto().setHintsCount(5);
						Apps.getInstance().saveGameProgress();
						manageHint();
					}
				});
				break;
		}
	}
	
	/**
	 * Cleared here; onCreateView sets the listener again.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		this.interactionListener = null;
	}
	
	/**
	 * Consumes every menu item by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
		}
		return true;
	}
	
	
	/**
	 * A portrait or landscape change rebuilds the view by detaching and re-attaching this
	 * fragment, which goes through onDestroyView and onCreateView. Reordering is disabled for that
	 * transaction on API 26 and later.
	 */
	@Override
	public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			try
			{
				if(getParentFragmentManager() != null)
				{
					FragmentTransaction ft = getParentFragmentManager().beginTransaction();
					if(Build.VERSION.SDK_INT >= 26)
					{
						ft.setReorderingAllowed(false);
					}
					ft.detach(this).attach(this).commit();
				}
			}
			catch(Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}
	
	/**
	 * Saves statistics once per pause and saves the countdown during a non-replay round. After a
	 * time-over it drops the saved countdown so that it is not restored.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		this.isPaused = true;
		if((this.userGameplayStatsCollector != null && !this.userGameplayStatsCollector.disabled) && !this.userGameplayStatsCollector.paused)
		{
			this.userGameplayStatsCollector.saveStats();
			this.userGameplayStatsCollector.paused = true;
		}
		if((this.gameState != GameState.PLAY) || this.isReplay)
		{
		
		}
		else
		{
			saveTimer();
		}
		if(this.gameState != GameState.END_LEVEL_BY_TIME_OVER || this.isReplay)
		{
		
		}
		else
		{
			clearTimer();
		}
	}
	
	/**
	 * Handles taps on either image, during PLAY only. The tap is mapped to level pixels by scaling
	 * the ratios by the level's width and height. A hit marks the nearest unfound item as found,
	 * records it, and either draws its mark or starts its fade. A miss shows an animated marker at
	 * the tap, plays the wrong sound and costs one of five lives.
	 */
	@Override
	public void onPhotoTap(ImageView imageView, float masterRatioX, float masterRatioY, float touchX, float touchY)
	{
		if((imageView == this.imageTop || imageView == this.imageBottom) && this.gameState == GameState.PLAY)
		{
			// Example: on a 960×640 level, a tap at ratios 0.5 and 0.25 gives the point 480, 160.
			LevelItem foundItem = checkClick(this.level,
							new ClickPoint((int)(getInitialImageW() * masterRatioX), (int)(getInitialImageH() * masterRatioY), this.ratioW, this.ratioH)
			);
			if(foundItem != null)
			{
				foundItem.setFound(true);
				if(!isReplay())
				{
					Apps.getInstance().markDiffFound(this.levelIdToPlay, foundItem.getIdx());
				}
				
				GameStats currentStats = this.userGameplayStatsCollector;
				int itemsFoundCount = this.level.getFoundCount();
				if(currentStats != null && !currentStats.disabled)
				{
					currentStats.diffsFound++;
					try
					{
						// Per-count events start at the fifth find and carry the elapsed-time
						// bucket and the number of hints used.
						if(currentStats.loggingEnabled && itemsFoundCount >= 5)
						{
							currentStats.analytics
									.logStatisticEvent("stat_gp_find_" + itemsFoundCount + "_common", new String[]{"with_time", "with_hints"}, new String[]{currentStats.getElapsedBucket(), currentStats.hintsUsed + ""});
						}
					}
					catch(Exception ignored)
					{
					
					}
				}
				// All found: hinting stops and stats are saved. Outside replay the level is marked
				// completed and LevelFinishCallback is started; in replay its id joins TO_FINISH
				// so the replay choice leaves it out. The state change starts the 1.22 s wait
				// before the next button.
				if(this.level.isAllItemsFound())
				{
					stopHinting();
					playSound(this.soundIDWin);
					if(this.userGameplayStatsCollector != null)
					{
						this.userGameplayStatsCollector.paused = false;
						if(!this.userGameplayStatsCollector.disabled)
						{
							this.userGameplayStatsCollector.saveStats();
						}
					}
					if(!isReplay())
					{
						Apps.getInstance().markLevelCompleted(this.levelIdToPlay);
					}
					else
					{
						addToAlreadyTried(LevelStage.TO_FINISH, this.levelIdToPlay);
					}
					if(!isReplay())
					{
						new LevelFinishCallback(this, this.levelIdToPlay).start();
					}
					setGameState(GameState.END_LEVEL_BY_ALL_FOUND);
				}
				else
				{
					// Finding the hinted item ends the hint early.
					if(this.levelItemToHint == foundItem)
					{
						stopHinting();
					}
					playSound(this.soundIDFound);
				}
				// Reports found count, total and remaining seconds to the markers, after the item
				// has been flagged so the count includes this find.
				manageFoundCount();
				if(foundDiffAppearingMode != GameConstants.CircleMode.HIDE)
				{
					addMarkWithRepaint(foundItem, true);
				}
				else
				{
					// In hide mode the item starts fading at normal size (coeff 1).
					addDisappearingItem(foundItem);
				}
			}
			else
			{
				try
				{
					this.wrong_position_container.setVisibility(View.VISIBLE);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.wrongPressSize, this.wrongPressSize);
					
					RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams)this.fields_layout.getLayoutParams();
					
					// Converts the tap from field coordinates to parent coordinates by adding the
					// field's margins, then centres the marker on that point.
					float targetOuterX = touchX + fParams.leftMargin;
					float targetOuterY = touchY + fParams.topMargin;
					
					int defX = (int)(targetOuterX - (this.wrongPressSize / 2f));
					int defY = (int)(targetOuterY - (this.wrongPressSize / 2f));
					
					int fieldRight = this.fields_layout.getMeasuredWidth() + fParams.leftMargin;
					
					// Near the right edge the marker is anchored to the parent's right side.
					// Example: margins 20, a field 1000 wide and a marker of 80: defX 950 exceeds
					// 940 and gives rightMargin 20 + 20 + 1000 - 80 - 950 = 10.
					if(defX > fieldRight - this.wrongPressSize)
					{
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						params.rightMargin = fParams.rightMargin + fParams.leftMargin + this.fields_layout.getMeasuredWidth()
										- this.wrongPressSize - defX;
					}
					else
					{
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params.leftMargin = defX;
					}
					params.topMargin = defY;
					
					this.wrong_position_container.setLayoutParams(params);
					
					// Shrinks from full size to nothing about its centre over one second and stays
					// shrunk; the listener then hides it.
					this.wrongPositionAnimation = new ScaleAnimation(1f, 0f,
									1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
					);
					this.wrongPositionAnimation.setFillAfter(true);
					this.wrongPositionAnimation.setDuration(1000);
					this.wrongPositionAnimation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						
						}
						
						@Override
						public void onAnimationEnd(Animation animation)
						{
							GameFragment.this.wrong_position_container.setVisibility(View.GONE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						
						}
					});
					this.wrong_position_container.startAnimation(wrongPositionAnimation);
					
				}
				catch(Exception e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
					this.wrong_position_container.setVisibility(View.GONE);
				}
				playSound(this.soundIDWrong);
				this.wrongPressCount++;
				// The fifth wrong tap ends the round; updateHeart still runs so the empty heart
				// shows.
				if(wrongPressCount == 5)
				{
					showGameOver();
				}
				updateHeart();
			}
		}
	}
	
	/**
	 * Resumes statistics and refreshes the hint text. During PLAY it also picks up settings
	 * changed while away: a different timed-mode length restarts the countdown, and a different
	 * found-item mode repaints both images.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		this.isPaused = false;
		if((this.userGameplayStatsCollector != null && !this.userGameplayStatsCollector.disabled) && this.userGameplayStatsCollector.paused)
		{
			this.userGameplayStatsCollector.setSessionActive(true);
			this.userGameplayStatsCollector.paused = false;
		}
		manageHint();
		manageSkip();
		if(this.gameState == GameState.PLAY)
		{
			if(this.initialSecsTillGameOver != Apps.getInstance().getTimedModeId())
			{
				resetTimer();
				manageTimer();
			}
			try
			{
				if(this.foundDiffAppearingMode != Apps.getInstance().getFoundDiffAppearingMode())
				{
					// Taken from the old mode before the switch, so marks that start fading keep
					// the size they had.
					float coeff = getCircleCoeff();
					if(this.foundDiffAppearingMode == GameConstants.CircleMode.HIDE)
					{
						// Leaving hide mode drops any running fades; otherwise tickDisappear would
						// keep redrawing them over the new marks.
						clearDisappearingItems();
					}
					this.foundDiffAppearingMode = Apps.getInstance().getFoundDiffAppearingMode();
					revertTopImageToInitialBg(true);
					revertBottomImageToInitialBg(true, true);
					if(this.foundDiffAppearingMode == GameConstants.CircleMode.HIDE)
					{
						// Entering hide mode fades every found item from now on, over the usual
						// 3.3 s.
						addFoundItemsToDisappearingItems(coeff);
					}
					repaint(true, true);
				}
			}
			catch(Exception e)
			{
			
			}
		}
	}
	
	/**
	 * Merges the sets of the given stages into a new HashSet, or returns null when all of them are
	 * null or empty. Callers treat null as no exclusions and may change the result freely, since
	 * it is a copy.
	 */
	private Set<Integer> getAlreadyTried(LevelStage... stages)
	{
		Set<Integer> set = null;
		for(LevelStage stage : stages)
		{
			Set<Integer> pointer = getAlreadyTriedArrayPointer(stage, false);
			if(!(pointer == null || pointer.isEmpty()))
			{
				if(set == null)
				{
					set = new HashSet<>();
				}
				set.addAll(pointer);
			}
		}
		return set;
		
	}
	
	/**
	 * Returns the stage's set, creating it under the lock only when create is true (as
	 * addToAlreadyTried asks). It checks again inside the lock so two threads cannot install two
	 * sets. With create false it may return null.
	 */
	private Set<Integer> getAlreadyTriedArrayPointer(LevelStage stage, boolean create)
	{
		switch(stage)
		{
			case TO_DOWNLOAD:
				if(this.alreadyTriedToDownloadLevelIds == null && create)
				{
					synchronized(this.lockObjCreateNewAlreadyTriedArrayPointer)
					{
						if(this.alreadyTriedToDownloadLevelIds == null)
						{
							this.alreadyTriedToDownloadLevelIds = createNewAlreadyTriedArrayPointer();
						}
					}
				}
				return this.alreadyTriedToDownloadLevelIds;
			case TO_PLAY_AFTER_SKIP:
				if(this.alreadyTriedToPlayAfterSkipLevelIds == null && create)
				{
					synchronized(this.lockObjCreateNewAlreadyTriedArrayPointer)
					{
						if(this.alreadyTriedToPlayAfterSkipLevelIds == null)
						{
							this.alreadyTriedToPlayAfterSkipLevelIds = createNewAlreadyTriedArrayPointer();
						}
					}
				}
				return this.alreadyTriedToPlayAfterSkipLevelIds;
			case TO_LOAD:
				if(this.alreadyTriedToLoadLevelIds == null && create)
				{
					synchronized(this.lockObjCreateNewAlreadyTriedArrayPointer)
					{
						if(this.alreadyTriedToLoadLevelIds == null)
						{
							this.alreadyTriedToLoadLevelIds = createNewAlreadyTriedArrayPointer();
						}
					}
				}
				return this.alreadyTriedToLoadLevelIds;
			case TO_FINISH:
				if(this.alreadyTriedToFinishLevelIds == null && create)
				{
					synchronized(this.lockObjCreateNewAlreadyTriedArrayPointer)
					{
						if(this.alreadyTriedToFinishLevelIds == null)
						{
							this.alreadyTriedToFinishLevelIds = createNewAlreadyTriedArrayPointer();
						}
					}
				}
				return this.alreadyTriedToFinishLevelIds;
			default:
				return null;
		}
	}
	
	/**
	 * A concurrent set, so ids can be added from one thread while another thread copies or clears
	 * the set.
	 */
	private Set<Integer> createNewAlreadyTriedArrayPointer()
	{
		return Collections.newSetFromMap(new ConcurrentHashMap<>());
	}
	
	/**
	 * Matches by identity first and then by item index, so an entry built from another LevelItem
	 * instance of the same difference still matches; a null argument yields null.
	 */
	private DisappearingItem getDisappearing(LevelItem levelItem)
	{
		if(levelItem != null)
		{
			for(DisappearingItem disItem : this.disappears)
			{
				LevelItem item = disItem.item;
				if(item == levelItem)
				{
					return disItem;
				}
				if(item.getIdx() == levelItem.getIdx())
				{
					return disItem;
				}
			}
		}
		return null;
	}
	
	/**
	 * Starts loading a level on the thread pool. It enters LOADING, shows the loading view, and
	 * looks for the file in permanent storage if the metadata repository lists the id, otherwise
	 * in the download cache. The file name is the storage prefix, the id and the resolution
	 * suffix. LevelLoadHandler receives the progress views and the resume and skipped flags.
	 */
	public void showLevel(final boolean resume, boolean skipped, final int levelId, GameConstants.Resolution res)
	{
		setGameState(GameState.LOADING);
		this.gameplayLayout.setVisibility(View.VISIBLE);
		this.downloadingLayout.setVisibility(View.VISIBLE);
		final TextView text = (TextView)this.mainView.findViewById(R.id.downloading_text);
		text.setText(Apps.getInstance().getStringResource(R.string.level_is_loading));
		this.imageTop = (ImageView)this.mainView.findViewById(R.id.image_bg);
		this.imageBottom = (ImageView)this.mainView.findViewById(R.id.image_bg2);
		this.imagesLoadedCount = 0;
		// Items already found in a resumed level are painted once PRE_PLAY starts.
		this.needAddMarks = true;
		final boolean exitsInStorage = Apps.getInstance().getPreferredLevelsMetaRepository().isExists(levelId);
		File file;
		if(exitsInStorage)
		{
			file = new File(
							Apps.getInstance().buildStorageName(3) + Apps.separatorFor(3)
											+ ((GameConstants.ConfigImpl)Apps.resourceConfig).storagePrefix + levelId + res.suffix);
		}
		else
		{
			file = new File(Apps.getInstance().getCacheFile(DownloadManager.cacheDirName), ((GameConstants.ConfigImpl)Apps.resourceConfig).storagePrefix
							+ levelId + res.suffix);
		}
		TextView percentText = (TextView)this.mainView.findViewById(R.id.percent_text);
		percentText.setText("0%");
		new LevelLoadTask(new LevelLoadHandler(
				this,
				skipped,
				resume,
				percentText,
				text
		)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LevelLoadTask.LoadParams(levelId, file, exitsInStorage, isReplay(),
								res, this.foundDiffAppearingMode
				)
		);
	}
	
	/**
	 * Stores the listener on the attacher as well as returning it.
	 */
	public OnMatrixChangedListener initMatrixListener(ZoomAttacher attacher)
	{
		return attacher.matrixChangeListener = new AttacherMatrixListener(this, attacher);
	}
	
	/**
	 * Builds a zoom helper for an image with FIT_XY and the steps 1, 2.15 and 3.3 used by zoom().
	 * validateZoomSteps sees each new value together with the other two before it is stored, so
	 * the order min, mid, max matters. Without clickableThenReturnToBase the image loses its touch
	 * listener; with it, taps reach onPhotoTap.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public ZoomAttacher initPhotoViewAttacher(final ImageView img, boolean clickableThenReturnToBase, boolean canZoom)
	{
		ZoomAttacher attacher = new ZoomAttacher(img);
		attacher.zoomEnabled = true;
		attacher.update();
		ImageView.ScaleType type = ImageView.ScaleType.FIT_XY;
		boolean needUpdate = true;
		if(type == null)
		{
			needUpdate = false;
		}
		else if(type == ImageView.ScaleType.MATRIX)
		{
			throw new IllegalStateException("Matrix scale type is not supported");
		}
		if(needUpdate && type != attacher.scaleType)
		{
			attacher.scaleType = type;
			attacher.update();
		}
		Apps.getInstance().validateZoomSteps(1f, attacher.midScale, attacher.maxScale);
		attacher.minScale = 1f;
		Apps.getInstance().validateZoomSteps(attacher.minScale, 2.15f, attacher.maxScale);
		attacher.midScale = 2.15f;
		Apps.getInstance().validateZoomSteps(attacher.minScale, attacher.midScale, 3.3f);
		attacher.maxScale = 3.3f;
		if(!clickableThenReturnToBase)
		{
			img.setOnTouchListener(null);
		}
		else
		{
			attacher.photoTapListener = this;
		}
		return attacher;
	}
	
	/**
	 * Prefers the author name from the levels metadata and falls back to the level's own author.
	 * With neither, the label gets null text; otherwise it shows photo_by, a space and the name.
	 */
	public void manageAuthorName()
	{
		if(this.level != null)
		{
			LevelsMeta.LevelMeta meta = Apps.getInstance().getLevelMeta(this.levelIdToPlay);
			LevelsMeta.AuthorMeta authorMeta;
			String authorName;
			if(meta != null && (authorMeta = Apps.getLevelsMeta().getAuthorMeta(meta.getAuthorId())) != null)
			{
				authorName = authorMeta.getN();
			}
			else
			{
				authorName = null;
			}
			if(authorName == null)
			{
				authorName = this.level.getAuthor();
			}
			String text = authorName != null ? Apps.getInstance().getStringResource(R.string.photo_by) + " " + authorName : authorName;
			this.authorNameText.setText(text);
		}
	}
	
	/**
	 * Reports found count, total and remaining whole seconds. Untimed rounds give -1, and the
	 * remainder never drops below 0: 90 s with 30.7 used gives 60.
	 */
	public void manageFoundCount()
	{
		if(this.level != null)
		{
			int leftTime = this.initialSecsTillGameOver;
			if(leftTime < 0)
			{
				leftTime = -1;
			}
			else
			{
				leftTime = Math.max(0, leftTime - (int)this.passedTimerTime);
			}
			onFragmentInteraction(5, new IntTriple(this.level.getFoundCount(), this.level.getItems().size(), leftTime));
		}
	}
	
	/**
	 * Refreshes the hint counter label on the UI thread, and does nothing unless the fragment is
	 * added. While the hint timer is paused in replay the label is blank. Otherwise the label
	 * shows the count, or AD when none are left.
	 */
	public void manageHint()
	{
		if(isAdded())
		{
			try
			{
				if(this.hintManager.isPaused() && isReplay())
				{
					try
					{
						requireActivity().runOnUiThread(() -> this.hints_left.setText(""));
					}
					catch(Exception e)
					{
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
				else
				{
					try
					{
						if(this.hintManager.isFinished())
						{
							// hints recovered while the timer was running in the past
							long recovered = (System.currentTimeMillis() - this.hintManager.getRecoveryStartMillis()) / this.hintManager.getRecoveryPeriodMillis();
							// Integer division drops the partial period: 25 minutes elapsed with a
							// 10-minute period adds 2.
							Apps.getInstance().addHintsCount((int)recovered, GameConstants.RecoveryReason.BY_TIMER_IN_THE_PAST);
						}
					}
					catch(Exception e)
					{
						FirebaseCrashlytics.getInstance().recordException(e);
					}
					int count = this.hintManager.getCount();
					String text = count <= 0 ? "AD" : String.valueOf(count);
					try
					{
						requireActivity().runOnUiThread(() -> this.hints_left.setText(text));
					}
					catch(Exception e)
					{
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
			}
			catch(Exception ignored)
			{
			
			}
		}
	}
	
	/**
	 * Marker i shows as found when i is below the found count, so 3 found lights markers 0 to 2 of
	 * the 10.
	 */
	private void updateFoundCount(IntTriple triple)
	{
		ViewGroup container = this.completed_diffs_container;
		if(container != null && container.getChildCount() > 0)
		{
			for(int i = 0; i < this.completed_diffs_container.getChildCount(); i++)
			{
				View child = this.completed_diffs_container.getChildAt(i);
				if(child instanceof ImageView)
				{
					((ImageView)child).setImageResource(i >= triple.first ? R.drawable.icon_difference_false
							: R.drawable.icon_difference_true);
				}
			}
		}
	}
	
	/**
	 * Shows a full heart with no wrong taps; otherwise it uses index 5 - count, so 1 wrong tap
	 * gives icon_heart_4 and 5 give icon_heart_0. Taps count only in PLAY and the fifth one leaves
	 * PLAY, so the index stays in range within a round.
	 */
	private void updateHeart()
	{
		int imageId = R.drawable.icon_heart_5;
		if(wrongPressCount != 0)
		{
			imageId = heartIconIds[5 - wrongPressCount];
		}
		lives_marker.setImageResource(imageId);
	}
	
	/**
	 * Plays at the music stream's current volume fraction on both channels, once, at normal rate;
	 * for example, 7 of 15 plays at about 0.47. With sound off, or with the wrong or win clip not
	 * yet loaded, nothing plays; errors go to Crashlytics.
	 */
	private void playSound(int soundID)
	{
		try
		{
			if(Apps.getInstance().isSoundEnabled())
			{
				if(soundID == this.soundIDWrong && !this.loadedWrong)
				{
				
				}
				else if(soundID == this.soundIDWin && !this.loadedWin)
				{
				
				}
				else
				{
					AudioManager audioManager = (AudioManager)requireContext().getSystemService(Context.AUDIO_SERVICE);
					float volume = ((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					this.soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
				}
			}
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/** The oval around an item, widened on the shorter axis when the two scales differ. */
	private RectF markOval(LevelItem levelItem, float coeff)
	{
		float scaleY;
		float scaleX;
		if(Float.compare(this.ratioW, this.ratioH) < 0)
		{
			scaleX = this.ratioH / this.ratioW;
			scaleY = 1f;
		}
		else if(Float.compare(this.ratioW, this.ratioH) > 0)
		{
			scaleY = this.ratioW / this.ratioH;
			scaleX = 1f;
		}
		else
		{
			scaleX = 1f;
			scaleY = 1f;
		}
		// Example: ratioW 1 and ratioH 2 give scaleX 2. A radius of 10 then gives widenX 10 and
		// marginX 5, so with coeff 1 the oval spans x ± 15 and y ± 10.
		float widenX = ((levelItem.getR() * 2f * scaleX) - (levelItem.getR() * 2f)) / 2f;
		float widenY = ((levelItem.getR() * 2f * scaleY) - (levelItem.getR() * 2f)) / 2f;
		float marginX = widenX / 2f;
		float marginY = widenY / 2f;
		return new RectF(
						levelItem.getX() - levelItem.getR() * coeff - marginX,
						levelItem.getY() - levelItem.getR() * coeff - marginY,
						levelItem.getR() * coeff + levelItem.getX() + marginX,
						levelItem.getR() * coeff + levelItem.getY() + marginY);
	}
	
	/**
	 * Draws a found mark on whichever canvases are non-null: a light-gray stroke 4·coeff wider
	 * than the base, then a red stroke of base·coeff over it. The base is 3, or 5 for a 960-wide
	 * level, so coeff 1 on a 720-wide level gives gray 7 and red 3. The paint's alpha is kept
	 * across colour changes, so the fading paint fades both rings.
	 */
	private void addMark(LevelItem levelItem, Canvas top, Canvas bottom, Paint markPaint, float coeff)
	{
		try
		{
			RectF rectF = markOval(levelItem, coeff);
			float initialImageW = getInitialImageW();
			float strokeWidth = 3;
			if(initialImageW != 720 && initialImageW == 960)
			{
				strokeWidth = 5;
			}
			markPaint.setStyle(Paint.Style.STROKE);
			markPaint.setAntiAlias(true);
			markPaint.setStrokeWidth(4 * coeff + strokeWidth);
			int alpha = markPaint.getAlpha();
			markPaint.setColor(Color.parseColor("#ffd5c50e"));
			markPaint.setColor(Color.LTGRAY);
			markPaint.setAlpha(alpha);
			if(top != null)
			{
				top.drawOval(rectF, markPaint);
			}
			if(bottom != null)
			{
				bottom.drawOval(rectF, markPaint);
			}
			markPaint.setStrokeWidth(strokeWidth * coeff);
			markPaint.setColor(Color.RED);
			markPaint.setAlpha(alpha);
			if(top != null)
			{
				top.drawOval(rectF, markPaint);
			}
			if(bottom != null)
			{
				bottom.drawOval(rectF, markPaint);
			}
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Draws the same two rings as addMark, on the top canvas only and with fixed widths (gray base
	 * + 4, red base). coeff sets only the oval's size, so the hint pulses in size without getting
	 * thicker.
	 */
	private void drawHint(LevelItem levelItem, float coeff)
	{
		if(levelItem != null)
		{
			try
			{
				RectF rectF = markOval(levelItem, coeff);
				int initialImageW = getInitialImageW();
				float strokeWidth = 3;
				if(initialImageW != 720 && initialImageW == 960)
				{
					strokeWidth = 5;
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(4 + strokeWidth);
				paint.setColor(Color.parseColor("#ffd5c50e"));
				paint.setColor(Color.LTGRAY);
				canvasTop.drawOval(rectF, paint);
				paint.setStrokeWidth(strokeWidth);
				paint.setColor(Color.RED);
				canvasTop.drawOval(rectF, paint);
			}
			catch(Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}
	
	/**
	 * One tick of sec seconds. It does nothing unless the fragment is added, counts the tick, and
	 * runs the state's work: fade-in in LOADING, image reveal in PRE_PLAY, fades, hint and
	 * countdown in PLAY, and fades plus the next-button wait once all items are found.
	 */
	public void gameThreadTick(float sec)
	{
		if(isAdded())
		{
			this.ticksPassedInCurrentState++;
			this.timePassedInCurrentStateSec += sec;
			switch(this.gameState)
			{
				case LOADING:
					tickLoading(sec);
					break;
				case PRE_PLAY:
					tickPrePlay(sec);
					break;
				case PLAY:
					// tickDisappear runs first; its result tells tickHint whether the top image
					// was just redrawn this tick.
					tickHint(sec, tickDisappear(sec));
					tickTimer(sec);
					break;
				case END_LEVEL_BY_ALL_FOUND:
					tickDisappear(sec);
					tickEndLevel(sec);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * While any fade runs, rebuilds both images every tick. Unfound patches are drawn at full
	 * strength, fading items and their marks get an alpha falling from 255 to 0 over 3.3 s, and
	 * expired items are dropped, which leaves the background showing there. Returns whether it
	 * redrew; on error it still repaints and returns true.
	 */
	public boolean tickDisappear(float sec)
	{
		boolean isDisappear = false;
		try
		{
			if(this.disappears.isEmpty())
			{
			
			}
			else
			{
				revertTopImageToInitialBg(false);
				revertBottomImageToInitialBg(false, false);
				for(LevelItem levelItem : this.level.getItems())
				{
					DisappearingItem disItem;
					if(!levelItem.isFound())
					{
						drawItemToBottom(levelItem, this.paintBg);
					}
					else if((disItem = getDisappearing(levelItem)) != null)
					{
						int alpha;
						float disappearCoeff = (System.currentTimeMillis() - disItem.startTime) / (float)DISAPPEAR_TIME_MSEC;
						if(Float.compare(disappearCoeff, 1f) > 0)
						{
							this.disappears.remove(disItem);
						}
						else
						{
							// Example: 1650 ms in gives 0.5 and alpha 255 - 127 = 128.
							alpha = Math.max(0, Math.min(255, 255 - ((int)(disappearCoeff * 255))));
							this.paintDisappear.setAlpha(alpha);
							drawItemToBottom(levelItem, this.paintDisappear);
							addMark(levelItem, this.canvasTop, this.canvasBottom, this.paintDisappear, disItem.coeff);
						}
					}
				}
				repaint(true, true);
				isDisappear = true;
			}
		}
		catch(Exception e)
		{
			repaint(true, true);
			FirebaseCrashlytics.getInstance().recordException(e);
			isDisappear = true;
		}
		return isDisappear;
	}
	
	/**
	 * Animates the hint in steps at least 0.05 s apart. Each step redraws the top image unless
	 * tickDisappear already did, draws the oval at that step's scale, and counts toward the three
	 * pulses; the hint ends when the pulse number passes 2. When hideImmediate is true the oval is
	 * also redrawn between steps, because the fade pass wiped the top image.
	 */
	public void tickHint(float sec, boolean hideImmediate)
	{
		try
		{
			if(this.isHinting && this.levelItemToHint != null)
			{
				this.hintChangeViewStateTimeSecLeft -= sec;
				if(this.hintChangeViewStateTimeSecLeft <= 0)
				{
					this.hintChangeViewStateTimeSecLeft = HINTING_VIEW_STATE_TIME_SEC;
					boolean needUpdate = false;
					if(!hideImmediate)
					{
						revertTopImageToInitialBg(foundDiffAppearingMode != GameConstants.CircleMode.HIDE);
						needUpdate = true;
					}
					tryToDrawHint();
					// The comparison uses the value before the increment, so steps 0 to 11 are
					// drawn before the pulse changes.
					if(this.hintingIteration++ > MAX_HINT_ITERATION)
					{
						this.hintIterationState++;
						if(this.hintIterationState > 2)
						{
							this.isHinting = false;
							if(!hideImmediate)
							{
								revertTopImageToInitialBg(foundDiffAppearingMode != GameConstants.CircleMode.HIDE);
								needUpdate = true;
							}
						}
						else
						{
							this.hintingIteration = 0;
						}
					}
					if(needUpdate)
					{
						repaint(true, false);
					}
				}
				else if(hideImmediate)
				{
					tryToDrawHint();
				}
			}
		}
		catch(Exception ignored)
		{
		}
	}
	
	/**
	 * Even pulses shrink the oval from 2.0 at step 0 to 1.0 at step 10 (0.9 at step 11), and odd
	 * pulses grow it from 1.0 to 2.1. The oval therefore contracts, grows and contracts again.
	 */
	private void tryToDrawHint()
	{
		try
		{
			LevelItem item = this.levelItemToHint;
			if(item == null)
			{
			
			}
			else if(this.hintIterationState % 2 == 0)
			{
				drawHint(item, 1f + (float)(MAX_HINT_ITERATION - this.hintingIteration) / MAX_HINT_ITERATION);
			}
			else
			{
				drawHint(item, 1f + (float)(this.hintingIteration) / MAX_HINT_ITERATION);
			}
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Each tick, posts the fraction of LOADING time left to ImageAlphaTask (0.5 s in total, so
	 * 0.25 s left gives 0.5). Once the time runs out it posts HideImagesTask while either image is
	 * still visible. Failures are ignored.
	 */
	public void tickLoading(float sec)
	{
		try
		{
			if(this.timeInGameStateLeft >= 0)
			{
				float progress = Math.max(this.timeInGameStateLeft / this.timeInGameStateWas, 0f);
				progress = Math.min(progress, 1f);
				requireActivity().runOnUiThread(new ImageAlphaTask(this, progress));
			}
			else if(this.imageTop.getAlpha() > 0.0f || this.imageBottom.getAlpha() > 0.0f)
			{
				requireActivity().runOnUiThread(new HideImagesTask(this));
			}
			
			this.timeInGameStateLeft -= sec;
		}
		catch(Exception ignored)
		{
		}
	}
	
	/**
	 * Over 0.33 s, posts a level rising from 0 to 1 to ImageAlphaFadeTask (0.165 s left gives
	 * 0.5). After that it posts ShowImagesTask and switches to PLAY from within this tick.
	 */
	public void tickPrePlay(float sec)
	{
		try
		{
			if(this.timeInGameStateLeft < 0)
			{
				requireActivity().runOnUiThread(new ShowImagesTask(this));
				setGameState(GameState.PLAY);
			}
			else
			{
				float hiddenCircleLevel = Math.max(1f - this.timeInGameStateLeft / this.timeInGameStateWas, 0f);
				hiddenCircleLevel = Math.min(hiddenCircleLevel, 1f);
				requireActivity().runOnUiThread(new ImageAlphaFadeTask(this, hiddenCircleLevel));
			}
			this.timeInGameStateLeft -= sec;
		}
		catch(Exception ignored)
		{
		
		}
	}
	
	/**
	 * After 1.22 s, posts the next button once; setting the countdown to Float.MAX_VALUE keeps it
	 * from firing again in this state.
	 */
	public void tickEndLevel(float sec)
	{
		try
		{
			if(this.timeInGameStateLeft < 0)
			{
				this.timeInGameStateLeft = Float.MAX_VALUE;
				requireActivity().runOnUiThread(new ShowNextButtonTask(this));
			}
			this.timeInGameStateLeft -= sec;
		}
		catch(Exception ignored)
		{
		
		}
	}
	
	/**
	 * Counts down only when not paused, when lifeCount is zero or less, and in timed mode. Below a
	 * new whole second it returns early; on a new second it refreshes the display through
	 * manageTimer and then checks for time-over.
	 */
	public void tickTimer(float sec)
	{
		try
		{
			if(!this.isPaused && Apps.getInstance().lifeCount <= 0 && this.initialSecsTillGameOver >= 0)
			{
				this.passedTimerTime += sec;
				if(this.prevSec - ((int)this.passedTimerTime) >= 0)
				{
					return;
				}
				this.prevSec = ((int)this.passedTimerTime);
				manageTimer();
				// Time-over fires on the first second that reaches initialSecsTillGameOver, also when
				// a long tick steps over it. A negative value disables timed mode (checked above).
				if(this.prevSec < this.initialSecsTillGameOver)
				{
					return;
				}
				setGameState(GameState.END_LEVEL_BY_TIME_OVER);
				requireActivity().runOnUiThread(new TimeOverRunnable(this));
			}
		}
		catch(Exception ignored)
		{
		
		}
	}
	
	public void tickRecoverySkip(float sec)
	{
	
	}
	
	public void tickRecoveryHint(float sec)
	{
	
	}
	
	public void tickAdNotificator(float sec)
	{
		try
		{
			long tck = ticksPassedInCurrentState % 166L;
		}
		catch(Exception ignored)
		{
		
		}
	}
	
	/**
	 * Asks for the how-to-play dialog (type 14) until the how_to_play_shown setting is true.
	 */
	public void tryToCallHowToPlayDialog()
	{
		try
		{
			if(!((SharedPrefsStorage)Apps.getInstance().getSettingsPrefs()).prefs.getBoolean("how_to_play_shown", false))
			{
				onFragmentInteraction(14, null);
			}
		}
		catch(Exception ignored)
		{
		
		}
	}
	
	/**
	 * Posted to the UI thread because it is also called from the tick methods; it requires an
	 * attached activity.
	 */
	private void manageTimer()
	{
		requireActivity().runOnUiThread(new ManageTimerRunnable(this));
	}
	
	/**
	 * Sets wasEndLevelInterstitialCall once per round; the end states reset it first.
	 */
	public void tryToCallInterstitialOrRateDialogIfWasNot()
	{
		if(!this.wasEndLevelInterstitialCall)
		{
			this.wasEndLevelInterstitialCall = true;
		}
	}
	
	private void clearDisappearingItems()
	{
		synchronized(this.disappearsLock)
		{
			this.disappears.clear();
		}
	}
	
	/**
	 * Starts a normal-size fade from the current time.
	 */
	private void addDisappearingItem(LevelItem levelItem)
	{
		synchronized(this.disappearsLock)
		{
			this.disappears.add(new DisappearingItem(levelItem, System.currentTimeMillis(), 1f));
		}
	}
	
	/**
	 * Starts a fade for every found item with the given radius factor, each stamped with the
	 * current time.
	 */
	public void addFoundItemsToDisappearingItems(float coeff)
	{
		synchronized(this.disappearsLock)
		{
			for(LevelItem foundItem : this.level.getItems())
			{
				if(foundItem.isFound())
				{
					this.disappears.add(new DisappearingItem(foundItem, System.currentTimeMillis(), coeff));
				}
			}
		}
	}
	
	/**
	 * Resets the top image to the background and, when showPassed is true, redraws marks on found
	 * items at the current mode's size.
	 */
	private void revertTopImageToInitialBg(boolean showPassed)
	{
		try
		{
			this.canvasTop.drawBitmap(this.background, 0f, 0f, this.paintBg);
			if(showPassed)
			{
				for(LevelItem levelItem : this.level.getItems())
				{
					if(levelItem.isFound())
					{
						addMark(levelItem, this.canvasTop, null, this.paint, getCircleCoeff());
					}
				}
			}
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Resets the bottom image: background first, then every unfound patch, found patches only when
	 * fillPassed is true, then marks on found items when addMarks is true. Leaving found patches
	 * out makes the bottom match the top there, which is how hide mode removes a difference.
	 */
	private void revertBottomImageToInitialBg(boolean fillPassed, boolean addMarks)
	{
		try
		{
			this.canvasBottom.drawBitmap(this.background, 0f, 0f, this.paintBg);
			for(LevelItem levelItem : this.level.getItems())
			{
				if(!levelItem.isFound())
				{
					drawItemToBottom(levelItem, this.paintBg);
				}
				else if(fillPassed)
				{
					drawItemToBottom(levelItem, this.paintBg);
				}
			}
			if(addMarks)
			{
				for(LevelItem foundItem : this.level.getItems())
				{
					if(foundItem.isFound())
					{
						addMark(foundItem, null, this.canvasBottom, this.paint, getCircleCoeff());
					}
				}
			}
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Creates the stage's set on first use.
	 */
	public void addToAlreadyTried(LevelStage stage, int levelIdPlayed)
	{
		Set<Integer> array = getAlreadyTriedArrayPointer(stage, true);
		if(array != null)
		{
			array.add(levelIdPlayed);
		}
	}
	
	/**
	 * Ends a round by skipping it or giving it up. Unless skipManager is paused, the stored skip
	 * count drops by one (not below 0), and recovery starts if isSkipsExhausted was true
	 * beforehand. With toSpendSkip the level is marked skipped, added to TO_PLAY_AFTER_SKIP,
	 * deleted only when levels after skip exist, and its countdown saved. Otherwise it is marked
	 * won't-play and always deleted. END_LEVEL_BY_POSTPONE then chooses the next level.
	 */
	public void doPostponeLogic(final boolean toSpendSkip)
	{
		try
		{
			GameStats gameStats = this.userGameplayStatsCollector;
			Level level = this.level;
			// Passes the found count, or -1 with no level loaded. A missing stats collector throws
			// here and is only reported.
			gameStats.onSkip(level != null ? level.getFoundCount() : -1);
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
		if(!this.skipManager.isPaused())
		{
			boolean skipsExhausted = Apps.getInstance().isSkipsExhausted();
			StorageObjects.gameParamsStorage.getSto().setSkipsCount(Math.max(Apps.getInstance().getSkipsCount2() - 1, 0));
			if(skipsExhausted)
			{
				StorageObjects.gameParamsStorage.getSto().setSkipRecoveryStartedOnTimeMsec(System.currentTimeMillis());
			}
			Apps.getInstance().saveGameProgress();
		}
		manageSkip();
		
		boolean purgeIt = true;
		if(toSpendSkip)
		{
			Apps.getInstance().markLevelSkipped(this.levelIdToPlay);
			addToAlreadyTried(LevelStage.TO_PLAY_AFTER_SKIP, this.levelIdToPlay);
			purgeIt = Apps.getInstance().hasLevelsAfterSkip();
			saveTimer();
		}
		else
		{
			Apps.getInstance().markLevelWontPlay(this.levelIdToPlay);
		}
		if(purgeIt)
		{
			Apps.getInstance().deleteLevel(this.levelIdToPlay);
		}
		setGameState(GameState.END_LEVEL_BY_POSTPONE);
	}
	
	/**
	 * Replay skip: no counts change, and the level joins TO_PLAY_AFTER_SKIP so the next choice
	 * leaves it out.
	 */
	public void doPostponeLogicWhileReplay()
	{
		addToAlreadyTried(LevelStage.TO_PLAY_AFTER_SKIP, this.levelIdToPlay);
		setGameState(GameState.END_LEVEL_BY_POSTPONE);
	}
	
	/**
	 * Returns the unfound item whose zone contains the tap and whose centre is nearest; on a tie
	 * the first in list order wins, because the comparison is strict. No hit, or an exception,
	 * returns null, which onPhotoTap treats as a wrong tap.
	 */
	private LevelItem checkClick(Level level, ClickPoint clickPoint)
	{
		float bestR = Float.MAX_VALUE;
		LevelItem nearestItem = null;
		try
		{
			for(LevelItem levelItem : level.getItems())
			{
				if(!levelItem.isFound())
				{
					LevelItemZone levelItemZone = new LevelItemZone(levelItem.getX(), levelItem.getY(), levelItem.getR());
					if(isIn(clickPoint, levelItemZone))
					{
						float distance = getDistance(clickPoint, levelItemZone);
						if(distance < bestR)
						{
							bestR = distance;
							nearestItem = levelItem;
						}
					}
				}
			}
		}
		catch(Exception ignored)
		{
			return null;
		}
		return nearestItem;
	}
	
	/**
	 * Marks the item on both canvases at the current mode's size.
	 */
	public void addMarkWithRepaint(LevelItem levelItem, boolean needToDraw)
	{
		addMark(levelItem, this.canvasTop, this.canvasBottom, this.paint, getCircleCoeff());
		if(needToDraw)
		{
			repaint(true, true);
		}
	}
	
	/**
	 * Posts RepaintRunnable for the chosen images. It can be called from any thread while
	 * attached; otherwise the failure is reported.
	 */
	public void repaint(boolean updateTopView, boolean updateBottomView)
	{
		try
		{
			requireActivity().runOnUiThread(new RepaintRunnable(this, updateTopView, updateBottomView));
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Pastes the item's patch at its top-left corner; the paint's alpha sets how strongly it
	 * shows.
	 */
	private void drawItemToBottom(LevelItem levelItem, Paint withPaint)
	{
		try
		{
			this.canvasBottom.drawBitmap(
							this.itemsSeparated[levelItem.getIdx()],
							(float)levelItem.getxLeft(),
							(float)levelItem.getyTop(),
							withPaint
			);
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Cycles the top image's zoom 1 → 2.15 → 3.3 → 1 during PLAY. A scale within 0.001 of a step
	 * counts as that step, so 2.1495 jumps to 3.3, and any scale between two steps goes to the
	 * next one up.
	 */
	public void zoom()
	{
		if(this.gameState != GameState.PLAY)
		{
		
		}
		else if(isCurrentZoomLessOrNear(2.15f))
		{
			this.mAttacherTop.setScale(2.15f, true);
		}
		else if(isCurrentZoomLessOrNear(3.3f))
		{
			this.mAttacherTop.setScale(3.3f, true);
		}
		else
		{
			this.mAttacherTop.setScale(1f, true);
		}
	}
	
	/**
	 * During PLAY only. Replay skips for free. With no skips left and the skip timer not paused,
	 * it sends event 9; otherwise it sends event 10, logs the dialog and spends a skip.
	 */
	public void skipPressed()
	{
		if(this.gameState == GameState.PLAY)
		{
			if(isReplay())
			{
				doPostponeLogicWhileReplay();
			}
			else if(skipManager.getCount() <= 0 && !skipManager.isPaused())
			{
				onFragmentInteraction(9, null);
			}
			else
			{
				onFragmentInteraction(10, null);
				Apps.getInstance().logDialogEvent(DialogObserver.DialogEvent.DIALOG_APPEARED);
				doPostponeLogic(true);
			}
		}
	}
	
	/**
	 * During PLAY only. With no hints and the timer not paused, it asks for a rewarded ad (event
	 * 8). Otherwise, unless a hint is already running, it spends one hint; if not paused it stamps
	 * the recovery start when isHintsExhausted was true beforehand. It then resets zoom to 1
	 * without animation, clears the top image unless fades will redraw it, and hints the first
	 * unfound item in list order. With no unfound item nothing is drawn and no sound plays.
	 */
	public void hintPressed()
	{
		if(this.gameState == GameState.PLAY)
		{
			if(hintManager.getCount() <= 0 && !hintManager.isPaused())
			{
				onFragmentInteraction(8, null);
			}
			else
			{
				if(!this.isHinting)
				{
					if(this.userGameplayStatsCollector != null && !this.userGameplayStatsCollector.disabled)
					{
						this.userGameplayStatsCollector.hintsUsed++;
					}
					if(!hintManager.isPaused())
					{
						boolean hintsExhausted = Apps.getInstance().isHintsExhausted();
						StorageObjects.gameParamsStorage.getSto().setHintsCount(Math.max(Apps.getInstance().getHintsCount2() - 1, 0));
						if(hintsExhausted)
						{
							StorageObjects.gameParamsStorage.getSto().setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis());
						}
						Apps.getInstance().saveGameProgress();
					}
					
					this.isHinting = true;
					this.hintingIteration = 0;
					this.hintIterationState = 0;
					this.hintChangeViewStateTimeSecLeft = HINTING_VIEW_STATE_TIME_SEC;
					this.mAttacherTop.setScale(1.0f, false);
					if(this.disappears.size() == 0)
					{
						revertTopImageToInitialBg(foundDiffAppearingMode != GameConstants.CircleMode.HIDE);
					}
					// check next diff
					this.levelItemToHint = null;
					for(LevelItem levelItem : this.level.getItems())
					{
						if(!levelItem.isFound())
						{
							this.levelItemToHint = levelItem;
							break;
						}
					}
					manageHint();
					if(this.levelItemToHint != null)
					{
						playSound(this.soundIDHint);
					}
				}
			}
		}
	}
	
	/**
	 * Ends a running hint and clears the oval from the top image. Fade ticks repaint the image
	 * themselves, so it is reset here only when no fades are running.
	 */
	private void stopHinting()
	{
		if(this.isHinting)
		{
			this.isHinting = false;
			try
			{
				if(this.disappears.size() == 0)
				{
					revertTopImageToInitialBg(foundDiffAppearingMode != GameConstants.CircleMode.HIDE);
				}
				repaint(true, false);
			}
			catch(Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}
	
	public Level getLevel()
	{
		return this.level;
	}
	
	public int getLevelIdToPlay()
	{
		return this.levelIdToPlay;
	}
	
	/**
	 * Saves stats. If the round has just ended and the config asks for the interstitial after the
	 * next button, it marks the interstitial as called.
	 */
	public void userPressedBackButton()
	{
		if(this.userGameplayStatsCollector != null)
		{
			this.userGameplayStatsCollector.paused = false;
			if(!this.userGameplayStatsCollector.disabled)
			{
				this.userGameplayStatsCollector.saveStats();
			}
		}
		if((this.gameState == GameState.END_LEVEL_BY_ALL_FOUND || this.gameState == GameState.END_LEVEL_BY_TIME_OVER)
						&& Apps.getInstance().isCallEndLevelInterstitialAfterClickNextBttn())
		{
			tryToCallInterstitialOrRateDialogIfWasNot();
		}
	}
	
	/**
	 * Resets the round's UI (field shown, full lives, 10 found markers) and picks the level to
	 * start. In replay it prefers an already downloaded replay level, then any replay level,
	 * downloading it when ads are enabled. Otherwise the order is: a resumed level; the first
	 * initial level if nothing has been played; a downloaded non-embedded level; a choice between
	 * an existing and a downloadable level when configured; the initial level; a download after
	 * the initial one; an after-skip level; then downloading an after-skip level. With no
	 * candidate it opens the unable-to-start dialog.
	 */
	public void setFirstScreen()
	{
		this.bttn_game_reset.setVisibility(View.GONE);
		this.fields_layout.setVisibility(View.VISIBLE);
		this.wrongPressCount = 0;
		this.completed_diffs_container.removeAllViews();
		// Markers overlap by 20%: a 50 px marker steps by 40, so 10 markers need 10·40 + 10 = 410
		// px.
		final int diffInterSize = (int)((float)this.diffLeafSize * 8 / 10);
		int total = 10;
		ViewGroup.LayoutParams params = this.completed_diffs_container.getLayoutParams();
		params.width = total * diffInterSize + (this.diffLeafSize - diffInterSize);
		this.completed_diffs_container.setLayoutParams(params);
		for(int i = 0; i < total; ++i)
		{
			View image = View.inflate(getActivity(), R.layout.diff_marker, null);
			View imageOverlay = View.inflate(getActivity(), R.layout.diff_marker, null);
			this.completed_diffs_container.addView(image);
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(this.diffLeafSize, this.diffLeafSize);
			int marginL = i * diffInterSize;
			rParams.leftMargin = marginL;
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			image.setLayoutParams(rParams);
			rParams = new RelativeLayout.LayoutParams(this.diffLeafSize, this.diffLeafSize);
			rParams.leftMargin = marginL;
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageOverlay.setLayoutParams(rParams);
		}
		updateHeart();
		GameConstants.Resolution resolution = Apps.getInstance().getPictureResolution();
		// Replay phase
		if(isReplay())
		{
			if(!this.replayPriorityToDownload)
			{
				IndexedEntry levelIdAndResolution = Apps.getInstance().getReplayLevel(
								getAlreadyTried(LevelStage.TO_LOAD, LevelStage.TO_DOWNLOAD, LevelStage.TO_PLAY_AFTER_SKIP,
												LevelStage.TO_FINISH
								), Apps.getInstance().isWontPlayReplayable()
				);
				if(!Apps.isValidLevelId(levelIdAndResolution.index) || !levelIdAndResolution.hasResolution())
				{
				
				}
				else
				{
					// From now on the downloaded-replay lookup is skipped, until a failed choice
					// flips the flag back.
					this.replayPriorityToDownload = true;
					showLevelReplay(levelIdAndResolution.index, levelIdAndResolution.apply(resolution));
					return;
				}
			}
			IndexedEntry replayEntry = Apps.getInstance().getAnyReplayLevel(getAlreadyTried(
					LevelStage.TO_LOAD,
					LevelStage.TO_DOWNLOAD, LevelStage.TO_PLAY_AFTER_SKIP, LevelStage.TO_FINISH
					), Apps.getInstance().isWontPlayReplayable()
			);
			if(Apps.isValidLevelId(replayEntry.index))
			{
				// A replay level without a resolution is downloaded only when ads are enabled;
				// otherwise selection falls through to the dialog.
				if(!replayEntry.hasResolution())
				{
					if(Apps.getInstance().isAdsEnabled())
					{
						showDownloadingReplay(replayEntry.index, resolution);
						return;
					}
				}
				else
				{
					showLevelReplay(replayEntry.index, replayEntry.apply(resolution));
					return;
				}
			}
			else
			{
				getAlreadyTried(LevelStage.TO_PLAY_AFTER_SKIP);
				getAlreadyTried(LevelStage.TO_FINISH);
				// No replay level is left, so the skipped and finished replay sets are emptied and
				// the next attempt can offer those levels again.
				clearAlreadyTried(LevelStage.TO_PLAY_AFTER_SKIP);
				clearAlreadyTried(LevelStage.TO_FINISH);
			}
			// Flips the preference so the next attempt tries the other lookup first.
			this.replayPriorityToDownload ^= true;
			showDownloadOrFinishSkipped(new LevelLoadResult(
					LevelLoadResult.FailReason.NOTHING_CHOSED, Apps.getInstance().isAdsEnabled()
			));
			return;
		}
		// If level Resumed
		IndexedEntry resumeLevel = Apps.getInstance().getResumeLevel(getAlreadyTried(LevelStage.TO_LOAD));
		if(!Apps.isValidLevelId(resumeLevel.index) || !resumeLevel.hasResolution())
		{
		
		}
		else
		{
			showLevelResume(resumeLevel.index, resumeLevel.apply(resolution));
			return;
		}
		
		// Applies only before any level has been played.
		if(Apps.getInstance().getPlayedCount2(false) <= 0)
		{
			Tile tile = Apps.getInstance().getLevelForInitialPlayMarked(getAlreadyTried(LevelStage.TO_LOAD));
			if(!Apps.isValidLevelId(tile.id) || !tile.isValid())
			{
			
			}
			else
			{
				showLevelInitial(tile.id, tile.resolveQuality(resolution));
				return;
			}
		}
		Tile initial = Apps.getInstance().getLevelDownloadedNotEmbedded(getAlreadyTried(LevelStage.TO_LOAD));
		if(!Apps.isValidLevelId(initial.id) || !initial.isValid())
		{
		
		}
		else
		{
			showLevelInitial(initial.id, initial.resolveQuality(resolution));
			return;
		}
		Tile preferredInitial = null;
		Tile preferredToDownload = null;
		// When existing and downloadable initial levels have the same priority and ads are on,
		// pickPreferredTile chooses between them; if the chosen one has no resolution, it is
		// downloaded.
		if(Apps.getInstance().getActiveGameData().isSamePriorityToBeShownAsInitialExistingVsDownloading() && Apps.getInstance().isAdsEnabled())
		{
			preferredInitial = Apps.getInstance().getLevelForInitialPlayMarked(getAlreadyTried(LevelStage.TO_LOAD));
			preferredToDownload = Apps.getInstance().getLevelAfterInitial(getAlreadyTried(LevelStage.TO_DOWNLOAD));
			if(!Apps.isValidLevelId(preferredInitial.id) || !preferredInitial.isValid() || !Apps.isValidLevelId(preferredToDownload.id))
			{
			
			}
			else
			{
				IndexedEntry preferredLevel = Apps.getInstance().pickPreferredTile(preferredInitial, preferredToDownload, true);
				if(!Apps.isValidLevelId(preferredLevel.index))
				{
				
				}
				else
				{
					if(!preferredLevel.hasResolution())
					{
						showDownloadingInitial(preferredLevel.index, resolution);
					}
					else
					{
						showLevelInitial(preferredLevel.index, preferredLevel.apply(resolution));
					}
					return;
				}
			}
		}
		// Reuses the earlier lookups if they were made.
		if(preferredInitial == null)
		{
			preferredInitial = Apps.getInstance().getLevelForInitialPlayMarked(getAlreadyTried(LevelStage.TO_LOAD));
		}
		if(!Apps.isValidLevelId(preferredInitial.id) || !preferredInitial.isValid())
		{
		
		}
		else
		{
			showLevelInitial(preferredInitial.id, preferredInitial.resolveQuality(resolution));
			return;
		}
		Tile toDownload;
		if(preferredToDownload == null)
		{
			toDownload = Apps.getInstance().getLevelAfterInitial(getAlreadyTried(LevelStage.TO_DOWNLOAD));
		}
		else
		{
			toDownload = preferredToDownload;
		}
		if(!Apps.isValidLevelId(toDownload.id) || !Apps.getInstance().isAdsEnabled())
		{
		
		}
		else
		{
			showDownloadingInitial(toDownload.id, resolution);
			return;
		}
		IndexedEntry afterSkip = Apps.getInstance().getLevelAfterSkip(getAlreadyTried(
				LevelStage.TO_LOAD,
				LevelStage.TO_PLAY_AFTER_SKIP
		));
		if(!Apps.isValidLevelId(afterSkip.index) || !afterSkip.hasResolution())
		{
		
		}
		else
		{
			showLevelAfterSkip(afterSkip.index, afterSkip.apply(resolution));
			return;
		}
		IndexedEntry replacement = Apps.getInstance().pickPreferredEntry(Apps.getInstance().getPlayAfterSkipLevels(null), getAlreadyTried(
				LevelStage.TO_LOAD,
				LevelStage.TO_DOWNLOAD, LevelStage.TO_PLAY_AFTER_SKIP
		), true
		);
		// No after-skip level is available to download, so TO_PLAY_AFTER_SKIP is emptied and
		// skipped levels can be offered again.
		if(!Apps.isValidLevelId(replacement.index))
		{
			getAlreadyTried(LevelStage.TO_PLAY_AFTER_SKIP);
			clearAlreadyTried(LevelStage.TO_PLAY_AFTER_SKIP);
		}
		else if(!Apps.getInstance().isAdsEnabled())
		{
		
		}
		else
		{
			showDownloadingAfterSkip(replacement.index, resolution);
			return;
		}
		showDownloadOrFinishSkipped(new LevelLoadResult(
				LevelLoadResult.FailReason.NOTHING_CHOSED, Apps.getInstance().isAdsEnabled()
		));
	}
	
	public void setGameState(GameState gameState)
	{
		setGameState(gameState, false);
	}
	
	/**
	 * Switches state, resets the per-state counters and runs the entry work. LOADING and PRE_PLAY
	 * load their durations (0.5 s and 0.33 s), and PRE_PLAY also restarts and restores the
	 * countdown. PLAY flags the app as in game and may ask for the tutorial. The postpone state
	 * stops hinting and picks the next level, and the all-found state loads its 1.22 s wait.
	 * Time-over stops hinting and, outside replay, clears the saved countdown. keepPrevState
	 * records the old state for restorePrevState; otherwise prevState is cleared.
	 */
	public void setGameState(GameState gameState, boolean keepPrevState)
	{
		if(keepPrevState)
		{
			this.prevState = this.gameState;
		}
		else
		{
			this.prevState = null;
		}
		this.gameState = gameState;
		this.ticksPassedInCurrentState = 0;
		this.timePassedInCurrentStateSec = 0.0;
		switch(gameState)
		{
			case INITING:
				return;
			case LOADING:
				this.timeInGameStateWas = 0.5f;
				this.timeInGameStateLeft = 0.5f;
				break;
			case PRE_PLAY:
				this.timeInGameStateWas = 0.33f;
				this.timeInGameStateLeft = 0.33f;
				// resetTimer comes first so loadTimer can overwrite passedTimerTime with the saved
				// value; manageTimer then shows it.
				resetTimer();
				loadTimer();
				manageTimer();
				// A level that was loaded with differences found before shows them as a find would:
				// marked, or gone in hide mode.
				if(this.needAddMarks)
				{
					this.needAddMarks = false;
					boolean marks = this.foundDiffAppearingMode != GameConstants.CircleMode.HIDE;
					revertTopImageToInitialBg(marks);
					revertBottomImageToInitialBg(marks, marks);
					repaint(true, true);
				}
				break;
			case PLAY:
				Apps.getInstance().inGame = true;
				tryToCallHowToPlayDialog();
				break;
			case END_LEVEL_BY_POSTPONE:
				try
				{
					stopHinting();
				}
				catch(Exception ignored)
				{
				}
				// Chooses the next level straight away; the interstitial flag is cleared
				// afterwards so this round gets its own call.
				setFirstScreen();
				this.wasEndLevelInterstitialCall = false;
				tryToCallInterstitialOrRateDialogIfWasNot();
				break;
			case END_LEVEL_BY_ALL_FOUND:
				this.timeInGameStateWas = STAY_IN_END_LEVEL_BY_ALL_FOUND_SEC;
				this.timeInGameStateLeft = STAY_IN_END_LEVEL_BY_ALL_FOUND_SEC;
				this.wasEndLevelInterstitialCall = false;
				break;
			case END_LEVEL_BY_TIME_OVER:
				try
				{
					stopHinting();
				}
				catch(Exception ignored)
				{
				}
				if(!isReplay())
				{
					clearTimer();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Empties the stage's set if it exists, keeping the same set object.
	 */
	private void clearAlreadyTried(LevelStage stage)
	{
		Set<Integer> array = getAlreadyTriedArrayPointer(stage, false);
		if(array == null)
		{
		
		}
		else
		{
			array.clear();
		}
	}
	
	/**
	 * Wrapper around showLevel. Among these wrappers, resume is true only for showLevelResume and
	 * skipped is true only for showLevelAfterSkip.
	 */
	public void showLevelInitial(int id, GameConstants.Resolution quality)
	{
		showLevel(false, false, id, quality);
	}
	
	public void showLevelReplay(int id, GameConstants.Resolution resolution)
	{
		showLevel(false, false, id, resolution);
	}
	
	public void showLevelResume(int id, GameConstants.Resolution resolution)
	{
		showLevel(true, false, id, resolution);
	}
	
	public void showLevelAfterSkip(int id, GameConstants.Resolution resolution)
	{
		showLevel(false, true, id, resolution);
	}
	
	public void showDownloadingInitial(int id, GameConstants.Resolution resolution)
	{
		showDownloading(DownloadTask.DownloadType.INITIAL_PLAY_DOWNLOAD, id, resolution);
	}
	
	public void showDownloadingReplay(int id, GameConstants.Resolution resolution)
	{
		showDownloading(DownloadTask.DownloadType.REPLAY_DOWNLOAD, id, resolution);
	}
	
	public void showDownloadingAfterSkip(int id, GameConstants.Resolution resolution)
	{
		showDownloading(DownloadTask.DownloadType.AS_SKIPPED_DOWNLOAD, id, resolution);
	}
	
	/**
	 * Enters DOWNLOADING, shows the progress view at 0%, and asks levelFileManager for a download
	 * task. ProgressViewHolder receives progress and DownloadPredicate receives the outcome; the
	 * skip flag is true only for AS_SKIPPED_DOWNLOAD.
	 */
	public void showDownloading(DownloadTask.DownloadType downloadType, final int currentLevelIdBeingDownloaded, GameConstants.Resolution resolution)
	{
		setGameState(GameState.DOWNLOADING);
		this.gameplayLayout.setVisibility(View.VISIBLE);
		this.downloadingLayout.setVisibility(View.VISIBLE);
		TextView text = (TextView)this.mainView.findViewById(R.id.downloading_text);
		text.setText(Apps.getInstance().getStringResource(R.string.level_is_downloading));
		TextView percentText = (TextView)this.mainView.findViewById(R.id.percent_text);
		percentText.setText("0%");
		Apps.levelFileManager.obtainTask(this,
										 downloadType, ((GameConstants.ConfigImpl)Apps.resourceConfig).storagePrefix, currentLevelIdBeingDownloaded,
										 downloadType == DownloadTask.DownloadType.AS_SKIPPED_DOWNLOAD, isReplay(), resolution, new ProgressViewHolder(this,
														 percentText,
														 text
										 ), new DownloadPredicate(this)
		);
	}
	
	/**
	 * Counts one more failure and returns whether another attempt is allowed. With 2 extra
	 * attempts: 0→1 returns true, 1→2 true, 2→3 false. Once the limit is exceeded it returns false
	 * without counting.
	 */
	public boolean incDownloadFailCount()
	{
		if(isDownloadFailCountExceeded())
		{
			return false;
		}
		this.failDownloadCount++;
		return !isDownloadFailCountExceeded();
	}
	
	/**
	 * Same rule for loads, with the limit taken from getLoadAdditionalAttempts.
	 */
	public boolean incLoadFailCount()
	{
		if(isLoadFailCountExceeded())
		{
			return false;
		}
		this.failLoadCount++;
		return !isLoadFailCountExceeded();
	}
	
	public boolean isDownloadFailCountExceeded()
	{
		return this.failDownloadCount > getDownloadMaxAdditionalAttemptsAfterFailCount();
	}
	
	public boolean isLoadFailCountExceeded()
	{
		return this.failLoadCount > getLoadMaxAdditionalAttemptsAfterFailCount();
	}
	
	public int getDownloadMaxAdditionalAttemptsAfterFailCount()
	{
		return Apps.getInstance().getActiveGameData().getDownloadAdditionalAttempts();
	}
	
	public int getLoadMaxAdditionalAttemptsAfterFailCount()
	{
		return Apps.getInstance().getLoadAdditionalAttempts();
	}
	
	public void resetDownloadFailCount()
	{
		this.failDownloadCount = 0;
	}
	
	public void resetLoadFailCount()
	{
		this.failLoadCount = 0;
	}
	
	/**
	 * Reset button after game over: clears the level's progress, starts selection again and marks
	 * the interstitial for this round.
	 */
	public void replayByTimeIsOver()
	{
		Apps.getInstance().resetLevelProgress(this.levelIdToPlay);
		setFirstScreen();
		this.wasEndLevelInterstitialCall = false;
		tryToCallInterstitialOrRateDialogIfWasNot();
	}
	
	/**
	 * Switches to replay mode. The download preference starts as the ads flag, and level selection
	 * restarts through setFirstScreen.
	 */
	public void doReplayInUnableToPlay()
	{
		this.isReplay = true;
		this.replayPriorityToDownload = Apps.getInstance().isAdsEnabled();
		try
		{
			manageHint();
			manageSkip();
		}
		catch(Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		setFirstScreen();
	}
	
	public void doTryAgainInUnableToPlay()
	{
		setFirstScreen();
	}
	
	public void updateUiDueToPurchases()
	{
		try
		{
			manageHint();
			manageSkip();
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public void findView()
	{
	
	}
	
	@Override
	public void backToHome(MainActivity activity)
	{
		userPressedBackButton();
		super.backToHome(activity);
	}
	
	public Application getApp()
	{
		return MainApplication.getInstance();
	}
	
	public float getCircleCoeff()
	{
		return this.foundDiffAppearingMode == GameConstants.CircleMode.SMALL_CIRCLE ? SMALL_CIRCLE_COEFF : NORMAL_CIRCLE_COEFF;
	}
	
	/**
	 * Level height in pixels, used to convert tap ratios; a level must be loaded.
	 */
	public int getInitialImageH()
	{
		return this.level.getH();
	}
	
	public int getInitialImageW()
	{
		return this.level.getW();
	}
	
	public FragmentInteractionListener getInteractionListener()
	{
		return this.interactionListener;
	}
	
	@Override
	public void interstitialStarted(AdNetwork event)
	{
	
	}
	
	@Override
	public void interstitialStopped(AdNetwork event)
	{
	
	}
	
	public boolean isReplay()
	{
		return this.isReplay;
	}
	
	public void manageSkip()
	{
	
	}
	
	public enum LevelStage
	{
		TO_PLAY_AFTER_SKIP, TO_DOWNLOAD, TO_LOAD, TO_FINISH
	}
	
	/**
	 * Pie-style recovery indicator for a SessionTimer; while it is running, the swept angle is the
	 * fraction of the recovery period that has elapsed. With solidColor -1 it paints the remaining
	 * arc in backgroundColor and the elapsed arc in progressColor; otherwise it paints only the
	 * elapsed arc, in solidColor. Nothing is drawn while the timer is paused or visible is false.
	 */
	public static class CircleTimerDrawable extends Drawable
	{
		
		public SessionTimer timer;
		public int solidColor;
		public Paint paint;
		public boolean running = false;
		public RectF arcBounds = new RectF();
		public int backgroundColor;
		public int progressColor;
		public boolean visible = true;
		public Handler handler = new Handler();
		
		public CircleTimerDrawable(SessionTimer timer, int solidColor)
		{
			this.timer = timer;
			this.solidColor = solidColor;
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			this.paint.setStyle(Paint.Style.FILL);
		}
		
		@Override
		public void draw(Canvas canvas)
		{
			if(!this.timer.isPaused() && this.visible)
			{
				int startAngle;
				Rect bounds = getBounds();
				float theta = 0;
				float strokeWidth = 0;
				// The radius comes from the shorter side, and the arc square is inset by 1 px
				// inside 0 to 2·maxR; 100×80 bounds give maxR 40 and a square from 1 to 79.
				float maxR = (Math.min((float)(bounds.right - bounds.left), (float)(bounds.bottom - bounds.top)) / 2f) - strokeWidth;
				float maxArcBounds = (maxR) * 2f;
				int strokeW = 1;
				this.arcBounds.set(theta + strokeW, theta + strokeW, maxArcBounds - strokeW, maxArcBounds - strokeW);
				if(this.running)
				{
					// Half the period elapsed gives 180°; the result is clamped to 0..360.
					startAngle = (int)((((float)(System.currentTimeMillis() - this.timer.getRecoveryStartMillis())) / this.timer.getRecoveryPeriodMillis()) * 360f);
					startAngle = Math.min(Math.max(startAngle, 0), 360);
				}
				else
				{
					startAngle = 0;
				}
				if(this.solidColor != -1)
				{
					this.paint.setColor(this.solidColor);
					canvas.drawArc(this.arcBounds, -90.f, startAngle, true, this.paint);
				}
				else
				{
					this.paint.setColor(this.backgroundColor);
					canvas.drawArc(this.arcBounds, -90.f + startAngle, 360 - startAngle, true, this.paint);
					this.paint.setColor(this.progressColor);
					canvas.drawArc(this.arcBounds, -90.f, startAngle, true, this.paint);
				}
			}
		}
		
		/**
		 * Called repeatedly while running. Once the period has fully elapsed it stops and posts
		 * FinishRunnable, and every call posts a redraw. The Handler was created on the thread
		 * that built the drawable, so both runnables run on that thread's looper.
		 */
		public void advance()
		{
			if(!this.timer.isPaused() && this.timer.isFinished() && this.running)
			{
				if(System.currentTimeMillis() - this.timer.getRecoveryStartMillis() >= this.timer.getRecoveryPeriodMillis())
				{
					this.running = false;
					this.handler.post(new FinishRunnable(this));
				}
				this.handler.post(new RedrawRunnable(this));
			}
		}
		
		@Override
		public void setAlpha(int alpha)
		{
		
		}
		
		@Override
		public void setColorFilter(ColorFilter colorFilter)
		{
		
		}
		
		@Override
		public int getOpacity()
		{
			return PixelFormat.UNKNOWN;
		}
	}
	
	/**
	 * Runs LevelFinishTask for the finished level through VoidTask; onPhotoTap starts it for
	 * non-replay wins.
	 */
	public class LevelFinishCallback extends VoidTask
	{
		public LevelFinishCallback(GameFragment gameFragment, int levelId)
		{
			super(new LevelFinishTask(gameFragment, levelId), null);
		}
	}
	
}
