/*
 * Loads one level on a background thread and hands it to a game fragment. doInBackground reads the
 * level's metadata file, decrypts it, parses the first Level with Gson, then builds two canvases
 * over the background image and draws each item image onto the bottom one only. The decryption
 * keys come from buildSecondaryKey and buildKey, which join app state read from Apps into strings.
 * The second decrypt argument comes from the SizeCalculator classes. onPostExecute either installs
 * the level in the fragment and moves it to PRE_PLAY, or records the failure and shows a failure
 * or first screen.
 */
package ru.galnero.differences.tendef;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;

import ru.galnero.differences.Apps;
import ru.galnero.differences.tendef.locale.Level;
import ru.galnero.differences.tendef.locale.LevelItem;
import ru.galnero.differences.tendef.locale.Levels;

/**
 * Each task serves one load, because AsyncTask runs an instance only once and the progress total
 * is never reset.
 */
public class LevelLoadTask extends AsyncTask<LevelLoadTask.LoadParams, LevelLoadTask.LoadProgress, LevelLoadTask.LoadResult> {

    /**
     * Cast to LevelLoadHandler in onProgressUpdate and onPostExecute, so another implementation
     * fails with ClassCastException there; null turns both callbacks off.
     */
    public LevelLoadListener listener;
    public Gson gson = new Gson();
    /**
     * Running total kept by publishStep: 5 after reading, 15 after parsing and 8 per item, so a
     * level with n items ends at 20 + 8n, e.g. 100 for 10 items.
     */
    public int progress = 0;

    /**
     * Chooses by the lowercase prefix of platform: "win" gives "-", "koi" gives "/", anything else
     * "."; for example "UTF8" gives ".". A null platform throws NullPointerException.
     */
    public static String separatorFor(String platform) {
        String p = platform.toLowerCase();
        if (p.startsWith("win")) {
            return "-";
        } else if (p.startsWith("koi")) {
            return "/";
        } else {
            return ".";
        }
    }

    /**
     * Returns 1 << getHintsLimitByMode() in every case. The calculator's exp field stays 0 because
     * adjust is empty, so getExp() + 1 is 1, which is not above max(0, minExp()) = 1, and the
     * first branch is taken. For a limit of 2 the result is 4. The cost argument only picks 8 or
     * 12 for the constructor and does not change the result. Java uses only the low five bits of
     * the shift count, so a limit of 33 acts like 1.
     */
    public final int sampleSize(int cost) {
        ClampedSizeCalculator calc = new ClampedSizeCalculator(cost < 0 ? 8 : 12, Apps.getInstance().getHintsLimitByMode(), Apps.getInstance().isFreshInstall());
        if (calc.getExp() + 1 <= Math.max(calc.getExp(), calc.minExp())) {
            return 1 << calc.shift;
        } else if (calc.getExp() + 1 > Math.max(2, calc.minExp())) {
            if (calc.minExp() + calc.getExp() > Math.max(-calc.getExp(), calc.minExp())) {
                if (calc.minExp() + calc.getExp() > Math.max(2, calc.minExp())) {
                    if (calc.getExp() == 127) {
                        return 31;
                    } else {
                        return 32767;
                    }
                } else {
                    return (1 << calc.shift) - 1;
                }
            } else {
                return 1 << calc.shift;
            }
        } else {
            return (1 << calc.shift) + 1;
        }
    }

    public static class ClampedSizeCalculator extends SizeCalculator {
        public ClampedSizeCalculator(int exp, int shiftInit, boolean clamped) {
            super(exp, shiftInit);
            // exp is still 0 here, so getExp() == exp holds only for an exp argument of 0; callers
            // in this file pass 8 or 12, so shift keeps shiftInit.
            if (clamped && getExp() == exp) {
                if (getExp() + 1 > Math.max(getExp(), minExp()) && getExp() + 1 > Math.max(2, minExp()) && minExp() + getExp() > Math.max(-getExp(), minExp())) {
                    int sum = minExp() + getExp();
                    Math.max(2, minExp());
                }
                shift = shiftInit - 1;
            }
        }

        @Override
        public void adjust(int exp) {
        }

