/*
 * Tests the 10-mode layer built around the Apps singleton. setUp clears each static singleton and
 * cache so each test starts a fresh init, makes AsyncTask run in place, seeds saved hints and
 * skips, then calls init and idles the main looper. Tests read counts, storage locations and level
 * statuses back through Apps and the StorageObjects stores. They also reload the status store from
 * its preferences file to prove saves, and call LevelsStatusSTO's selection queries directly on
 * hand-set marks. A restart means clearing the singleton first and calling init after, in that
 * order.
 */
package ru.galnero.differences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannedString;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.galnero.differences.tendef.AdEventManager;
import ru.galnero.differences.tendef.GameConstants;
import ru.galnero.differences.tendef.StorageManager;
import ru.galnero.differences.tendef.StorageManager.StorageLocations.StorageType;
import ru.galnero.differences.tendef.StorageObjects;
import ru.galnero.differences.tendef.StorageProvider;
import ru.galnero.differences.tendef.locale.GameData;
import ru.galnero.differences.tendef.locale.Storage;
import ru.galnero.differences.tendef.sto.EntryList;
import ru.galnero.differences.tendef.sto.IndexedEntry;
import ru.galnero.differences.tendef.sto.LevelsStatusSTO;
import ru.galnero.differences.tendef.sto.LevelsStatusSTO.LevelFilterMode;
import ru.galnero.differences.tendef.sto.StateMarker;
import ru.galnero.differences.tendef.sto.storage.STOWrapper;

/**
 * The 10-mode's start-up (its helpers and the folder it stores into), its level statuses in
 * storage, and the level-selection queries.
 */
@RunWith(RobolectricTestRunner.class)
public class TenModeStorageTest {
    /**
     * Preferences file behind the level status store, opened directly to read back what the app
     * saved.
     */
    private static final String STATUS_PREFS = "ru.galnero.differences_preferences_levels_status.xml";

    private Apps app;

    @Before
    public void setUp() {
        // Statics keep their values between tests, so each singleton and cache is cleared before
        // init, or a test would see the previous test's stores.
        Apps.Instance = null;
        Apps.levelsMetaCached = null;
        Apps.levelsMetaLoaded = null;
        StorageProvider.instance = null;
        AdEventManager.instance = null;
        // AsyncTask work runs on the calling thread, so init's background loads finish before the
        // assertions; tearDown restores the default.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A player's saved hints, to be loaded at start-up.
        ApplicationProvider.getApplicationContext().getSharedPreferences("ru.galnero.differences_preferences_game_prefs.xml", Context.MODE_PRIVATE)
                .edit().putString("game_params_stkey", "{\"hintsCount\":2,\"skipsCount\":1}").commit();
        // getInstance creates the singleton; init then loads the stores, including the seeded
        // hintsCount 2 and skipsCount 1.
        app = Apps.getInstance();
        app.init();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void startUpLoadsEveryStoreAndRunsOnTheBuiltInConfig() {
        // 2 and 1 come from the seeded JSON, not from the config's maxima of 5 and 3.
        assertEquals(2, app.getHintsCount2());
        assertEquals(1, app.getSkipsCount2());
        assertTrue(StorageObjects.gameConfigsStorage.getSto() != null);
        // No statuses yet, so the highest level id is 0.
        assertEquals(0, StorageObjects.levelsStatusStorage.getSto().getMaxLevelId());
        assertFalse(app.isDiffFound2(1, 0));
        // No hidden config asset: the built-in config stays active, and the catalogue is empty.
        assertSame(app.loadGameConfig(), app.activeGameConfig);
        // 5 hints and 3 skips are the built-in config's maxima, the same values a new player
        // starts with.
        assertEquals(5, app.getMaxHints());
        assertEquals(3, app.getMaxSkips());
        assertEquals(0, Apps.getLevelsMeta().getLevelsCount());
        assertFalse(app.isLevelDeprecated(1));
    }

    @Test
    public void installedAppWithAStyledLabelIsFoundByName() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.styled";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // A SpannedString label, not a String, so the equals below holds only if getAppName
        // returns plain text.
        info.applicationInfo.nonLocalizedLabel = new SpannedString("Styled");
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(info);
        assertEquals("Styled", Apps.settingsHelper.getAppName("com.example.styled"));
    }

