/*
 * Central game singleton for a spot-the-difference game. It holds the static services,
 * preference-backed storages and state wrappers that install() creates, and it keeps a built-in
 * game config that a parsed bundled config can later replace. Most instance methods read those
 * statics, so init() must run before them. Level state changes follow one pattern: a mark or set
 * call on a StorageObjects wrapper, then a save through the matching Storage. A background task
 * parses bundled levels and config data. Its UI-thread callback then swaps the active config and
 * levels meta, extends level status and resets purchase flags.
 */
package ru.galnero.differences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.galnero.differences.tendef.AdSlotMarker;
import ru.galnero.differences.tendef.AdEventManager;
import ru.galnero.differences.tendef.AppInfoProvider;
import ru.galnero.differences.tendef.IAppInfoProvider;
import ru.galnero.differences.tendef.AppNameResolver;
import ru.galnero.differences.tendef.BaseConfig;
import ru.galnero.differences.tendef.ByteArrayOutput;
import ru.galnero.differences.tendef.ConnectionTypes;
import ru.galnero.differences.tendef.ConnectivityMonitor;
import ru.galnero.differences.tendef.DefaultConfig;
import ru.galnero.differences.tendef.DefaultLocaleConfig;
import ru.galnero.differences.tendef.DefaultResolver;
import ru.galnero.differences.tendef.DescendingIntComparator;
import ru.galnero.differences.tendef.DialogObserver;
import ru.galnero.differences.tendef.Downloader;
import ru.galnero.differences.tendef.DownloadManager;
import ru.galnero.differences.tendef.FileUtils;
import ru.galnero.differences.tendef.GameConfigType;
import ru.galnero.differences.tendef.GameConstants;
import ru.galnero.differences.tendef.GameStats;
import ru.galnero.differences.tendef.IntPair;
import ru.galnero.differences.tendef.Language;
import ru.galnero.differences.tendef.LanguageStore;
import ru.galnero.differences.tendef.LevelIdListType;
import ru.galnero.differences.tendef.LevelsMetaType;
import ru.galnero.differences.tendef.LocalePolicy;
import ru.galnero.differences.tendef.LocaleProvider;
import ru.galnero.differences.tendef.LocaleSupportBase;
import ru.galnero.differences.tendef.LocalizedSource;
import ru.galnero.differences.tendef.PromoPlacement;
import ru.galnero.differences.tendef.QualityPair;
import ru.galnero.differences.tendef.ResultCollector;
import ru.galnero.differences.tendef.ShareMarker;
import ru.galnero.differences.tendef.Size;
import ru.galnero.differences.tendef.SizeLabel;
import ru.galnero.differences.tendef.StatisticsLogger;
import ru.galnero.differences.tendef.StorageManager;
import ru.galnero.differences.tendef.StorageObjects;
import ru.galnero.differences.tendef.StorageProvider;
import ru.galnero.differences.tendef.StringUtils;
import ru.galnero.differences.tendef.TaskRunner;
import ru.galnero.differences.tendef.TextValue;
import ru.galnero.differences.tendef.Tile;
import ru.galnero.differences.tendef.UiThreadExecutor;
import ru.galnero.differences.tendef.ViewBinder;
import ru.galnero.differences.tendef.CipherNew;
import ru.galnero.differences.tendef.GameApplication;
import ru.galnero.differences.tendef.locale.GameData;
import ru.galnero.differences.tendef.locale.LevelsMeta;
import ru.galnero.differences.tendef.locale.Storage;
import ru.galnero.differences.tendef.sto.StateMarker;
import ru.galnero.differences.tendef.sto.IndexedEntry;
import ru.galnero.differences.tendef.sto.EntryList;
import ru.galnero.differences.tendef.sto.GameConfigsSTO;
import ru.galnero.differences.tendef.sto.GameParamsSTO;
import ru.galnero.differences.tendef.sto.LevelsProgressSTO;
import ru.galnero.differences.tendef.sto.LevelsStatusSTO;
import ru.galnero.differences.tendef.sto.storage.SharedPrefsStorage;
import ru.galnero.differences.tendef.sto.storage.PrefsStorage;
import ru.galnero.differences.tendef.sto.storage.GameConfig;
import ru.galnero.differences.tendef.sto.storage.IGameData;
import ru.galnero.differences.tendef.sto.storage.STOWrapper;
import ru.galnero.differences.tendef.sto.storage.ServerInfo;

/**
 * Reached through getInstance. Most fields are static and are filled by install(), so methods that
 * touch context, random, resourceConfig or the storages fail or return defaults before init()
 * runs.
 */
public class Apps<GD extends IGameData>  implements LanguageStore, LocalePolicy, StateMarker {
    public static final int DRAWING_MODE = 0;
    /**
     * Upper bound of the zoom scale range; MIN_SCALE below is the lower bound.
     */
    public static final Float MAX_SCALE = 9.0f;
    public static final Float MIN_SCALE = 0.7f;
    /**
     * The same 55 opens the list built by getQualityWeights, followed by 30 and 15, for a total of
     * 100.
     */
    public static final int THRESHOLD = 55;
    public static final int TOUCH_MODE = 1;

    public static String baseDir = "";
    public static Bitmap bitmap;
    /**
     * Created lazily by getInstance, so the built-in config is built at that point through the
     * activeGameConfig field initializer.
     */
    static Apps Instance;
    /**
     * Application context, assigned in install(). getResourceIdentifier, resolveName,
     * getUpdatePrefs and the asset readers all dereference it.
     */
    private static Context context;
    /**
     * Set once in install() from Environment.getExternalStorageState. Until then getWritableDir
     * never chooses external storage.
     */
    private static boolean isExternalStorageMounted = false;
    private static String externalStorageState;
    /**
     * Levels meta parsed by the background task in install(). While it is null, getLevelsMeta
     * falls back to the bundled repository.
     */
    public static  LevelsMeta levelsMetaLoaded;
    static Downloader downloader;
    public static File externalFilesDir;
    public static GameStats eventLogger;
    public static Handler uiHandler;
    public static DownloadManager levelFileManager;
    public static ConnectionTypes connectivityMonitor;
    public static AdSlotMarker storageManager;
    public static GameConstants.ConfigContract resourceConfig;
    /**
     * Filled on the first call to getPreferredLevelsMetaRepository and kept for the life of the
     * process, even when it is only an empty LevelsMeta after a failed load.
     */
    public static LevelsMeta levelsMetaCached;
    public static IAppInfoProvider settingsHelper;
    /**
     * Each of these four Storage objects wraps one preference file opened in install(). A save
     * passes the StorageObjects wrapper of the same kind, for example gamePrefsStorage with
     * gameParamsStorage.
     */
    public static Storage gamePrefsStorage;
    public static Storage levelsStatusStorage;
    public static Storage gameConfigsStorage;
    public static Storage levelsProgressStorage;

    public static PrefsStorage prefsStorage;
    static ShareMarker prefsProvider;
    public static String packageTag = "";
    public static boolean update = false;
    public static String path = "";
    /**
     * Sentinel returned when no level can be chosen. Its index 0 fails isValidLevelId, which needs
     * a value above zero.
     */
    public static IndexedEntry noLevel =new IndexedEntry(0, null);
    /**
     * Tile counterpart of noLevel, returned by getPredownloadTile when the pick is not a valid id.
     */
    public static Tile noLevelSelection = new Tile(noLevel, null, 0);
    /**
     * Seeded with the current time in install(). pickRandomLevel uses it, so level picking needs
     * install() to have run.
     */
    public static Random random;
    /**
     * Maps the "orf" value of each gallery to its url. getUrl loads it from an asset the first
     * time it finds the map empty.
     */
    private final HashMap<String, String> galleryUrls = new HashMap<>();
    public LocaleSupportBase languageManager;
    /**
     * Directory remembered by getCacheFile, together with cacheTimestamp, so storage is not
     * re-resolved on every call.
     */
    private File cachedDir;
    public LocalizedSource localizedSource;
    /**
     * When set, getWritableDir returns it before any storage check.
     */
    public File cachedFilesDir;
    public boolean hasPendingUpdate;
    /**
     * Built-in config created once by loadGameConfig. getGameData2 always reads this one, never
     * activeGameConfig.
     */
    public GameConfig<GD> gameConfig;
    public UiThreadExecutor mainApp;
    /**
     * Initialised with the built-in config during construction. onPostExecute in install()
     * replaces it when the bundled config parses.
     */
    public GameConfig<GD> activeGameConfig = loadGameConfig();
    /**
     * Set together with activeGameConfig when a parsed config is accepted.
     */
    public GameConfig<GD> pendingGameConfig;
    /**
     * Filled by the first call to getLevelSuffix. Later calls return it whatever resolution code
     * they pass.
     */
    private String cachedFileSuffix;
    private boolean init;
    private long cacheTimestamp;
    /**
     * Reset to 5 and counted down by logDialogEvent.
     */
    public int lifeCount = 0;
    public boolean inGame;
    boolean enablesound =false;

    /**
     * Creates the instance on the first call and returns the same one afterwards. It does not call
     * init(), so callers still need that step before using the statics.
     */
    public static Apps getInstance() {
        if (Instance == null) {
            Instance = new Apps<>();
        }
        return Instance;
    }

    /**
     * Fixed weights, highest first: 55 (THRESHOLD), 30 and 15.
     */
    private List<Integer> getQualityWeights() {
        List<Integer> weights = new ArrayList<>();
        weights.add(THRESHOLD);
        weights.add(30);
        weights.add(15);
        return weights;
    }

    /**
     * True only when a Wi-Fi NetworkInfo exists and reports connected. A failure to get the
     * service is recorded, a failure in the lookup is dropped, and both lead to false.
     */
    @SuppressLint("MissingPermission") public static boolean isWifiEnabled(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (connectivityManager != null) {
            try {
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            } catch (Exception e) {
            }
        }
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Write errors are recorded and rethrown.
     */
    public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
        // The length is read before the file is opened, so a null array throws
        // NullPointerException and no file is created.
        int length = bytes.length;
        FileOutputStream fos = null;
        try {
            fos = FileUtils.openFileOutput(file, false);
            try {
                fos.write(bytes, 0, length);
                fos.close();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // The inner catch closes the stream and rethrows. The rethrown exception then
                // reaches the outer catch, which records it again and calls close on the same
                // stream again.
                fos.close();
                throw e;
            }
        } catch (Throwable th) {
            FirebaseCrashlytics.getInstance().recordException(th);
            if (fos != null) {
                fos.close();
            }
            throw th;
        }
    }