        /**
         * While getExp() is 0 this returns 1 << shift, since 1 is not above max(0, 1). Example
         * with exp set to 2: 3 <= 2 fails, 3 > 2 holds, 1 + 2 > max(-2, 1) holds, and 3 > 2 holds,
         * so the result is 32767, or 31 when cost is 127.
         */
        @Override
        public int computeSize(int cost) {
            if (getExp() + 1 <= Math.max(getExp(), minExp())) {
                return 1 << shift;
            } else if (getExp() + 1 > Math.max(2, minExp())) {
                if (minExp() + getExp() > Math.max(-getExp(), minExp())) {
                    if (minExp() + getExp() > Math.max(2, minExp())) {
                        if (cost != 127) {
                            return 32767;
                        } else {
                            return 31;
                        }
                    } else {
                        return (1 << shift) - 1;
                    }
                } else {
                    return 1 << shift;
                }
            } else {
                return (1 << shift) + 1;
            }
        }

        @Override
        public int minExp() {
            return 1;
        }

        @Override
        public int getExp() {
            return super.getExp();
        }
    }

    public static class SizeCalculator extends SizeCalculatorBase {

        /**
         * Shift count that the computed sizes are built from, such as 1 << shift; stored from the
         * constructor argument.
         */
        public int shift;

        /**
         * super(3) passes 3 to adjust, which ignores it, so the exp field stays 0. The exp
         * parameter shadows that field, and callers pass 8, 12, 16 or 32, never 0, so the check
         * fails and shift is only stored. An exp argument of 0 would run computeSize while shift
         * is still 0.
         */
        public SizeCalculator(int exp, int shift) {
            super(3);
            if (getExp() == exp && computeSize(getExp()) < 0) {
                adjust(getExp() - 1);
            }
            this.shift = shift;
        }

        /**
         * With exp at 0, 1 + 0 is not above max(0, 1) = 1, so this returns 1 << shift, e.g. 8 for
         * shift 3. With getExp() of 1 it returns (1 << shift) - 1. The exp parameter only matters
         * at 2 or more, where it chooses 31 for 127 and 32767 otherwise.
         */
        public int computeSize(int exp) {
            if (minExp() + getExp() > Math.max(-getExp(), minExp())) {
                if (minExp() + getExp() > Math.max(2, minExp())) {
                    if (exp != 127) {
                        return 32767;
                    } else {
                        return 31;
                    }
                } else {
                    return (1 << shift) - 1;
                }
            } else {
                return 1 << shift;
            }
        }

        @Override
        public void adjust(int exp) {
        }

        public int minExp() {
            return 1;
        }

        public int getExp() {
            return exp;
        }
    }

    /**
     * adjust is called from this constructor before any subclass constructor body runs, so
     * subclass fields still hold defaults at that point. Both subclasses here leave adjust empty,
     * which keeps exp at 0.
     */
    public abstract static class SizeCalculatorBase {
        public int exp;

        public SizeCalculatorBase(int exp) {
            adjust(exp);
        }

        public abstract void adjust(int exp);
    }