    @Test
    public void filesDirsThatCannotBeWrittenLeaveTheCacheDirToStoreInto() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The files dir becomes a plain file, so the restarted manager falls back to the internal
        // cache.
        unwritable(context.getFilesDir());
        assertEquals(StorageType.INTERNAL_CACHE, restartedStorage().primary.type);

        // Mounting external storage makes the external files dir a candidate; once it is
        // unwritable too, the cache is still chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        unwritable(context.getExternalFilesDir(null));
        assertEquals(StorageType.INTERNAL_CACHE, restartedStorage().primary.type);
    }

    /** A plain file in place of a folder, so nothing can be written in it. */
    private static void unwritable(File dir) throws Exception {
        // Moves the folder aside with its contents and creates an empty file at its path; both
        // asserts fail if either path is taken.
        assertTrue(dir.renameTo(new File(dir.getPath() + ".old")));
        assertTrue(dir.createNewFile());
    }

    private StorageManager.StorageLocations restartedStorage() {
        // Clears only the Apps instance, so a fresh init picks the storage locations again for the
        // changed directories.
        Apps.Instance = null;
        Apps.getInstance().init();
        return ((StorageManager) Apps.getStorageManager()).locations;
    }

    @Test
    public void newPlayerStartsWithTheConfiguredHintsAndSkips() {
        // Clearing the saved game prefs and both singletons makes the next init load as for a new
        // player.
        ApplicationProvider.getApplicationContext().getSharedPreferences("ru.galnero.differences_preferences_game_prefs.xml", Context.MODE_PRIVATE)
                .edit().clear().commit();
        StorageProvider.instance = null;
        Apps.Instance = null;
        app = Apps.getInstance();
        app.init();
        assertEquals(5, app.getHintsCount2());
        assertEquals(3, app.getSkipsCount2());
    }

    @Test
    public void levelStatusesSurviveSaveAndReload() {
        // Each mark returns true and is written to the status store.
        assertTrue(app.markLevelStarted(1));
        assertTrue(app.markLevelCompleted(1));
        assertTrue(app.markLevelSkipped(3));
        assertTrue(app.markLevelDownloaded(4, true));
        assertTrue(app.markLevelWontPlay(5));

        // A separate wrapper with the same id is filled from the preferences file, so the checks
        // read stored data, not the live store.
        STOWrapper<LevelsStatusSTO, ?> reloaded = new STOWrapper<>(new LevelsStatusSTO("levels_status_stkey", new StateMarker() {}));
        Storage storage = new Storage(((StorageProvider) StorageProvider.getInstance(ApplicationProvider.getApplicationContext())).getStorage(STATUS_PREFS));
        assertTrue(storage.load(reloaded, false, true, true));
        LevelsStatusSTO status = reloaded.getSto();
        assertEquals("levels_status_stkey", status.getId());
        // 5 is the highest level marked.
        assertEquals(5, status.getMaxLevelId());
        assertTrue(status.isLevelMarkedAsPlayed(1));
        // Skipping level 3 does not count it as played.
        assertFalse(status.isLevelMarkedAsPlayed(3));
        assertEquals(1, status.getSkippedCount(false));
        assertTrue(status.isLevelDownloaded(4));
        // Level 1 is completed, so it cannot be resumed.
        assertFalse(status.isLevelResumePlayable(1, true));

        // Deleting the downloaded level clears its mark, and that is stored too.
        app.markLevelDownloaded(2, true);
        assertTrue(app.deleteLevel(2));
        // Reload again so the cleared mark is read from storage.
        assertTrue(storage.load(reloaded, false, true, true));
        assertFalse(reloaded.getSto().isLevelDownloaded(2));
    }

    @Test
    public void selectionQueriesPickTheRightLevels() {
        // Marks the live store directly; extending to 7 first gives levels 1 to 7 entries that can
        // be marked.
        LevelsStatusSTO status = StorageObjects.levelsStatusStorage.getSto();
        status.extendTillLevelId(7);
        status.markAsPlayed(1);
        status.markAsFullyCompleted(1);
        status.markAsSkipped(2);
        status.markAsDownloaded(3, true);
        status.markAsPlayed(6);
        status.markAsWontPlay(6);
        status.markAsPlayed(7);
        ((GameData) app.activeGameConfig.getGameData()).deprecatedByLevelId = Arrays.asList(5, 7);

        // Initial play: never started, skipped or put off; deprecated levels left out.
        assertEquals(Arrays.asList(3), ids(status.getLevelIdsForInitialPlay(true, LevelFilterMode.MARKED_AS_DOWNLOADED_OR_EMBEDDED, Boolean.TRUE)));
        // With no downloaded filter, 4 is the only untouched non-deprecated level: 1, 6 and 7 were
        // played, 2 skipped, 3 downloaded and 5 deprecated.
        assertEquals(Arrays.asList(4), ids(status.getLevelIdsForInitialPlay(true, LevelFilterMode.ANY_BUT_NOT_EMBEDDED, Boolean.FALSE)));
        // With the first argument false, deprecated level 5 joins 4; 7 stays out because it was
        // played.
        assertEquals(Arrays.asList(4, 5), ids(status.getLevelIdsForInitialPlay(false, LevelFilterMode.ANY_BUT_NOT_EMBEDDED, Boolean.FALSE)));
        // Replay: played levels; the put-off one only when those are replayable.
        assertEquals(Arrays.asList(1), ids(status.getLevelIdsForReplay(true, LevelFilterMode.ANY, null, false)));
        // The last argument true adds level 6, played and put off; deprecated 7 stays out.
        assertEquals(Arrays.asList(1, 6), ids(status.getLevelIdsForReplay(true, LevelFilterMode.ANY, null, true)));
        // No played level is marked downloaded, so the downloaded filter leaves none.
        assertEquals(Arrays.asList(), ids(status.getLevelIdsForReplay(true, LevelFilterMode.MARKED_AS_DOWNLOADED_OR_EMBEDDED, Boolean.TRUE, true)));
        // After skip: to download first, on the device once downloaded, and no longer once played.
        assertEquals(Arrays.asList(2), ids(status.getLevelIdsForPlayAfterSkip(true, false)));
        // Level 2 is not downloaded yet, so the on-device query finds none until the next line
        // marks it.
        assertEquals(Arrays.asList(), ids(status.getLevelIdsForPlayAfterSkip(true, true)));
        status.markAsDownloaded(2, true);
        assertEquals(Arrays.asList(2), ids(status.getLevelIdsForPlayAfterSkip(true, true)));
        status.unmarkAsSkipped(2);
        // Unskipping level 2 takes it out of the after-skip list.
        assertEquals(Arrays.asList(), ids(status.getLevelIdsForPlayAfterSkip(true, true)));
        // Levels 1, 6 and 7 were marked played.
        assertEquals(3, status.getPlayedCount(false));
        assertEquals(2, status.getPlayedCount(true));
    }

    @Test
    public void downloadedLevelIsPickedWithTheResolutionsFoundOnDisk() throws Exception {
        // Three levels in the status store, none of them touched yet.
        StorageObjects.levelsStatusStorage.getSto().extendTillLevelId(3);
        // Listing the levels to download caches level 3 as having no files.
        assertEquals(Arrays.asList(1, 2, 3), ids(app.getInitialPlayLevels(null)));
        // Creates the 720 resolution folder for level 3 with one file, named by getLevelSuffix(1).
        File dir = app.buildResolutionFile(3, GameConstants.Resolution.RESOLUTION_720);
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, app.getLevelSuffix(1)).createNewFile());
        assertTrue(app.markLevelDownloaded(3, true));
        // Dispatches event 3 after the level is marked downloaded; the pick below then sees the
        // new files, not the empty listing cached above.
        AdEventManager.getInstance().dispatchEvent(3);

        IndexedEntry picked = app.getLevelForInitialPlayMarked(null).spec;
        assertEquals(3, picked.index);
        // Asking for 960 yields 720, the only resolution on disk.
        assertEquals(GameConstants.Resolution.RESOLUTION_720, picked.apply(GameConstants.Resolution.RESOLUTION_960));
        // Deleting the level removes its files and its resolutions.
        assertTrue(app.deleteLevel(3));
        assertFalse(dir.exists());
        // With its files gone, no valid level is left to pick.
        assertFalse(app.getLevelForInitialPlayMarked(null).isValid());
    }

    /**
     * Copies the indices into a plain list so assertEquals can compare it with Arrays.asList.
     */
    private static List<Integer> ids(EntryList list) {
        return new ArrayList<>(list.indices);
    }
}