    /**
     * The checks run in order: missing file, then directory, then unreadable. Each case has its
     * own exception message, and only a readable regular file opens.
     */
    public static FileInputStream openFileInputStream(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException(StringUtils.concat("File '", file, "' does not exist"));
        } else if (file.isDirectory()) {
            throw new IOException(StringUtils.concat("File '", file, "' exists but is a directory"));
        } else if (file.canRead()) {
            return new FileInputStream(file);
        } else {
            throw new IOException(StringUtils.concat("File '", file, "' cannot be read"));
        }
    }

    /**
     * Gives null on any failure after recording it, instead of throwing. An IOException can still
     * escape only from a close call inside the catch blocks.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        FileInputStream fis = null;
        try {
            fis = openFileInputStream(file);
            try {
                byte[] readStreamBytes = readStreamBytes(fis);
                fis.close();
                return readStreamBytes;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                fis.close();
                return null;
            }
        } catch (Exception e2) {
            FirebaseCrashlytics.getInstance().recordException(e2);
            if (fis != null) {
                fis.close();
            }
            return null;
        }
    }

    /**
     * Copies the stream in 4096-byte reads into ByteArrayOutput until read returns -1. The caller
     * keeps ownership of the stream and closes it.
     */
    public static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutput output = new ByteArrayOutput(1024);
        byte[] buffer = new byte[4096];
        long total = 0;
        while (true) {
            // A read of 0 bytes writes nothing and the loop continues; only -1 ends it.
            int n = inputStream.read(buffer);
            if (-1 != n) {
                output.write(buffer, 0, n);
                total += n;
            } else {
                Long.compare(total, Integer.MAX_VALUE);
                return output.toByteArray();
            }
        }
    }

    /**
     * Returns 0 when name is null or when stripping fails. Resources.getIdentifier also returns 0
     * when no resource matches, so 0 means not found everywhere.
     */
    public static int getResourceIdentifier(Context context, String resType, String name, String packageName, boolean stripExtension) {
        if (name == null) {
            return 0;
        }
        if (stripExtension) {
            try {
                // Only the last extension is removed, so "a.b.png"
                // becomes "a.b".
                int dotIndex = name.lastIndexOf('.');
                if (dotIndex > -1) {
                    name = name.substring(0, dotIndex);
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return context.getResources().getIdentifier(name, resType, packageName);
    }

    /**
     * targetDir must already be an existing directory, or a plain Exception is thrown before the
     * zip file is opened.
     */
    public static void unzipTo(File zipFile, File targetDir) throws Exception {
        if (!targetDir.isDirectory()) {
            throw new Exception("T i n a d.");
        }
        // The canonical form resolves ".." and symbolic links, so the prefix test below compares
        // real locations.
        String targetPath = targetDir.getCanonicalPath();
        // Adding the separator stops a sibling that shares the same leading text from passing the
        // test. With target "/data/out" the prefix is "/data/out/", so "/data/outside/x" is
        // rejected.
        String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
        FileInputStream fis = new FileInputStream(zipFile);
        try {
            ZipInputStream zis = new ZipInputStream(fis);
            while (true) {
                try {
                    ZipEntry nextEntry = zis.getNextEntry();
                    if (nextEntry == null) {
                        zis.close();
                        return;
                    }
                    File entryFile = new File(targetDir, nextEntry.getName());
                    String entryPath = entryFile.getCanonicalPath();
                    // Each entry must resolve to the target itself or to a path under it. An entry
                    // such as "../x" throws before anything is written.
                    if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPrefix)) {
                        throw new IOException(StringUtils.concat("Entry '", nextEntry.getName(), "' is outside the target directory"));
                    }
                    // Existing directory entries fall into this branch and do nothing. File
                    // entries replace any existing file. Only new directory entries reach the
                    // mkdirs in the else branch.
                    if (!nextEntry.isDirectory() || entryFile.exists()) {
                        if (!nextEntry.isDirectory()) {
                            if (entryFile.exists()) {
                                entryFile.delete();
                            }
                            // entryFile lies under targetDir after the check above, so its parent
                            // is never null here.
                            File parent = entryFile.getParentFile();
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            FileOutputStream fos = new FileOutputStream(entryFile);
                            try {
                                byte[] buffer = new byte[4096];
                                boolean keepReading = true;
                                while (keepReading) {
                                    // ZipInputStream.read returns -1 at the end of the current
                                    // entry, not of the archive, so each file gets exactly its own
                                    // bytes.
                                    int bytesRead = zis.read(buffer);
                                    if (bytesRead == -1) {
                                        keepReading = false;
                                    } else {
                                        fos.write(buffer, 0, bytesRead);
                                    }
                                }
                            } finally {
                                fos.close();
                            }
                        }
                    } else {
                        entryFile.mkdirs();
                    }
                } catch (Throwable th) {
                    // Any failure closes the zip stream and rethrows. The outer finally also
                    // closes the underlying file stream.
                    zis.close();
                    throw th;
                }
            }
        } finally {
            fis.close();
        }
    }

    /**
     * PBKDF2 with HMAC-SHA1. bits sets the output length, so 160 gives 20 bytes and 128 gives 16.
     */
    public static byte[] deriveKeyPbkdf2(String password, byte[] salt, int iterations, int bits) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, bits);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    // Input layout: 20-byte AES key salt, 20-byte HMAC key salt, ciphertext, 32-byte HMAC-SHA256 tag.
    public static byte[] decryptAuthenticated(byte[] input, String password, int iterations) throws Exception {
        // 20 + 20 + 32 = 72 bytes of fixed parts, so at least one ciphertext byte is required.
        // Input of 72 bytes or less throws.
        if (input.length > 72) {
            // Despite its name this is the salt for the AES key; the cipher itself gets an
            // all-zero 16-byte IV further down.
            byte[] iv = Arrays.copyOfRange(input, 0, 20);
            byte[] hmacSalt = Arrays.copyOfRange(input, 20, 40);
            byte[] encrypted = Arrays.copyOfRange(input, 40, input.length - 32);
            byte[] mac = Arrays.copyOfRange(input, input.length - 32, input.length);
            SecretKeySpec hmacKey = new SecretKeySpec(deriveKeyPbkdf2(password, hmacSalt, iterations, 160), "HmacSHA256");
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(hmacKey);
            // The tag is checked over the ciphertext before decryption, using
            // MessageDigest.isEqual. A mismatch throws without decrypting.
            if (!MessageDigest.isEqual(mac, hmac.doFinal(encrypted))) {
                throw new Exception();
            }
            // A 128-bit key, so AES-128. The same password and iteration count as the HMAC key,
            // but with the other salt.
            SecretKeySpec aesKey = new SecretKeySpec(deriveKeyPbkdf2(password, iv, iterations, 128), "AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // CTR mode with NoPadding keeps the length, so a 100-byte input gives 100 - 72 = 28
            // bytes of plaintext.
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(new byte[16]));
            return cipher.doFinal(encrypted);
        }
        throw new Exception();
    }

    /**
     * Returns null on any parse failure, after recording it. Gson returns null for null or empty
     * JSON: with shouldParse that null fails on parseLevelsMeta and gives null, and without it
     * null is returned as is.
     */
    public static LevelsMeta parseLevelsMeta2(String json, boolean shouldParse) {
        LevelsMeta levelsMeta = null;
        try {
            levelsMeta = new Gson().fromJson(json, LevelsMeta.class);
            if (shouldParse) {
                levelsMeta.parseLevelsMeta();
                return levelsMeta;
            }
            return levelsMeta;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Extends the stored level status when the levels meta knows a higher level id than storage
     * does. If either lookup fails its value becomes -1, so a meta failure never triggers an
     * extension.
     */
    public static void tryExtendLevels(LevelsUpdateTrigger trigger) {
        int newMaxId;
        int currentMaxId = -1;
        try {
            currentMaxId = StorageObjects.levelsStatusStorage.getSto().getMaxLevelId();
        } catch (Exception e) {
        }
        try {
            newMaxId = getLevelsMeta().getMaxLevelId();
        } catch (Exception e2) {
            newMaxId = -1;
        }
        if (newMaxId > currentMaxId) {
            try {
                // On first boot the saved levels count is left untouched. Every other trigger may
                // raise it through saveLevelsCountPref.
                if (trigger != LevelsUpdateTrigger.ON_FIRST_BOOT) {
                    saveLevelsCountPref();
                }
            } catch (Exception e3) {
            }
            // Status is saved only when extendTillLevelId reports true; otherwise nothing is
            // written and no event is posted.
            if (StorageObjects.levelsStatusStorage.getSto().extendTillLevelId(newMaxId)) {
                saveLevelStatus();
                // This only holds for ON_RECEIVE_FROM_SERVER. The event covers the new ids: an old
                // max of 40 and a new max of 50 give Size(41, 50). An old max of -1 gives a start
                // of max(1, 0) = 1.
                if (trigger != LevelsUpdateTrigger.ON_FIRST_BOOT && trigger == LevelsUpdateTrigger.ON_RECEIVE_FROM_SERVER) {
                    try {
                        AdEventManager.getInstance().postEvent(new Size(Math.max(1, currentMaxId + 1), getMaxLevelId()), true);
                    } catch (Exception e4) {
                    }
                }
            }
        }
    }

    /**
     * Loads the bundled levels meta once: it reads an asset line by line, decrypts the joined text
     * with CipherNew and parses it. On failure it caches an empty LevelsMeta, so the asset is not
     * read again in this process.
     */
    public static LevelsMeta getPreferredLevelsMetaRepository() {
        if (levelsMetaCached == null) {
            try {
                InputStream inputStream = context.getAssets().open(StringUtils.transform("grzcyriryf.wfba"));
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                while (true) {
                    String str = bufferedReader.readLine();
                    if (str == null) {
                        break;
                    }
                    // Lines are joined with no separator, because readLine drops line endings.
                    stringBuilder.append(str);
                }
                bufferedReader.close();
                levelsMetaCached = new Gson().fromJson(CipherNew.decrypt(stringBuilder.toString()), LevelsMeta.class);
                levelsMetaCached.parseLevelsMeta();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                levelsMetaCached = new LevelsMeta();
            }
        }
        return levelsMetaCached;
    }

    /**
     * Loaded levels meta wins over the bundled one once onPostExecute has set it.
     */
    public static LevelsMeta getLevelsMeta() {
        return levelsMetaLoaded == null ? getPreferredLevelsMetaRepository() : levelsMetaLoaded;
    }

    /**
     * The stored count only grows. The default of -1 means the first call writes any count of 0 or
     * more, and a smaller count later is ignored.
     */
    public static void saveLevelsCountPref() {
        int levelsCount = getLevelsMeta().getLevelsCount();
        SharedPreferences prefs = getUpdatePrefs();
        if (levelsCount > prefs.getInt(DefaultConfig.countKey, -1)) {
            prefs.edit().putInt(DefaultConfig.countKey, levelsCount).apply();
        }
    }

    /**
     * Takes the higher of the stored and meta maximum ids. Each is -1 when its lookup fails, so -1
     * means neither was available.
     */
    public static int getMaxLevelId() {
        int maxIdFromStorage = -1;
        int maxIdFromMeta = -1;
        try {
            maxIdFromStorage = StorageObjects.levelsStatusStorage.getSto().getMaxLevelId();
        } catch (Exception e) {
        }
        try {
            maxIdFromMeta = getLevelsMeta().getMaxLevelId();
        } catch (Exception e2) {
        }
        return Math.max(maxIdFromStorage, maxIdFromMeta);
    }

    /**
     * Maps an index to a name built from fixed pieces, separatorFor and buildDirSegment. Index 1
     * gives "dat" and index 5 gives "orm". Indexes of 6 and above, and negative ones, go through
     * buildDirSegment(index % 3). Index 3 also needs resourceConfig, so install() must have run.
     */
    public static String buildStorageName(int index) {
        if (index % 2 == 1) {
            index += 0;
        }
        if (index == 0) {
            return StringUtils.builderOf("tmp").append(separatorFor(1)).append(buildDirSegment(1)).toString();
        }
        if (index == 1) {
            return "dat";
        }
        if (index == 2) {
            return FileUtils.reverse("dom") + separatorFor(3) + buildDirSegment(index / 2);
        }
        if (index == 3) {
            return FileUtils.reverse(((GameConstants.ConfigImpl) resourceConfig).userPath) + buildDirSegment(index + 1);
        }
        if (index != 4) {
            return index != 5 ? buildDirSegment(index % 3) : "orm";
        }
        return FileUtils.reverse("ac") + FileUtils.reverse("ehc");
    }

    /**
     * Applies up to three appends depending on level, then adds an extra piece before the suffix
     * for even levels. Level 1 applies all three appends and no extra piece; level 4 applies only
     * the last append and adds the piece; levels of 5 and above apply none.
     */
    public static String buildDirSegment(int level) {
        String suffix = "d";
        if (level < 3) {
            suffix = StringUtils.concat("d", "d");
        }
        if (level < 4) {
            suffix = StringUtils.concat(suffix, "de");
        }
        if (level < 5) {
            suffix = StringUtils.concat(suffix, "ed");
        }
        boolean addPrefix = level % 2 == 0;
        return StringUtils.concat("b", addPrefix ? StringUtils.concat("ed", suffix) : suffix);
    }

    /**
     * Odd sizes are first mapped down: 1 becomes 0 and gives "\\" (a single backslash in Java); 3
     * becomes 2 + 2 = 4 and gives "/"; 5 becomes 4 + 1 = 5 and gives "//". Even sizes map
     * directly: 2 gives "." and 6 gives "-".
     */
    public static String separatorFor(int size) {
        if (size % 2 == 1) {
            size--;
            size += size % 3;
        }
        if (size == 0) {
            return "\\";
        }
        if (size == 1) {
            return "\\\\";
        }
        switch (size) {
            case 2:
                return ".";
            case 3:
                return ":";
            case 4:
                return "/";
            case 5:
                return "//";
            default:
                return "-";
        }
    }

    /**
     * Same pattern as isWifiEnabled, but checks whichever network is active.
     */
    @SuppressLint("MissingPermission") public static boolean networkAvailable(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (connectivityManager != null) {
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
            }
        }
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Builds a new list of seven entries in a fixed order on every call. The last constructor
     * argument varies between 10000000, 1000 and 1.
     */
    public List<ServerInfo> getDownloadServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(new ServerInfo("download1.levelhost.example", "80", "/iloveftd/", 10000000));
        servers.add(new ServerInfo("download2.levelhost.example", "80", "/iloveftd/", 10000000));
        servers.add(new ServerInfo("download3.levelhost.example", "80", "/iloveftd/", 1000));
        servers.add(new ServerInfo("download4.levelhost.example", "80", "/iloveftd/", 10000000));
        servers.add(new ServerInfo("srv1.levelhost.example", "80", "/MultyGameServer/rest/resource/iloveftd/", 1));
        servers.add(new ServerInfo("srv2.levelhost.example", "80", "/MultyGameServer/rest/resource/iloveftd/", 1));
        servers.add(new ServerInfo("assets.levelhost.example", "80", "/deferences/10/", 1));
        return servers;
    }

    /**
     * On the first call with an empty map, the "colornn.json" asset is read and each "galleries"
     * item is stored by its "orf" key. A missing id gives "". If loading fails or finds nothing,
     * the map stays empty and the next call tries again.
     */
    public String getUrl(Context context, String headId) {
        if (this.galleryUrls.isEmpty()) {
            try {
                InputStream inputStream = context.getAssets().open("colornn.json");
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                String jsonString = new String(buffer, StandardCharsets.UTF_8);
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject rootDto = new JSONObject(jsonString);
                        JSONArray paintingsDto = rootDto.getJSONArray("galleries");
                        if (paintingsDto != null) {
                            for (int i = 0, count = paintingsDto.length(); i < count; i++) {
                                JSONObject paintingDto = paintingsDto.getJSONObject(i);
                                if (paintingDto != null) {
                                    // getString throws when a key is missing. The catch then stops
                                    // the loop, and items already stored remain in the map.
                                    this.galleryUrls.put(paintingDto.getString("orf"), paintingDto.getString("url"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (this.galleryUrls.containsKey(headId)) {
            return galleryUrls.get(headId);
        }
        return "";
    }

    /**
     * Sets the flag before install(), which builds every static service and storage.
     */
    public void init() {
        this.init = true;
        install();
    }

    /**
     * Requires strictly increasing values. (1, 2, 3) passes; (1, 1, 3) fails the first check and
     * (1, 3, 3) fails the second.
     */
    public void validateZoomSteps(float minZoom, float mediumZoom, float maxZoom) {
        if (minZoom >= mediumZoom) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
        }
        if (mediumZoom >= maxZoom) {
            throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
        }
    }

    /**
     * Order of choice: cachedFilesDir if set, then the external files dir when preferExternal is
     * true, storage is mounted and the dir exists, else the internal files dir.
     */
    public File getWritableDir(boolean preferExternal) {
        File externalDir;
        try {
            File cachedDir = this.cachedFilesDir;
            if (cachedDir != null) {
                return cachedDir;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (preferExternal && isExternalStorageMounted && (externalDir = MainApplication.instance.getExternalFilesDir(null)) != null && externalDir.exists()) {
            return externalDir;
        }
        return MainApplication.instance.getFilesDir();
    }

    /**
     * An Integer is used directly as a resource id, and a String is looked up as a string resource
     * name. Any other type, a failed lookup or a null input gives null. An Integer that is not a
     * valid id makes getString throw.
     */
    public String resolveName(Object input) {
        if (input == null) {
            return null;
        }
        int resId = 0;
        if (input instanceof Integer) {
            resId = ((Integer) input).intValue();
        } else if (input instanceof String) {
            resId = getResourceIdentifier(context, "string", (String) input, context.getPackageName(), false);
        }
        if (resId == 0) {
            return null;
        }
        return context.getString(resId);
    }

    /**
     * A null language removes the stored code, so getLanguage then resolves with a null code.
     */
    @Override
    public void setLanguage(Language language) {
        if (language == null) {
            SharedPrefsStorage storage = (SharedPrefsStorage) getSettingsPrefs();
            // The editor must exist before the remove or put calls, and applyChanges writes them.
            storage.ensureEditor();
            storage.editor.remove("key_pref_setting_language");
            storage.applyChanges();
            return;
        }
        SharedPrefsStorage storage = (SharedPrefsStorage) getSettingsPrefs();
        storage.ensureEditor();
        storage.editor.putString("key_pref_setting_language", language.code);
        storage.applyChanges();
    }

    /**
     * Resolves the writable dir again once more than 3300 ms have passed. A call at 1000 ms after
     * the last resolve reuses it; one at 4000 ms resolves again and resets the timestamp.
     */
    public File getCacheFile(String name) {
        if (this.cachedDir == null || System.currentTimeMillis() - this.cacheTimestamp > 3300) {
            this.cachedDir = getWritableDir(true);
            this.cacheTimestamp = System.currentTimeMillis();
        }
        return new File(this.cachedDir, name);
    }

    /**
     * Returns "" when context is not yet set, when resId is null or when the lookup throws, so
     * callers never get null.
     */
    public String getStringResource(Integer resId) {
        String result = null;
        try {
            if (context != null) {
                result = context.getString(resId.intValue());
            }
        } catch (Exception e) {
        }
        return result == null ? "" : result;
    }

    /**
     * Builds the built-in config once, with version 1 for server and game, levels version 0, and
     * full server lists from the methods below. Later calls return the same object.
     */
    public GameConfig<GD> loadGameConfig() {
        if (gameConfig == null) {
            gameConfig = new GameConfig<>();
            gameConfig.setServerVersion(1);
            gameConfig.setGameVersion(1);
            gameConfig.setLevelsVersion(0);
            gameConfig.setDi(false);
            gameConfig.setFeOffBeRe(true);
            List<ServerInfo> mainServers = getMainServers();
            List<ServerInfo> downloadServers = getDownloadServerList();
            List<ServerInfo> statisticServers = getStatisticServers();
            // Unlike the other lists, the reward server list is built inline here.
            ArrayList<ServerInfo> rewardServers = new ArrayList<>();
            rewardServers.add(new ServerInfo("srv1.levelhost.example", "80", "/RewardServer/rest/", 100000000));
            List<ServerInfo> updateServers = getUpdateServers();
            // The hint cooldown steps come straight from BaseConfig.hintCooldownSec.
            List<Integer> nagSteps = BaseConfig.hintCooldownSec;
            List<Integer> hintMultipliers = new ArrayList<>();
            hintMultipliers.add(10);
            hintMultipliers.add(30);
            hintMultipliers.add(100);
            hintMultipliers.add(200);
            hintMultipliers.add(300);
            List<Integer> skipMultipliers = new ArrayList<>();
            skipMultipliers.add(5);
            skipMultipliers.add(25);
            skipMultipliers.add(95);
            // The arguments that follow are positional, so changing one means matching
            // GameData.createInitial's parameter order exactly.
            skipMultipliers.add(195);
            ((GameConfig) gameConfig).setGameData(GameData.createInitial(
                    1800,
                    mainServers,
                    downloadServers,
                    statisticServers,
                    rewardServers,
                    updateServers,
                    86400000L, 8, 23,
                    null,
                    true,
                    false,
                    true,
                    true,
                    hintMultipliers,
                    true,
                    true,
                    skipMultipliers,
                    true,
                    "contact@levelhost.example",
                    true,
                    false,
                    false,
                    "YOUR_DEVELOPER_ID",
                    5, 5,
                    600,
                    3, 3,
                    900, 2, 1,
                    10,
                    true,
                    nagSteps,
                    false,
                    false,
                    false,
                    true,
                    true,
                    true,
                    20,
                    true,
                    true,
                    1,
                    null,
                    false,
                    0,
                    false, false, false, false,
                    3, 1, 100
            ));
        }
        // Always the built-in object, even after activeGameConfig has been replaced.
        return this.gameConfig;
    }

    /**
     * Writes the game params wrapper to gamePrefsStorage. A failure is recorded and reported as
     * false.
     */
    public boolean saveGameProgress() {
        try {
            return gamePrefsStorage.save(StorageObjects.gameParamsStorage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * A resolution counts only if its file exists and is a regular file. When neither exists the
     * pair holds two nulls.
     */
    public QualityPair findLevelResolutions(int levelId) {
        GameConstants.Resolution lowQuality = GameConstants.Resolution.RESOLUTION_720;
        // The file name comes from getLevelSuffix, which returns the suffix cached on its first
        // call.
        File lowFile = new File(buildResolutionFile(levelId, lowQuality), getLevelSuffix(1));
        GameConstants.Resolution highQuality = GameConstants.Resolution.RESOLUTION_960;
        File highFile = new File(buildResolutionFile(levelId, highQuality), getLevelSuffix(1));
        boolean hasLow = lowFile.exists() && lowFile.isFile();
        boolean hasHigh = highFile.exists() && highFile.isFile();
        return new QualityPair(hasLow ? lowQuality : null, hasHigh ? highQuality : null);
    }

    /**
     * Builds cacheDirName/<storagePrefix><levelId><suffix> under the writable dir. With prefix p,
     * id 12 and suffix s the result is cacheDirName/p12s.
     */
    public File buildResolutionFile(int levelId, GameConstants.Resolution res) {
        File cacheDir = getCacheFile(DownloadManager.cacheDirName);
        return new File(cacheDir, ((GameConstants.ConfigImpl) resourceConfig).storagePrefix + levelId + res.suffix);
    }

    /**
     * The 720 files are removed first, so a failure there leaves the 960 files in place. Files
     * that are already missing count as success.
     */
    public boolean deleteLevelFiles(int levelId) {
        try {
            deleteFile(buildResolutionFile(levelId, GameConstants.Resolution.RESOLUTION_720));
            deleteFile(buildResolutionFile(levelId, GameConstants.Resolution.RESOLUTION_960));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes depth-first, so a directory is empty by the time its own delete runs. listFiles
     * returns null for plain or missing files, which skips the loop.
     */
    public void deleteFile(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A missing path raises nothing; only a delete that fails on an existing file throws.
        if (file.exists() && !file.delete()) {
            throw new IOException(StringUtils.concat("File '", file, "' cannot be deleted"));
        }
    }

    /**
     * Builds the suffix from the resolution code. A code below 3 appends a piece, and a code below
     * 2 also prepends one. separatorFor(2) adds "." before two further pieces. The result of the
     * first call is cached.
     */
    public String getLevelSuffix(int resolutionCode) {
        String cached = this.cachedFileSuffix;
        if (cached != null) {
            return cached;
        }
        String suffix = "";
        if (resolutionCode < 0) {
            suffix = StringUtils.builderOf(suffix).append(FileUtils.reverse("ot")).toString();
        }
        if (resolutionCode < 3) {
            suffix = StringUtils.builderOf(suffix).append(FileUtils.reverse("of")).toString();
        }
        if (resolutionCode < 2) {
            suffix = FileUtils.reverse("ni") + suffix;
        }
        String result = StringUtils.builderOf(suffix).append(separatorFor(2)).append(FileUtils.reverse("sj")).append(FileUtils.reverse("no")).toString();
        this.cachedFileSuffix = result;
        return result;
    }

    /**
     * Memoises the disk scan in AdEventManager's sessions map. deleteLevel and onLevelPreloaded
     * update that map, so a stale entry changes only through them.
     */
    public QualityPair getCachedLevelResolutions(int levelId) {
        QualityPair cached = AdEventManager.getInstance().sessions.get(levelId);
        if (cached != null) {
            return cached;
        }
        QualityPair found = findLevelResolutions(levelId);
        AdEventManager.getInstance().sessions.put(levelId, found);
        return found;
    }

    /**
     * Bundled levels report both resolutions without touching the disk. Other levels go through
     * the cached scan.
     */
    public QualityPair getLevelResolutionsForPlay(int levelId) {
        if (getPreferredLevelsMetaRepository().isExists(levelId)) {
            return new QualityPair(GameConstants.Resolution.RESOLUTION_720, GameConstants.Resolution.RESOLUTION_960);
        }
        return getCachedLevelResolutions(levelId);
    }

    /**
     * Checks in this order: listed ids, then inclusive id ranges, then meta-based lists. A range
     * of 10 to 20 marks both 10 and 20. A level with no meta is never deprecated by license,
     * author, site or quality.
     */
    public boolean isLevelDeprecated(int levelId) {
        GameData gameData = (GameData) this.activeGameConfig.getGameData();
        if (gameData.getDeprecatedByLevelId() != null && gameData.getDeprecatedByLevelId().contains(levelId)) {
            return true;
        }
        if (gameData.getDeprecatedByLevelIdRangeParced() != null) {
            for (IntPair range : gameData.getDeprecatedByLevelIdRangeParced()) {
                boolean inRange = levelId >= range.first && levelId <= range.second;
                if (inRange) {
                    return true;
                }
            }
        }
        LevelsMeta.LevelMeta meta = getLevelsMeta().getLevelMeta(levelId);
        if (meta == null) {
            return false;
        }
        if (gameData.getDeprecatedByLicId() != null && gameData.getDeprecatedByLicId().contains(meta.getLicenseId())) {
            return true;
        }
        if (gameData.getDeprecatedByAuthorId() != null && gameData.getDeprecatedByAuthorId().contains(meta.getAuthorId())) {
            return true;
        }
        if (gameData.getDeprecatedBySiteId() != null && gameData.getDeprecatedBySiteId().contains(meta.getSiteId())) {
            return true;
        }
        return gameData.getDeprecatedByQuality() != null && gameData.getDeprecatedByQuality().contains(meta.getQuality());
    }

    /**
     * Depends on PromoPlacement's declared order, so reordering that enum changes the mapping.
     * Ordinals 0 and 1 also need isFeOffBeRe to be false, which the built-in config sets to true.
     * Ordinals above 5 return true.
     */
    public boolean isPromoEnabled(PromoPlacement placement) {
        if (placement.ordinal() == 0) {
            return (this.activeGameConfig.isFeOffBeRe() ? 1 : 0) < 1 && getActiveGameData().isGameFeatureExitPromoOn();
        } else if (placement.ordinal() == 1) {
            return (this.activeGameConfig.isFeOffBeRe() ? 1 : 0) < 1 && getActiveGameData().isGameFeatureMainMenuPromoMessageOn();
        } else if (placement.ordinal() == 2) {
            return getActiveGameData().isGameFeatureMainMenuUpdateNoticeOn();
        } else {
            if (placement.ordinal() == 3) {
                return getActiveGameData().isGameFeatureReviewOnHomeScreenOn();
            }
            if (placement.ordinal() == 4) {
                return getActiveGameData().isGameFeatureTellOnHomeScreenOn();
            }
            if (placement.ordinal() == 5) {
                return getActiveGameData().isGameFeaturePredownloadLevelsOn();
            }
        }
        return true;

    }

    public int getHintsLimit() {
        // Only a base below -10 returns here. For a base of 3, min(-10, -3) is -10 and 3 < -10 is
        // false. For -20, min(-10, 20) is -10 and -20 < -10 is true.
        if (getHintsBase() < Math.min(-10, getHintsBase() * -1)) {
            return getHintsBase();
        }
        // Reads the built-in config through getGameData2. Any max hint count up to 32767 returns
        // pageSize.
        if (getGameData2() != null && ((GameData) getGameData2()).getMaxHintsCount() <= 32767) {
            if (resourceConfig == null) {
                return 42;
            }
            return ((GameConstants.ConfigImpl) resourceConfig).pageSize;
        } else if (getGameData2() != null) {
            int divisor = ((GameData) getGameData2()).getMaxSkipsCount();
            if (divisor == -128) {
                return 1 << ((GameData) getGameData2()).getMaxHintsCount();
            }
            if (divisor == 126) {
                return 1 << (((GameData) getGameData2()).getMaxHintsCount() + 10);
            }
            // A max skip count of 0 here throws ArithmeticException. A count of 4 gives 512 / 4 =
            // 128.
            return 512 / ((GameData) getGameData2()).getMaxSkipsCount();
        } else {
            DefaultConfig impl = (GameConstants.ConfigImpl) resourceConfig;
            // With maxRetry 7 and minRetry 1 this gives (7 + 1) >> 1 = 4.
            return (impl.maxRetry + 1) >> impl.minRetry;
        }
    }

    /**
     * Compares the stored id string with each preset. The default "-1", an unknown id or any
     * exception gives defaultTimerType.
     */
    public GameConstants.TimerPreset getTimedModeSetting() {
        try {
            String saved = ((SharedPrefsStorage) getSettingsPrefs()).prefs.getString("key_pref_setting_timed_mode", "-1");
            GameConstants.TimerPreset def = GameConstants.defaultTimerType;
            for (GameConstants.TimerPreset type : GameConstants.TimerPreset.values()) {
                if (type.getId().equals(saved)) {
                    return type;
                }
            }
            return def;
        } catch (Exception e) {
            return GameConstants.defaultTimerType;
        }
    }

    /**
     * The stored setting wins; the config flag only applies when the key is absent.
     */
    public boolean isBeautifulPicturesAtFirst() {
        SharedPrefsStorage prefs = (SharedPrefsStorage) getSettingsPrefs();
        boolean def = ((GameConstants.ConfigImpl) resourceConfig).beautifulPicturesAtFirst;
        return prefs.prefs.getBoolean("key_pref_setting_beautiful_pictures_at_first", def);
    }

    /**
     * Pools the items of both tiles, skipping nulls, and picks one at random. An empty pool gives
     * noLevel.
     */
    public IndexedEntry pickPreferredTile(Tile tileA, Tile tileB, boolean requireValid) {
        EntryList combined = new EntryList();
        if (tileA != null) {
            combined.addAll(tileA.items);
        }
        if (tileB != null) {
            combined.addAll(tileB.items);
        }
        return pickRandomLevel(combined, requireValid);
    }

    /**
     * Removes the excluded ids from the given list in place before picking, so the caller's list
     * is changed.
     */
    public final IndexedEntry pickPreferredEntry(EntryList entries, Set<Integer> excluded, boolean requireValid) {
        removeExcluded(entries, excluded);
        return pickRandomLevel(entries, requireValid);
    }

    /**
     * Null or empty input gives noLevel. The weighted pick needs both requireValid and the
     * beautiful-pictures setting. Otherwise, or if the weighted pick throws, every entry has the
     * same chance.
     */
    public final IndexedEntry pickRandomLevel(EntryList entries, boolean requireValid) {
        if (entries != null && !entries.isEmpty()) {
            if (requireValid && isBeautifulPicturesAtFirst()) {
                // Pick a quality bucket by weight, then a random level inside it.
                try {
                    // The descending order puts the highest quality first, so it is paired with
                    // the first and largest weight.
                    TreeMap<Integer, ArrayList<IndexedEntry>> byQuality = new TreeMap<>(new DescendingIntComparator());
                    for (IndexedEntry entry : entries.entries) {
                        // Entries without meta go into no bucket and cannot be chosen by the
                        // weighted pick.
                        LevelsMeta.LevelMeta meta = getLevelMeta(entry.index);
                        if (meta != null) {
                            int quality = meta.getQuality();
                            ArrayList<IndexedEntry> bucket = byQuality.get(quality);
                            if (bucket == null) {
                                bucket = new ArrayList<>();
                                byQuality.put(quality, bucket);
                            }
                            bucket.add(entry);
                        }
                    }
                    List<Integer> weights = getActiveGameData().getQualityWeights();
                    int totalWeight = 0;
                    // Sums only as many weights as there are buckets. With buckets for quality 5
                    // and 3 and weights 55, 30, 15 the total is 85.
                    for (int i = 0; i < byQuality.size() && i < weights.size(); i++) {
                        totalWeight += weights.get(i).intValue();
                    }
                    // If no entry has meta the total is 0 and nextInt(0) throws
                    // IllegalArgumentException. The catch then falls through to the uniform pick.
                    int roll = random.nextInt(totalWeight);
                    int accumulated = 0;
                    int index = 0;
                    for (Map.Entry<Integer, ArrayList<IndexedEntry>> bucket : byQuality.entrySet()) {
                        accumulated += weights.get(index).intValue();
                        // A roll of 0–54 picks quality 5 and 55–84 picks quality 3. Because the
                        // roll is below the total, a bucket is always chosen before the weights
                        // run out.
                        if (roll < accumulated) {
                            List<IndexedEntry> bucketList = bucket.getValue();
                            return bucketList.get(random.nextInt(bucketList.size()));
                        }
                        index++;
                    }
                } catch (Exception e) {
                }
            }
            List<IndexedEntry> list = entries.entries;
            return list.get(random.nextInt(list.size()));
        }
        return noLevel;
    }

    /**
     * Ignores counts of 0 or less and caps the new count at getMaxHints. The recovery start
     * becomes 0 when the count is full; otherwise it moves forward one period per granted hint.
     * With a 600,000 ms period and 2 hints it moves by 1,200,000 ms.
     */
    public void addHintsCount(int count, GameConstants.RecoveryReason method) {
        if (count > 0) {
            StorageObjects.gameParamsStorage.getSto().setHintsCount(Math.min(getHintsCount2() + count, getMaxHints()));
            StorageObjects.gameParamsStorage.getSto().setHintRecoveryStartedOnTimeMsec(isHintsExhausted() ? 0L : getHintRecoveryStartedMsec() + getHintRecoveryPeriodMsec() * count);
            saveGameProgress();
        }
    }

    /**
     * The first event kind restores 5 lives and the second removes one without going below 0.
     * Other kinds leave the count unchanged.
     */
    public void logDialogEvent(DialogObserver.DialogEvent event) {
        int ordinal = event.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1 && this.lifeCount > 0) {
                this.lifeCount--;
            }
        } else {
            this.lifeCount = 5;
        }
    }

    /**
     * Does nothing when either argument is null or empty. It changes the given list in place.
     */
    public final void removeExcluded(EntryList entries, Set<Integer> excluded) {
        if (entries != null && !entries.isEmpty() && excluded != null && !excluded.isEmpty()) {
            entries.entries.removeAll(excluded);
            // Compares each entry's index with the excluded ids; removing through iterator.remove
            // avoids ConcurrentModificationException.
            Iterator<IndexedEntry> iterator = entries.entries.iterator();
            while (iterator.hasNext()) {
                if (excluded.contains(iterator.next().index)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Stores the time and reports whether the save succeeded.
     */
    public boolean setPassedTime2(int levelId, float time) {
        StorageObjects.gameParamsStorage.getSto().setPassedTime(levelId, time);
        return saveGameProgress();
    }

    public boolean isDiffFound2(int levelId, int diffIndex) {
        return StorageObjects.levelsProgressStorage.getSto().isDiffFound(levelId, diffIndex);
    }

    public boolean isLevelInitiallyPlayable(int levelId, TextValue extraInfo) {
        return StorageObjects.levelsStatusStorage.getSto().isLevelInitiallyPlayable(levelId, true, LevelsStatusSTO.LevelFilterMode.MARKED_AS_DOWNLOADED_OR_EMBEDDED, Boolean.TRUE, extraInfo);
    }

    /**
     * Saves only when the status wrapper reports a change; otherwise returns false without
     * writing. The other mark methods below follow the same rule.
     */
    public boolean markLevelDownloaded(int levelId, boolean freshDownload) {
        if (StorageObjects.levelsStatusStorage.getSto().markAsDownloaded(levelId, freshDownload)) {
            return saveLevelStatus();
        }
        return false;
    }

    /**
     * The size is taken before exclusion, so the Tile keeps the original count. With 10 entries
     * and 3 excluded, the pick comes from 7 but the Tile records 10. An invalid pick, such as
     * noLevel, gives noLevelSelection.
     */
    public final Tile getPredownloadTile(EntryList entries, Set<Integer> excluded, boolean requireValid) {
        int size = entries.size();
        removeExcluded(entries, excluded);
        IndexedEntry pick = pickRandomLevel(entries, requireValid);
        if (isValidLevelId(pick.index)) {
            return new Tile(pick, entries, size);
        }
        return noLevelSelection;
    }

    /**
     * Adds skips up to getMaxSkips, then sets the recovery start by reason. A full count sets 0.
     * Ordinal 0 restarts it at now, and ordinal 1 advances it one period per skip gained. Ordinal
     * 2 keeps a start that lies in the past and pulls a future start back to now. Counts of 0 or
     * less are ignored.
     */
    public void grantSkips(int count, GameConstants.RecoveryReason method) {
        if (count > 0) {
            // Taken before the update, so gained in the ordinal 1 branch counts only skips
            // actually added below the cap.
            int before = getSkipsCount2();
            StorageObjects.gameParamsStorage.getSto().setSkipsCount(Math.min(getSkipsCount2() + count, getMaxSkips()));
            if (!isSkipsExhausted()) {
                int ordinal = method.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            long now = System.currentTimeMillis();
                            // If the start is 5000 ms in the future, now minus start is negative,
                            // recovered becomes 0 and the start is set to now.
                            long recovered = Math.max(0L, now - getSkipRecoveryStartedMsec());
                            StorageObjects.gameParamsStorage.getSto().setSkipRecoveryStartedOnTimeMsec(now - recovered);
                        }
                    } else {
                        int gained = getSkipsCount2() - before;
                        // The recovery start moves forward by one period per skip actually gained.
                        // For example, 2 gained skips at the built-in 900,000 ms each move it by 1,800,000
                        // ms.
                        StorageObjects.gameParamsStorage.getSto().setSkipRecoveryStartedOnTimeMsec(getSkipRecoveryStartedMsec() + (getSkipRecoveryPeriodMsec() * gained));
                    }
                } else {
                    StorageObjects.gameParamsStorage.getSto().setSkipRecoveryStartedOnTimeMsec(System.currentTimeMillis());
                }
            } else {
                StorageObjects.gameParamsStorage.getSto().setSkipRecoveryStartedOnTimeMsec(0L);
            }
            saveGameProgress();
        }
    }

    /**
     * Bundled levels are never deleted and report true. After the files are deleted, an empty
     * QualityPair is cached so isLevelCached reports false. True then also needs both
     * markAsDeleted and the save to succeed.
     */
    public boolean deleteLevel(int levelId) {
        if (getPreferredLevelsMetaRepository().isExists(levelId)) {
            return true;
        }
        if (deleteLevelFiles(levelId)) {
            try {
                AdEventManager.getInstance().sessions.put(levelId, new QualityPair(null, null));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return !StorageObjects.levelsStatusStorage.getSto().markAsDeleted(levelId) || !saveLevelStatus() ? false : true;
        }
        try {
            // When file deletion fails, the cached resolutions are dropped so the next lookup
            // scans the disk again.
            AdEventManager.getInstance().sessions.remove(Integer.valueOf(levelId));
            return false;
        } catch (Exception e2) {
            FirebaseCrashlytics.getInstance().recordException(e2);
            return false;
        }
    }

    /**
     * Progress is saved only when the diff was newly marked.
     */
    public boolean markDiffFound(int levelId, int diffIndex) {
        if (StorageObjects.levelsProgressStorage.getSto().markDiffAsFound(levelId, diffIndex)) {
            return saveLevelsProgress();
        }
        return false;
    }

    /**
     * With false it returns the bundled count unchanged. With true it counts only bundled ids that
     * isLevelDeprecated does not mark; a null id set gives 0.
     */
    public int getLevelsAvailableCount(boolean includeDeprecated) {
        if (!includeDeprecated) {
            return getPreferredLevelsMetaRepository().getLevelsCount();
        }
        Set<Integer> ids = getPreferredLevelsMetaRepository().getLevelsIds();
        if (ids == null) {
            return 0;
        }
        int count = 0;
        for (Integer id : ids) {
            if (!isLevelDeprecated(id.intValue())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The stored current level is resumed only if its id is above 0, it is not excluded and its
     * status allows resuming. Otherwise the result is noLevel.
     */
    public IndexedEntry getResumeLevel(Set<Integer> excluded) {
        int levelId = StorageObjects.gameParamsStorage.getSto().getCurrentLevelId();
        if (!isValidLevelId(levelId) || (excluded != null && excluded.contains(Integer.valueOf(levelId))) || !StorageObjects.levelsStatusStorage.getSto().isLevelResumePlayable(levelId, true)) {
            return noLevel;
        }
        return IndexedEntry.of(levelId, getLevelResolutionsForPlay(levelId));
    }

    /**
     * Clears all five purchase flags and saves. The background task in install() calls this at the
     * end of each run.
     */
    public boolean resetPurchases() {
        StorageObjects.gameParamsStorage.getSto().setAllFeaturesPurchased(false);
        StorageObjects.gameParamsStorage.getSto().setUnlimitedHintPurchased(false);
        StorageObjects.gameParamsStorage.getSto().setUnlimitedSkipPurchased(false);
        StorageObjects.gameParamsStorage.getSto().setInterstitialOffPurchased(false);
        StorageObjects.gameParamsStorage.getSto().setNboUserPurchased(false);
        return saveGameProgress();
    }

    /**
     * The entries come from the status wrapper and are filtered in place before being returned.
     */
    public EntryList getInitialPlayLevels(Set<Integer> excluded) {
        EntryList entries = StorageObjects.levelsStatusStorage.getSto().getLevelIdsForInitialPlay(true, LevelsStatusSTO.LevelFilterMode.ANY_BUT_NOT_EMBEDDED, Boolean.FALSE);
        removeExcluded(entries, excluded);
        return entries;
    }

    public EntryList getPlayAfterSkipLevels(Set<Integer> excluded) {
        EntryList entries = StorageObjects.levelsStatusStorage.getSto().getLevelIdsForPlayAfterSkip(true, false);
        removeExcluded(entries, excluded);
        return entries;
    }

    public boolean markLevelCompleted(int levelId) {
        if (StorageObjects.levelsStatusStorage.getSto().markAsFullyCompleted(levelId)) {
            return saveLevelStatus();
        }
        return false;
    }

    public boolean markLevelStarted(int levelId) {
        if (StorageObjects.levelsStatusStorage.getSto().markAsPlayed(levelId)) {
            return saveLevelStatus();
        }
        return false;
    }

    public boolean markLevelSkipped(int levelId) {
        if (StorageObjects.levelsStatusStorage.getSto().markAsSkipped(levelId)) {
            return saveLevelStatus();
        }
        return false;
    }

    public boolean markLevelWontPlay(int levelId) {
        if (StorageObjects.levelsStatusStorage.getSto().markAsWontPlay(levelId)) {
            return saveLevelStatus();
        }
        return false;
    }

    public void onAfterStartup() {
    }

    public boolean clearInterstitialSuspension() {
        StorageObjects.gameParamsStorage.getSto().setInterstitialOffPurchaseSuspended(false);
        return saveGameProgress();
    }

    public void resetLevelProgress(int levelId) {
        StorageObjects.levelsProgressStorage.getSto().resetLevel(levelId);
        saveLevelsProgress();
    }

    public boolean hasSettingKey(String key) {
        return ((SharedPrefsStorage) getSettingsPrefs()).prefs.contains(key);
    }

    /**
     * True only when more than 10 after-skip levels, not counting bundled ones, remain.
     */
    public boolean hasLevelsAfterSkip() {
        EntryList entries = StorageObjects.levelsStatusStorage.getSto().getLevelIdsForPlayAfterSkipNotEmbedded(true, true);
        removeExcluded(entries, null);
        return entries.size() > getKeptAfterSkipLevelsCount();
    }

    /**
     * Appends pieces in order: "ac" for a fresh install and "ag" when there is no game data. The
     * result is authorName + "arr" + the suffix.
     */
    public String getServerPathPrefix() {
        String suffix = "av";
        if (isFreshInstall()) {
            suffix = StringUtils.concat(suffix, "ac");
        }
        if (getGameData2() == null) {
            suffix = StringUtils.concat(suffix, "ag");
        }
        return ((GameConstants.ConfigImpl) resourceConfig).authorName + "arr" + suffix;
    }

    /**
     * An absent key passes null as the code, with null as the fallback.
     */
    @Override
    public Language getLanguage() {
        return Language.fromCode(
                ((SharedPrefsStorage) getSettingsPrefs()).prefs.getString("key_pref_setting_language", null),
                null
        );
    }

    public boolean markLevelOpened(int levelId) {
        StorageObjects.gameParamsStorage.getSto().setCurrentLevelId(levelId);
        return saveGameProgress();
    }

    public boolean markLevelPlayedAfterSkip(int levelId) {
        if (StorageObjects.levelsStatusStorage.getSto().unmarkAsSkipped(levelId)) {
            return saveLevelStatus();
        }
        return false;
    }

    public Map<String, String> getReleaseDates() {
        Map<String, String> dates = new HashMap<>();
        dates.put("en", "16 Jan 2023");
        dates.put("ru", "16/1/2023");
        return dates;
    }

    /**
     * Compares the stored code, "1" by default, with each mode's code. No match or any exception
     * gives defaultCircleType.
     */
    public GameConstants.CircleMode getFoundDiffAppearingMode() {
        try {
            String raw = ((SharedPrefsStorage) getSettingsPrefs()).prefs.getString("key_pref_setting_found_diff_appearing_mode", "1");
            GameConstants.CircleMode def = GameConstants.defaultCircleType;
            for (GameConstants.CircleMode mode : GameConstants.CircleMode.values()) {
                if (mode.code.equals(raw)) {
                    return mode;
                }
            }
            return def;
        } catch (Exception e) {
            return GameConstants.defaultCircleType;
        }
    }

    @Override
    public Language resolveFor(LocalePolicy.PlacementType key) {
        return languageManager.resolveFor(key);
    }

    /**
     * A fresh install adds 1 to getHintsLimit. Otherwise any max hint count up to 1073741823 (2^30
     * - 1) gives maxConcurrentDownloads. Unlike getHintsLimit, the special cases here test the max
     * hint count.
     */
    public int getHintsLimitByMode() {
        if (isFreshInstall()) {
            return getHintsLimit() + 1;
        }
        if (getGameData2() != null && ((GameData) getGameData2()).getMaxHintsCount() <= 1073741823) {
            return resourceConfig == null ? 1 : ((GameConstants.ConfigImpl) resourceConfig).maxConcurrentDownloads;
        } else if (getGameData2() != null) {
            int divisor = ((GameData) getGameData2()).getMaxHintsCount();
            if (divisor == -128) {
                return 1 << (((GameData) getGameData2()).getMaxHintsCount() + 1);
            }
            if (divisor == 126) {
                return 1 << (((GameData) getGameData2()).getMaxHintsCount() + 10);
            }
            return 512 / ((GameData) getGameData2()).getMaxSkipsCount();
        } else {
            DefaultConfig impl = (GameConstants.ConfigImpl) resourceConfig;
            // With maxRetry 7 and minRetry 1 this gives (7 - 1) >> 1 = 3.
            return (impl.maxRetry - 1) >> impl.minRetry;
        }
    }

    /**
     * A new list on every call, used as the main server list of the built-in config.
     */
    public List<ServerInfo> getMainServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(new ServerInfo("srv1.levelhost.example", "80", "/MultyGameServer/rest/", 100000000));
        servers.add(new ServerInfo("srv2.levelhost.example", "80", "/MultyGameServer/rest/", 100000000));
        return servers;
    }

    /**
     * Download servers for the built-in config; this list is shorter than the one
     * getDownloadServers returns.
     */
    public final List<ServerInfo> getDownloadServerList() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(new ServerInfo("download1.levelhost.example", "80", "/iloveftd/", 100000000));
        servers.add(new ServerInfo("download4.levelhost.example", "80", "/iloveftd/", 100000000));
        servers.add(new ServerInfo("srv1.levelhost.example", "80", "/MultyGameServer/rest/resource/iloveftd/", 100000000));
        servers.add(new ServerInfo("srv2.levelhost.example", "80", "/MultyGameServer/rest/resource/iloveftd/", 100000000));
        return servers;
    }

    public final List<ServerInfo> getStatisticServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(new ServerInfo("srv2.levelhost.example", "80", "/StatisticServer/rest/", 100000000));
        return servers;
    }

    public List<ServerInfo> getUpdateServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(new ServerInfo("srv1.levelhost.example", "80", "/UpdateServer/rest/", 100000000));
        servers.add(new ServerInfo("srv2.levelhost.example", "80", "/UpdateServer/rest/", 100000000));
        return servers;
    }

    /**
     * Builds all static services, storages and state wrappers, then loads the persisted state. It
     * also starts a background parse of bundled data. Any later call to these methods depends on
     * this order.
     */
    @SuppressLint("StaticFieldLeak")
    public void install() {
        // Storages must exist before the StorageObjects loads below, which read from them.
        context = MainApplication.getInstance().getApplicationContext();
        mainApp = MainApplication.getInstance();
        prefsProvider = StorageProvider.getInstance(context);
        connectivityMonitor = new ConnectivityMonitor(context);
        // Four separate preference files, one for each kind of persisted state.
        gamePrefsStorage = new Storage(((StorageProvider) prefsProvider).getStorage("ru.galnero.differences_preferences_game_prefs.xml"));
        levelsStatusStorage = new Storage(((StorageProvider) prefsProvider).getStorage("ru.galnero.differences_preferences_levels_status.xml"));
        gameConfigsStorage = new Storage(((StorageProvider) prefsProvider).getStorage("ru.galnero.differences_preferences_game_configs.xml"));
        levelsProgressStorage = new Storage(((StorageProvider) prefsProvider).getStorage("ru.galnero.differences_preferences_levels_progress.xml"));

        prefsStorage = ((StorageProvider) prefsProvider).getStorage("ru.galnero.differences_preferences_game_utils.xml");
        storageManager = new StorageManager(context);
        resourceConfig = new GameConstants.ConfigImpl();
        // Seeded with the current time, so each launch gets a different sequence.
        random = new Random(System.currentTimeMillis());
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (Throwable th) {
            externalStorageState = "";
        }
        // Only MEDIA_MOUNTED counts. An exception in the lookup leaves "" and so false.
        isExternalStorageMounted = Environment.MEDIA_MOUNTED.equals(externalStorageState);
        uiHandler = new Handler(Looper.getMainLooper());
        downloader = new Downloader(context);
        levelFileManager = new DownloadManager(downloader, null, new DefaultResolver());
        settingsHelper = new AppInfoProvider(context);
        GameApplication gameApplication = new GameApplication();
        // The wrappers must exist before loadStorage below fills them, and each has its own
        // storage key.
        StorageObjects.gameParamsStorage = new STOWrapper<>(new GameParamsSTO("game_params_stkey", gameApplication));
        StorageObjects.gameConfigsStorage = new STOWrapper<>(new GameConfigsSTO("game_configs_stkey"));
        StorageObjects.levelsStatusStorage = new STOWrapper<>(new LevelsStatusSTO("levels_status_stkey", new StateMarker() {}));
        StorageObjects.levelsProgressStorage = new STOWrapper<>(new LevelsProgressSTO("levels_progress_stkey"));
        eventLogger = new GameStats(prefsStorage, new StatisticsLogger() {
            @Override
            public void logStatisticEvent(String eventName) {
                FirebaseCrashlytics.getInstance().setCustomKey("logStatisticEvent1", eventName);
            }

            @Override
            public void logStatisticEvent(String eventName, String str1, String str2) {
                FirebaseCrashlytics.getInstance().setCustomKey("logStatisticEvent2", eventName + "str2 " + str1 + " str3 " + str2);
            }

            @Override
            public void logStatisticEvent(String eventName, String[] str1, String[] str2) {
                FirebaseCrashlytics.getInstance().setCustomKey("logStatisticEvent3", eventName + "strArr " + Arrays.toString(str1) + " strArr2 " + Arrays.toString(str2));
            }
        });
        StorageObjects storageObjects = new StorageObjects();
        // StorageObjects.instance is set before the loads, which go through it.
        StorageObjects.instance = storageObjects;
        storageObjects.loadStorage(gamePrefsStorage, StorageObjects.gameParamsStorage);
        StorageObjects.instance.loadStorage(gameConfigsStorage, StorageObjects.gameConfigsStorage);
        StorageObjects.instance.loadStorage(levelsStatusStorage, StorageObjects.levelsStatusStorage);
        StorageObjects.instance.loadStorage(levelsProgressStorage, StorageObjects.levelsProgressStorage);
        try {
            // On first boot the level status is extended, then "f_e_v_s" is set, which
            // isFirstBootDone reads. An exception skips setting the flag, so the step runs again
            // on the next launch.
            if (!isFirstBootDone()) {
                tryExtendLevels(LevelsUpdateTrigger.ON_FIRST_BOOT);
                ((SharedPrefsStorage) prefsStorage).prefs.edit().putBoolean("f_e_v_s", true).apply();
            }
        } catch (Exception e) {
        }
        languageManager = new DefaultLocaleConfig();
        languageManager.initialize();
        // Passes this object as both language store and locale policy. "!missed_text!" is the text
        // for missing entries.
        localizedSource = new ViewBinder<>(this, this, new LocaleProvider(context), new AppNameResolver(context), "!missed_text!", new GameConstants.ConfigImpl().defaultLanguage);
        AdEventManager.getInstance().init(new TaskRunner(1,this, false, false, new ResultCollector(), mainApp),mainApp);
        // Parsing runs off the UI thread. Results are published in onPostExecute on the UI thread,
        // where a parsed config replaces the built-in one in activeGameConfig.
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute. AsyncTask makes the background
            // writes visible to the UI-thread callback.
            GameConfig<GD> gameConfig;
            LevelsMeta levelsMeta;
            boolean levelsLoaded;
            boolean configLoaded;

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // The asset name goes through StringUtils.transform, and its content is
                    // decrypted with CipherNew before parsing.
                    InputStream inputStream = context.getAssets().open(StringUtils.transform("yriryf.wfba"));
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    String json = CipherNew.decrypt(new String(buffer, StandardCharsets.UTF_8));
                    try {
                        // parseLevelsMeta2 gives null instead of throwing, so levelsLoaded can be
                        // true with a null meta; onPostExecute checks both.
                        levelsMeta = parseLevelsMeta2(json, true);
                        // The decrypted JSON is stored even when the parse gave null.
                        StorageObjects.gameConfigsStorage.getSto().setLevelsConfigJsonData(json);
                        levelsLoaded = true;
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        levelsLoaded = false;
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                try {
                    InputStream inputStream = context.getAssets().open(StringUtils.transform("pbasvt.wfba"));
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    String json = CipherNew.decrypt(new String(buffer, StandardCharsets.UTF_8));
                    try {
                        // parseGameConfig also gives null on failure. configLoaded still becomes
                        // true, so onPostExecute also checks for null.
                        gameConfig = parseGameConfig(json);
                        StorageObjects.gameConfigsStorage.getSto().setGameConfigJsonData(json);
                        if (gameConfig != null) {
                            GD gameData = gameConfig.getGameData();
                            try {
                                // Fills values the parsed data lacks from the built-in game data
                                // before postProcess runs. Each step records and skips its own
                                // failure.
                                gameData.setLostValues(getGameData2());
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            try {
                                gameData.postProcess();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        configLoaded = true;
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        configLoaded = false;
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void voidResult) {
                super.onPostExecute(voidResult);
                if (levelsLoaded && levelsMeta != null) {
                    try {
                        // The save result replaces levelsLoaded. A failed save therefore stops the
                        // level extension below unless the config also loaded, yet the parsed meta
                        // is still installed on the next line.
                        levelsLoaded = Apps.gameConfigsStorage.save(StorageObjects.gameConfigsStorage);
                    } catch (Exception e) {
                    }
                    levelsMetaLoaded = levelsMeta;
                }
                if (configLoaded && gameConfig != null) {
                    try {
                        // Both fields point at the parsed config. A failed save afterwards clears
                        // configLoaded but keeps the config active.
                        pendingGameConfig = gameConfig;
                        activeGameConfig = gameConfig;
                        Apps.gameConfigsStorage.save(StorageObjects.gameConfigsStorage);
                    } catch (Exception e) {
                        configLoaded = false;
                    }
                }
                // Either successful load triggers the level status extension, with its server-side
                // event.
                if (levelsLoaded || configLoaded) {
                    tryExtendLevels(LevelsUpdateTrigger.ON_RECEIVE_FROM_SERVER);
                }
                resetPurchases();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    /**
     * These three delegates need languageManager, which install() creates.
     */
    @Override
    public boolean isAllowed(LocalePolicy.PlacementType key, Language language) {
        return this.languageManager.isAllowed(key, language);
    }

    @Override
    public Map<Language, Language> getOverrideMap() {
        return this.languageManager.fallbackOverrides;
    }

    @Override
    public Map<Language, Language> getFallbackMap() {
        return this.languageManager.fallbackLanguages;
    }

    /**
     * Defaults to true when the flag was never written.
     */
    public boolean isWcomShown() {
        return ((SharedPrefsStorage) prefsStorage).prefs.getBoolean("wcom_shown", true);
    }

    public static AdSlotMarker getStorageManager() {
        return storageManager;
    }

    /**
     * Uses the generic type from GameConfigType so Gson fills GD. Any failure gives null.
     */
    public GameConfig<GD> parseGameConfig(String str) {
        try {
            return new Gson().fromJson(str, (new GameConfigType()).type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * maxRetry serves as the hint base here, and getBaseSkipsValue uses minRetry.
     */
    public int getHintsBase() {
        return ((GameConstants.ConfigImpl) resourceConfig).maxRetry;
    }

    private int getKeptAfterSkipLevelsCount() {
        return 10;
    }

    /**
     * Always the built-in config's data, even after activeGameConfig has been replaced.
     */
    public GD getGameData2() {
        return this.loadGameConfig().getGameData();
    }

    public LocalizedSource getLocalizedSource() {
        return this.localizedSource;
    }

    public String getDefaultLocale() {
        return ((GameConstants.ConfigImpl) resourceConfig).appPrefix;
    }

    /**
     * False when the flag is absent or when storage is not yet set up and the read throws.
     */
    public static boolean isFirstBootDone() {
        try {
            return ((SharedPrefsStorage) prefsStorage).prefs.getBoolean("f_e_v_s", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ids of 0 and below, including noLevel's 0, are invalid.
     */
    public static boolean isValidLevelId(int id) {
        return id > 0;
    }

    /**
     * A private preference file separate from the provider-managed storages; it holds the levels
     * count written by saveLevelsCountPref.
     */
    public static SharedPreferences getUpdatePrefs() {
        return context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
    }

    public PrefsStorage getSettingsPrefs() {
        return ((StorageProvider) prefsProvider).getStorage("Pref_Provider_Settings_Pref_Name");
    }

    /**
     * Compares references, so it stays true until onPostExecute installs a separately parsed meta.
     */
    public boolean isUsingDefaultLevels() {
        return getLevelsMeta() == getPreferredLevelsMetaRepository();
    }

    /**
     * Unlike saveGameProgress, failures here are not recorded; they only give false.
     */
    public static boolean saveLevelStatus() {
        try {
            return levelsStatusStorage.save(StorageObjects.levelsStatusStorage);
        } catch (Exception e) {
            return false;
        }

    }

    public int getLevelsCount() {
        return getPreferredLevelsMetaRepository().getLevelsCount();
    }

    public int getLoadAdditionalAttempts() {
        return 1;
    }

    public boolean isCallEndLevelInterstitialAfterClickNextBttn() {
        return true;
    }

    public boolean isSamePriorityToBeShownAsInitialExistingVsDownloading() {
        return true;
    }

    public boolean isShowAdIndicator() {
        return true;
    }

    /**
     * Seeds the resolution cache that isLevelCached and getCachedLevelResolutions read.
     */
    public void onLevelPreloaded(int levelId, QualityPair result) {
        AdEventManager.getInstance().sessions.put(levelId, result);
    }

    public void onResult(SizeLabel size) {

    }

    public int getSchemaVersion() {
         return 1;
    }

    public Type getLevelMetaType() {
        return new LevelsMetaType().type;
    }


    public Type getLevelIdListType() {
        return new LevelIdListType().type;
    }

    public int getBaseSkipsValue() {
        return ((GameConstants.ConfigImpl) resourceConfig).minRetry;
    }

    public boolean saveLevelsProgress() {
        try {
            return levelsProgressStorage.save(StorageObjects.levelsProgressStorage);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marked downloaded and its files found in the cache, so LevelLoader need not look again.
     */
    public boolean isLevelDownloaded(int levelId) {
        // Both must hold: status marked downloaded and a cached resolution present. A level never
        // scanned or preloaded reads as not downloaded.
        return StorageObjects.levelsStatusStorage.getSto().isLevelDownloaded(levelId) && isLevelCached(levelId);
    }

    /**
     * The cached resolutions hold at least one; a level cached without files (for example before
     * its download) is looked at again when a level event asks for it.
     */
    public boolean isLevelCached(int levelId) {
        QualityPair cached = AdEventManager.getInstance().sessions.get(levelId);
        return cached != null && cached.hasAny();
    }

    /**
     * Reads through the wrapper's getBoolean rather than the raw prefs, with false as the default.
     */
    public boolean isFlagSet(String key) {
        return ((SharedPrefsStorage) prefsStorage).getBoolean(key, false);
    }

    // Read only by the hidden level-password builders (LevelLoadTask); they hold plain empty values.
    public GameData getConcernInfo() {
        return new GameData();
    }

    public String getConcernEmail2() {
        return "";
    }

    public String getStoredString(String key) {
        return "";
    }

    public boolean isLevelExists(int levelNum) {
        return getPreferredLevelsMetaRepository().isExists(levelNum);
    }

    /**
     * Follows current connectivity only.
     */
    public boolean isAdsEnabled() {
        return ((ConnectivityMonitor) connectivityMonitor).isConnected();
    }

    /**
     * Reads the active config, which may be the parsed one, unlike getGameData2.
     */
    public int getKnownLevelsCount2() {
        return ((GameData) this.activeGameConfig.getGameData()).getKnownLevelsCount();
    }

    public int getMaxHints() {
        return getActiveGameData().getMaxHintsCount();
    }

    public int getMaxSkips() {
        return getActiveGameData().getMaxSkipsCount();
    }

    /**
     * The stored setting wins over the config default; true selects 960, false selects 720.
     */
    public GameConstants.Resolution getPictureResolution() {
        boolean useBetter = ((SharedPrefsStorage) getSettingsPrefs()).prefs.getBoolean(
                "key_pref_setting_better_picture_quality",
                ((GameConstants.ConfigImpl) resourceConfig).betterPictureQuality
        );
        return useBetter ? GameConstants.Resolution.RESOLUTION_960 : GameConstants.Resolution.RESOLUTION_720;
    }

    public float getPassedPeriodOfTimedLevel2() {
        return StorageObjects.gameParamsStorage.getSto().getPassedPeriodOfTimedLevel();
    }

    public int getTimedModeId() {
        return getTimedModeSetting().seconds;
    }

    public boolean isUnlimitedHintPurchaseSuspended2() {
        return StorageObjects.gameParamsStorage.getSto().isUnlimitedHintPurchaseSuspended();
    }

    public long getHintRecoveryStartedMsec() {
        return StorageObjects.gameParamsStorage.getSto().getHintRecoveryStartedOnTimeMsec();
    }

    public int getHintsCount2() {
        return StorageObjects.gameParamsStorage.getSto().getHintsCount();
    }

    /**
     * The config stores seconds, so 900 becomes 900,000 ms.
     */
    public long getSkipRecoveryPeriodMsec() {
        return getActiveGameData().getSkipRecoveryPeriodSec() * 1000L;
    }

    public long getSkipRecoveryStartedMsec() {
        return StorageObjects.gameParamsStorage.getSto().getSkipRecoveryStartedOnTimeMsec();
    }

    public int getSkipsCount2() {
        return StorageObjects.gameParamsStorage.getSto().getSkipsCount();
    }

    public int getTimedLevelId2() {
        return StorageObjects.gameParamsStorage.getSto().getTimedLevelId();
    }

    /**
     * True once the count reaches or passes the cap. grantSkips then zeroes the recovery start.
     */
    public boolean isSkipsExhausted() {
        return getSkipsCount2() >= getMaxSkips();
    }

    public boolean isNboUserPurchased2() {
        return StorageObjects.gameParamsStorage.getSto().isNboUserPurchased();
    }


    public boolean isUnlimitedInfoShown() {
        try {
            return ((SharedPrefsStorage) prefsStorage).prefs.getBoolean("k_p_u_i_u_w_i_s", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same test for hints, used by addHintsCount to zero the recovery start.
     */
    public boolean isHintsExhausted() {
        return getHintsCount2() >= getMaxHints();
    }


    public boolean isAllFeaturesPurchased2() {
        return StorageObjects.gameParamsStorage.getSto().isAllFeaturesPurchased();
    }

    public boolean isSoundEnabled() {
        return enablesound;
    }

    /**
     * Either purchase flag is enough.
     */
    public boolean hasUnlimitedHints() {
        return isAllFeaturesPurchased2() || StorageObjects.gameParamsStorage.getSto().isUnlimitedHintPurchased();
    }

    /**
     * Picks a downloaded or bundled level for first play, with weighting by quality allowed.
     */
    public Tile getLevelForInitialPlayMarked(Set<Integer> excluded) {
        return getPredownloadTile(StorageObjects.levelsStatusStorage.getSto()
                .getLevelIdsForInitialPlay(true, LevelsStatusSTO.LevelFilterMode.MARKED_AS_DOWNLOADED_OR_EMBEDDED, Boolean.TRUE),
                excluded, true);
    }

    /**
     * Replay picks pass requireValid as false, so they never use the quality weighting.
     */
    public IndexedEntry getReplayLevel(Set<Integer> excluded, boolean flag) {
        return pickPreferredEntry(StorageObjects.levelsStatusStorage.getSto()
                .getLevelIdsForReplay(true, LevelsStatusSTO.LevelFilterMode.MARKED_AS_DOWNLOADED_OR_EMBEDDED, Boolean.TRUE, flag),
                excluded, false);
    }

    public boolean isUnlimitedSkipPurchaseSuspended2() {
        return StorageObjects.gameParamsStorage.getSto().isUnlimitedSkipPurchaseSuspended();
    }

    public Tile getLevelDownloadedNotEmbedded(Set<Integer> excluded) {
        return getPredownloadTile(StorageObjects.levelsStatusStorage.getSto()
                .getLevelIdsForInitialPlay(true, LevelsStatusSTO.LevelFilterMode.MARKED_AS_DOWNLOADED_NOT_EMBEDDED, Boolean.TRUE),
                excluded, true);
    }

    public IndexedEntry getReplayLevelNotEmbedded(Set<Integer> excluded, boolean flag) {
        return pickPreferredEntry(StorageObjects.levelsStatusStorage.getSto()
                .getLevelIdsForReplay(true, LevelsStatusSTO.LevelFilterMode.ANY_BUT_NOT_EMBEDDED, Boolean.TRUE, flag), excluded, false);
    }

    public boolean isLevelReplayableAfterDownload(int levelId, TextValue extraInfo) {
        return StorageObjects.levelsStatusStorage.getSto().isLevelIdReplayableAfterDownload(levelId, true, extraInfo);
    }

    public boolean hasUnlimitedSkips() {
        return isAllFeaturesPurchased2() || StorageObjects.gameParamsStorage.getSto().isUnlimitedSkipPurchased();
    }

    /**
     * Takes the larger of the known count and the meta count, subtracts the deprecated count when
     * asked and floors at 0. Known 120, meta 100 and 5 deprecated give 115.
     */
    public int getLevelsCountAvailable(boolean excludeDeprecated) {
        return Math.max(0,
                Math.max(getKnownLevelsCount2(), getLevelsMeta().getLevelsCount())
                - (excludeDeprecated ? StorageObjects.levelsStatusStorage.getSto().getDeprecatedCount() : 0));
    }

    /**
     * Takes the initial-play list with no exclusions first, so the whole list size reaches the
     * Tile before excluded ids are removed.
     */
    public Tile getLevelAfterInitial(Set<Integer> excluded) {
        return getPredownloadTile(getInitialPlayLevels(null), excluded, true);
    }

    public IndexedEntry getAnyReplayLevel(Set<Integer> excluded, boolean flag) {
        return pickPreferredEntry(StorageObjects.levelsStatusStorage.getSto().getLevelIdsForReplay(true, LevelsStatusSTO.LevelFilterMode.ANY, null, flag), excluded,
                false);
    }

    public boolean isLevelPlayableAfterSkip(int levelId, TextValue extraInfo) {
        return StorageObjects.levelsStatusStorage.getSto().isLevelPlayableAfterSkip(levelId, true, true, extraInfo);
    }

    /**
     * After-skip picks allow the quality weighting.
     */
    public IndexedEntry getLevelAfterSkip(Set<Integer> excluded) {
        return pickPreferredEntry(StorageObjects.levelsStatusStorage.getSto().getLevelIdsForPlayAfterSkip(true, true), excluded, true);
    }

    public IndexedEntry getReplayLevelUnembedded(Set<Integer> excluded, boolean flag) {
        return pickPreferredEntry(StorageObjects.levelsStatusStorage.getSto()
                .getLevelIdsForReplay(true, LevelsStatusSTO.LevelFilterMode.ANY_BUT_NOT_EMBEDDED, Boolean.FALSE, flag), excluded, false);
    }

    public LevelsMeta.LevelMeta getLevelMeta(int levelId) {
        return getLevelsMeta().getLevelMeta(levelId);
    }

    public boolean isWontPlayReplayable() {
        return getActiveGameData().isWontPlayLevelsReplayable();
    }

    public IndexedEntry getLevelAfterSkipNotEmbedded(Set<Integer> excluded) {
        return pickPreferredEntry(StorageObjects.levelsStatusStorage.getSto().getLevelIdsForPlayAfterSkipNotEmbedded(true, true), excluded, true);
    }

    /**
     * Same test as isLevelExists: membership in the bundled meta.
     */
    public boolean isLevelBuiltIn(int levelId) {
        return getPreferredLevelsMetaRepository().isExists(levelId);
    }

    public int getPlayedCount2(boolean flag) {
        return StorageObjects.levelsStatusStorage.getSto().getPlayedCount(flag);
    }

    public int getSkippedCount2(boolean flag) {
        return StorageObjects.levelsStatusStorage.getSto().getSkippedCount(flag);
    }

    public boolean isLevelPlayed(int levelId) {
        return StorageObjects.levelsStatusStorage.getSto().isLevelMarkedAsPlayed(levelId);
    }

    public String getConcernEmail() {
        return getActiveGameData().getConcernEmail();
    }

    /**
     * Needs a config, not a fresh install, and either onboarding conditions or active game data.
     */
    public boolean canShowPromo() {
        return resourceConfig != null && !isFreshInstall() && (shouldShowOnboarding() || getActiveGameData() != null);
    }
    /**
     * True without a config, on a fresh install after the welcome flag, or when the active config
     * has no game data.
     */
    public boolean shouldShowOnboarding() {
        return resourceConfig == null || (isWcomShown() && isFreshInstall()) || (resourceConfig != null && getActiveGameData() == null);
    }
    public GameData getActiveGameData() {
        return (GameData) activeGameConfig.getGameData();
    }

    public long getHintRecoveryPeriodMsec() {
        return getActiveGameData().getHintRecoveryPeriodSec() * 1000L;
    }

    /**
     * All three must hold: a level with id -1 exists, resourceConfig is null and the level meta
     * type is null.
     */
    public boolean isFreshInstall() {
        return isLevelExists(-1) && resourceConfig == null && getLevelMetaType() == null;
    }

    public void setEnablesound(boolean enablesound) {
        this.enablesound = enablesound;
    }

    /**
     * Reason for calling tryExtendLevels. ON_FIRST_BOOT skips saving the levels count and posting
     * the event.
     */
    public enum LevelsUpdateTrigger {
        ON_FIRST_BOOT,
        ON_RECEIVE_FROM_SERVER
    }
}