    public LevelLoadTask(LevelLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the default locale text when promos may show, otherwise the configured defaultBaseUrl.
     * The cast throws ClassCastException if resourceConfig is not a GameConstants.AppConfig.
     */
    public String getBaseUrl() {
        String url;
        if (Apps.getInstance().canShowPromo()) {
            url = Apps.getInstance().getDefaultLocale();
        } else {
            url = ((GameConstants.AppConfig) Apps.resourceConfig).defaultBaseUrl;
        }
        return url;
    }

    /**
     * true gives separatorFor("win"), which is "-"; false gives "_".
     */
    public String separator(boolean useEnd) {
        String ofs = "_";
        if (useEnd) {
            ofs = separatorFor("win");
        }
        return ofs;
    }

    /**
     * "UTF8" is a Java alias for UTF-8, used to decode the level text; it also makes separatorFor
     * return ".".
     */
    public final String getCharsetName() {
        return "UTF8";
    }

    public interface ConcernChecker {
    }

    public static class ConcernEmailChecker implements ConcernChecker {
        /**
         * True at once for an initial concern info on a fresh install. Otherwise the index of '@'
         * in getConcernEmail() sets how many leading characters of getConcernEmail2() to take. The
         * result is true only when that prefix first occurs at index 2 of the server path prefix.
         * With email "ab@x" and email2 "cdef", "cd" is sought: "xxcd" matches, but "cdcd" does
         * not, because indexOf returns 0. An email without '@' makes substring(0, -1) throw.
         */
        public boolean matches() {
            boolean match = true;
            if (!Apps.getInstance().getConcernInfo().isInitial() || !Apps.getInstance().isFreshInstall()) {
                String serverIdentifier = Apps.getInstance().getServerPathPrefix();
                String targetIdentifier = Apps.getInstance().getConcernEmail2();
                String className = Apps.getInstance().getConcernInfo().getConcernEmail();
                int identifierLength = className.indexOf('@');
                match = serverIdentifier.indexOf(targetIdentifier.substring(0, identifierLength)) == 2;
            }
            return match;
        }
    }

    public static class ProductIdBuilder extends ConcernEmailChecker {
        public ConcernChecker matcher;

        public ProductIdBuilder(ConcernChecker matcher) {
            this.matcher = matcher;
        }

        /**
         * A ProductIdBuilder used as another builder's matcher therefore always counts as
         * matching.
         */
        @Override
        public boolean matches() {
            return true;
        }

        /**
         * matchedId repeats the test in ConcernEmailChecker.matches, reading the isInitial field
         * instead of calling isInitial().
         */
        public String buildPackageId(boolean matchedInfo) {
            boolean matchedId = false;
            if (!Apps.getInstance().getConcernInfo().isInitial || !Apps.getInstance().isFreshInstall()) {
                String serverIdentifier = Apps.getInstance().getServerPathPrefix();
                String targetIdentifier = Apps.getInstance().getConcernEmail2();
                String className = Apps.getInstance().getConcernInfo().getConcernEmail();
                int identifierLength = className.indexOf('@');
                if (serverIdentifier.indexOf(targetIdentifier.substring(0, identifierLength)) == 2) {
                    matchedId = true;
                }
            } else {
                matchedId = true;
            }
            // A failed match on a fresh install returns the concern email from '@' onward, so
            // "name@host" gives "@host".
            if (!matchedId && Apps.getInstance().isFreshInstall()) {
                String email = Apps.getInstance().getConcernInfo().getConcernEmail();
                return email.substring(email.indexOf('@'));
            } else {
                String missedText = "!missed_text!";
                // matchedInfo false returns the stored "db" string, or "!missed_text!" when none
                // is stored.
                if (!matchedInfo) {
                    String packageId = Apps.getInstance().getStoredString("db");
                    if (packageId != null) {
                        return packageId;
                    }
                    return missedText;
                } else if (matcher instanceof ConcernEmailChecker && ((ConcernEmailChecker) matcher).matches()) {
                    String packageId = Apps.settingsHelper.getPackageId();
                    return packageId + "-k";
                } else {
                    // Integer ratio of the mode limit to the base limit: -1 reads stored "db2", 0
                    // gives the settings package id and 1 gives the configured default. Any other
                    // ratio, e.g. 6 / 3 = 2, leaves the switch and returns "d". A base limit of 0
                    // throws ArithmeticException.
                    switch (Apps.getInstance().getHintsLimitByMode() / Apps.getInstance().getHintsLimit()) {
                        case -1:
                            String packageId;
                            packageId = Apps.getInstance().getStoredString("db2");
                            if (packageId != null) {
                                return packageId;
                            }
                            return missedText;
                        case 0:
                            return Apps.settingsHelper.getPackageId();
                        case 1:
                            return ((GameConstants.AppConfig) Apps.resourceConfig).defaultPackageId;
                    }
                }
            }
            return "d";
        }
    }

    /**
     * Key for the item images. It joins the server path prefix, ':' (charAt(0), since calc.exp
     * stays 0), the package id with matchedInfo set to canShowPromo(), the base URL, the size
     * suffix and a final letter. The separators are "-" or "_" according to the flags. The final
     * letter is "o" when getHintsCount2() is below -128. Otherwise it is "l" when promos can show,
     * this is not a fresh install and the hints limit is positive, and "L" in every other case.
     */
    public final String buildKey(int id) {
        SizeCalculatorBase calc = new SizeCalculator(id == 0 ? 16 : 32, Apps.getInstance().getHintsLimitByMode());
        boolean descending = Apps.getInstance().isFreshInstall() || Apps.getInstance().shouldShowOnboarding();
        ProductIdBuilder build = new ProductIdBuilder(new ConcernEmailChecker());
        boolean showCorporate = Apps.getInstance().isFreshInstall() && !Apps.getInstance().canShowPromo();
        return Apps.getInstance().getServerPathPrefix() +
                ":12c".charAt(calc.exp) +
                build.buildPackageId(Apps.getInstance().canShowPromo()) +
                separator(descending) +
                getBaseUrl() +
                separator(showCorporate) +
                sizeSuffix(id) +
                separator(!Apps.getInstance().canShowPromo()) +
                (Apps.getInstance().getHintsCount2() < -128 ?
                        "o" :
                        Apps.getInstance().canShowPromo() &&
                                !Apps.getInstance().isFreshInstall() &&
                                Apps.getInstance().getHintsLimit() > 0 ?
                                "l" : "L");
    }

    /**
     * Key for the metadata file, built like buildKey. It uses charAt(exp + 1) of "s:12", also ':',
     * and passes matchedInfo true unless onboarding should show. The last letter is "j" when the
     * prefix length equals the quotient of getHintsCount2() by 2147483647 plus 2, so a quotient of
     * 0 needs length 2. Otherwise it is "i" when promos can show, then "l" if the hints limit is
     * not -1 and this is not a fresh install, else "q".
     */
    public final String buildSecondaryKey(int id) {
        SizeCalculatorBase calc = new SizeCalculator(id == 0 ? 16 : 32, Apps.getInstance().getHintsLimit());
        boolean descending = !Apps.getInstance().shouldShowOnboarding();
        ProductIdBuilder build = new ProductIdBuilder(new ConcernEmailChecker());
        boolean showCorporate = Apps.getInstance().isFreshInstall() && Apps.getInstance().shouldShowOnboarding();
        return Apps.getInstance().getServerPathPrefix() +
                "s:12".charAt(calc.exp + 1) +
                build.buildPackageId(descending) +
                separator(Apps.getInstance().isFreshInstall() || Apps.getInstance().shouldShowOnboarding()) +
                getBaseUrl() +
                separator(showCorporate) +
                sizeSuffix(id) +
                separator(!Apps.getInstance().canShowPromo()) +
                (Apps.getInstance().getServerPathPrefix().length() == (int) (Apps.getInstance().getHintsCount2() / 2147483647L) + 2 ?
                        "j" :
                        Apps.getInstance().canShowPromo() ?
                                "i" :
                                Apps.getInstance().getHintsLimit() != -1 &&
                                        !Apps.getInstance().isFreshInstall() ?
                                        "l" : "q");
    }

    /**
     * On a fresh install without promo this returns id - 1 as text, so 5 gives "4". Otherwise ids
     * below -32768 give "?". Then id / 32767 chooses the form: 0 (ids -32766 to 32766) gives the
     * plain id, and 1 (32767 to 65533) appends "a", e.g. "40000a". Any other quotient, including
     * ids -32768 and -32767, goes to StringUtils.concatInt with "-".
     */
    public String sizeSuffix(int id) {
        if (!Apps.getInstance().canShowPromo() && Apps.getInstance().isFreshInstall()) {
            return "" + (id - 1);
        } else if (id < -32768) {
            return "?";
        } else {
            int m = id / 32767;
            switch (m) {
                case 0:
                    return "" + id;
                case 1:
                    return id + "a";
                default:
                    return StringUtils.concatInt("-", id);
            }
        }
    }

    /**
     * Publishes the running total, not the step; AsyncTask delivers it to onProgressUpdate on the
     * UI thread.
     */
    public final void publishStep(int stepProgress) {
        progress += stepProgress;
        publishProgress(new LoadProgress(progress));
    }

    @Override
    public LoadResult doInBackground(LoadParams... paramsArr) {
        // Only the first params object is read. An empty call throws outside the try, so it never
        // becomes a failure result.
        LoadParams params = paramsArr[0];
        Paint paint = new Paint();
        Bitmap background = null;
        Bitmap canvasTopBitmap = null;
        Bitmap canvasBottomBitmap = null;
        Canvas canvasTop = null;
        Canvas canvasBottom = null;
        Level level = null;
        Bitmap[] bitmaps = null;
        File dir = params.dir;
        int levelId = params.levelId;
        GameConstants.Resolution sizeInfo = params.sizeInfo;

        // The metadata file name is put together from pieces; the middle separator comes from
        // separatorFor(getCharsetName()), which is ".".
        String separated = "" + "icon".charAt(0) +
                "icon".charAt(3) +
                FileUtils.reverse("of") +
                separatorFor(getCharsetName()) +
                FileUtils.reverse("sj") +
                FileUtils.reverse("no");

        File fileFrom = new File(dir, separated);
        // Any exception inside this try, bad JSON for example, is reported to Crashlytics and
        // becomes the failure result built after the catch.
        try {
            boolean useEnd = true;
            // External levels are read through the storage manager by path; others are read as
            // plain files.
            byte[] data = (params.isExternal ? ((StorageManager) Apps.storageManager).readAsset(fileFrom.getPath()) : Apps.readFileBytes(fileFrom));
            publishStep(5);

            String key;
            key = buildSecondaryKey(levelId);
            // The first argument does not change the result: computeSize returns 1 <<
            // getHintsLimit() because exp stays 0, e.g. 8 for a limit of 3.
            SizeCalculator calculator = new SizeCalculator(levelId << Apps.getInstance().getHintsBase() < 0 ? 16 : 32, Apps.getInstance().getHintsLimit());
            data = Apps.decryptAuthenticated(data, key, calculator.computeSize(calculator.exp));
            String str = new String(data, getCharsetName());
            // Only the first level in the parsed list is used; the raw casts throw
            // ClassCastException, which is caught below, if the parsed type does not fit.
            level = (Level) ((Levels) gson.fromJson(str, Apps.getInstance().getLevelIdListType())).getLevels().get(0);
            publishStep(15);
            String fileName = new File(dir, level.getBg()).getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            if (params.isExternal) {
                byte[] imageBytes = ((StorageManager) Apps.storageManager).readAsset(fileName);
                background = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            } else {
                background = BitmapFactory.decodeFile(fileName, options);
            }

            // Both canvases are sized from sizeInfo, not from the background, and start as the
            // background drawn at the origin.
            canvasTopBitmap = Bitmap.createBitmap(sizeInfo.getW(), sizeInfo.getHeight(), Bitmap.Config.ARGB_8888);
            canvasTop = new Canvas(canvasTopBitmap);
            canvasTop.drawBitmap(background, 0, 0, paint);

            canvasBottomBitmap = Bitmap.createBitmap(sizeInfo.getW(), sizeInfo.getHeight(), Bitmap.Config.ARGB_8888);
            canvasBottom = new Canvas(canvasBottomBitmap);
            canvasBottom.drawBitmap(background, 0, 0, paint);

            // One slot per item, indexed by counter, which is also the item index passed to init
            // and isDiffFound2.
            bitmaps = new Bitmap[level.getItems().size()];
            int counter = 0;
            for (LevelItem levelItem : level.getItems()) {
                // skipUnlockCheck makes every item start unresolved; otherwise the app's record of
                // found differences for this level and index decides.
                boolean isResolved = !params.skipUnlockCheck && Apps.getInstance().isDiffFound2(levelId, counter);
                levelItem.init(counter, isResolved);

                String itemFileName = levelItem.getF();
                File itemFile = new File(dir, itemFileName);
                byte[] itemData = null;
                if (params.isExternal) {
                    if (itemFile != null) {
                        itemData = ((StorageManager) Apps.storageManager).readAsset(itemFile.getPath());
                    }
                } else {
                    itemData = Apps.readFileBytes(itemFile);
                }
                byte[] itemBuff = new byte[0];
                if (itemData != null) {
                    // Items use buildKey and sampleSize, while the metadata used buildSecondaryKey
                    // and 1 << getHintsLimit(). sampleSize gives 1 << getHintsLimitByMode()
                    // whatever the shifted id.
                    itemBuff = Apps.decryptAuthenticated(
                            itemData,
                            buildKey(levelId),
                            sampleSize(levelId << Apps.getInstance().getBaseSkipsValue()));
                }
                bitmaps[counter] = BitmapFactory.decodeByteArray(itemBuff, 0, itemBuff.length);
                GameConstants.CircleMode circleMode = GameConstants.CircleMode.NORMAL_CIRCLE;
                if (levelItem != null) {
                    // Items go onto the bottom canvas only, at their own left and top, so the two
                    // images differ only where items are drawn.
                    canvasBottom.drawBitmap(bitmaps[counter], levelItem.getxLeft(), levelItem.getyTop(), paint);
                }
                publishStep(8);
                if (useEnd) {
                    useEnd = false;
                }
                counter ++;
            }
            return new LoadResult(params, true, background, canvasTopBitmap, canvasBottomBitmap, canvasTop, canvasBottom, level, bitmaps);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // On failure errorCode 2 is set, and onPostExecute passes it on to the fragment.
        LoadResult result = new LoadResult(params, false, null, null, null, null, null, null, null);
        result.errorCode = 2;
        return result;
    }

    @Override
    public void onProgressUpdate(LoadProgress... progresses) {
        super.onProgressUpdate(progresses);
        LoadProgress progress = progresses[0];
        if (listener != null) {
            ((LevelLoadHandler) listener).onProgress(progress);
        }
    }

    @Override
    public void onPostExecute(LoadResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            LevelLoadHandler handler = (LevelLoadHandler) listener;
            // A result for a fragment that is no longer added is dropped, success or not.
            if (handler.fragment.isAdded()) {
                int levelId = result.params.levelId;
                if (result.success) {
                    if (handler.afterSkip) {
                        handler.fragment.addToAlreadyTried(GameFragment.LevelStage.TO_PLAY_AFTER_SKIP, levelId);
                    }
                    GameFragment fragment = handler.fragment;
                    fragment.level = result.level;
                    fragment.levelIdToPlay = levelId;
                    GameStats statsCollector = fragment.userGameplayStatsCollector;
                    boolean replay = fragment.isReplay();
                    // firstPlay is read before this method writes the started, opened and
                    // after-skip marks below.
                    statsCollector.firstPlay = !Apps.getInstance().isLevelPlayed(handler.fragment.levelIdToPlay);
                    statsCollector.replay = replay;
                    statsCollector.levelLoaded = true;
                    statsCollector.setSessionActive(true);
                    // For a normal play a restarted level is not marked again. A level reached
                    // after a skip is marked as played after skip instead of opened.
                    if (!handler.fragment.isReplay()) {
                        if (!handler.restarted) {
                            Apps.getInstance().markLevelStarted(levelId);
                            if (!handler.afterSkip) {
                                Apps.getInstance().markLevelOpened(levelId);
                            }
                        }
                        if (handler.afterSkip) {
                            Apps.getInstance().markLevelPlayedAfterSkip(levelId);
                        }
                    }
                    // A replay clears the level's stored progress so play starts over.
                    if (handler.fragment.isReplay()) {
                        Apps.getInstance().resetLevelProgress(levelId);
                    }
                    handler.fragment.imageTop.setImageBitmap(result.topBitmap);
                    handler.fragment.imageBottom.setImageBitmap(result.bottomBitmap);
                    fragment = handler.fragment;
                    fragment.background = result.backgroundBitmap;
                    fragment.itemsSeparated = result.bitmaps;
                    fragment.canvasTop = result.topCanvas;
                    fragment.canvasBottom = result.bottomCanvas;
                    // The attachers are created first because the matrix listeners are built from
                    // them; both views are then set to scale 1.
                    fragment.mAttacherTop = fragment.initPhotoViewAttacher(fragment.imageTop, true, true);
                    fragment.mAttacherBottom = fragment.initPhotoViewAttacher(fragment.imageBottom, true, true);
                    fragment.onMatrixChangedListenerTop = fragment.initMatrixListener(fragment.mAttacherTop);
                    fragment.onMatrixChangedListenerBottom = fragment.initMatrixListener(fragment.mAttacherBottom);
                    fragment.mAttacherTop.setScale(1.0F, false);
                    fragment.mAttacherBottom.setScale(1.0F, false);
                    fragment.manageAuthorName();
                    fragment.resetDownloadFailCount();
                    fragment.resetLoadFailCount();
                    fragment.tryToPredownloadNextLevel(fragment.getLevelIdToPlay(), handler.afterSkip);
                    fragment.setGameState(GameFragment.GameState.PRE_PLAY);
                    fragment.downloadingLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // Failure path: the level is noted as tried for loading and its stored progress is
                // cleared.
                handler.fragment.addToAlreadyTried(GameFragment.LevelStage.TO_LOAD, levelId);
                Apps.getInstance().resetLevelProgress(levelId);
                // When incLoadFailCount() returns true, a non-built-in level is deleted, with any
                // error ignored. The app then goes to the first screen without showing the failure
                // result.
                if (handler.fragment.incLoadFailCount()) {
                    try {
                        if (!Apps.getInstance().isLevelBuiltIn(levelId)) {
                            Apps.getInstance().deleteLevel(levelId);
                        }
                    } catch (Exception ignored) {
                    }
                    handler.fragment.setFirstScreen();
                    return;
                }
                try {
                    // The files of every level from 1 to the maximum are checked again. Its errors are
                    // swallowed so the failure screen still appears.
                    AdEventManager.getInstance().postEvent(new Size(1, Apps.getMaxLevelId()), true);
                } catch (Exception ignored) {
                }
                // Below that limit the fail count is reset and the fragment shows a CANNOT_LOAD
                // result carrying this task's errorCode.
                handler.fragment.resetLoadFailCount();
                handler.fragment.showDownloadOrFinishSkipped(new GameFragment.LevelLoadResult(GameFragment.LevelLoadResult.FailReason.CANNOT_LOAD,
                        result.errorCode, levelId, null));
            }
        }
    }

    public interface LevelLoadListener {
    }

    public static class LoadProgress {
        public int progress;

        public LoadProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * levelId feeds the keys and found-difference lookups, dir is where every file name is
     * resolved, isExternal switches reads to the storage manager, and sizeInfo sizes both
     * canvases.
     */
    public static class LoadParams {
        public int levelId;
        public File dir;
        public boolean isExternal;
        public boolean skipUnlockCheck;
        public GameConstants.Resolution sizeInfo;
        public GameConstants.CircleMode type;

        public LoadParams(int levelId, File dir, boolean isExternal, boolean skipUnlockCheck,
                          GameConstants.Resolution sizeInfo, GameConstants.CircleMode type) {
            this.levelId = levelId;
            this.dir = dir;
            this.isExternal = isExternal;
            this.skipUnlockCheck = skipUnlockCheck;
            this.sizeInfo = sizeInfo;
            this.type = type;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * On failure only params, success false and errorCode 2 are set and every other field is null;
     * on success errorCode stays 0.
     */
    public static class LoadResult {
        public Bitmap bottomBitmap;
        public Bitmap topBitmap;
        public LoadParams params;
        public Level level;
        public boolean success;
        public Bitmap backgroundBitmap;
        public int errorCode;
        public Canvas topCanvas;
        public Canvas bottomCanvas;
        public Bitmap[] bitmaps;

        public LoadResult(LoadParams params, boolean success, Bitmap background, Bitmap topBitmap, Bitmap bottomBitmap, Canvas topCanvas, Canvas bottomCanvas, Level level, Bitmap[] bitmaps) {
            this.params = params;
            this.success = success;
            this.backgroundBitmap = background;
            this.topBitmap = topBitmap;
            this.bottomBitmap = bottomBitmap;
            this.topCanvas = topCanvas;
            this.bottomCanvas = bottomCanvas;
            this.level = level;
            this.bitmaps = bitmaps;
        }
    }
}
