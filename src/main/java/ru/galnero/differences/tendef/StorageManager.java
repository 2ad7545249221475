/*
 * Chooses directories for app files by probing external and internal storage.
 * StorageLocations.init tests each candidate with FileUtils for writability and free space, then
 * orders the candidates into primary and secondary by preference. When no files dir passes, it
 * falls back to the cache dir and then to a fixed /data/data path. StorageManager builds one
 * StorageLocations that prefers external storage, and getWritableDir returns its primary or else a
 * files dir. swap lets a caller move to the secondary once.
 */
package ru.galnero.differences.tendef;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

public class StorageManager implements AdSlotMarker {

    /**
     * Holds the chosen primary and secondary StorageDir plus the mount state they were chosen
     * under. getKey folds all of this into one comparable string.
     */
    public static class StorageLocations {

        /**
         * code is the short tag that StorageDir.getKey puts at the start of its key.
         */
        public enum StorageType {
            EXTERNAL("ex"),
            EXTERNAL_CACHE("exc"),
            INTERNAL("in"),
            INTERNAL_CACHE("inc"),
            INTERNAL_MANUAL("inm");

            public final String code;

            StorageType(String code) {
                this.code = code;
            }

        }

        public StorageDir primary;
        public StorageDir secondary;
        public Context context;
        public String mountState;
        public boolean mounted;
        public boolean swapped;
        public boolean preferExternal;
        /**
         * requiredFreeSpace is passed to FileUtils.hasFreeSpace and testSize to
         * FileUtils.probeWritable for every candidate dir.
         */
        public long requiredFreeSpace;
        public long testSize;

        public StorageLocations(Context context, boolean preferExternal, long requiredFreeSpace, long testSize) {
            this.context = context;
            this.preferExternal = preferExternal;
            this.requiredFreeSpace = requiredFreeSpace;
            this.testSize = testSize;

            // init runs once, here. An exception escaping it is recorded and leaves the fields as
            // far as they were set, so primary may stay null.
            try {
                init();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * Example: mounted storage, external passed both checks, internal writable but short of
         * space, no swap gives "ex++in+-mounted:pe:in". The empty-string appends add nothing, so
         * the parts join directly.
         */
        public String getKey() {
            String key = "";
            key += primary != null ? primary.getKey() : "null";
            key += "";
            key += secondary != null ? secondary.getKey() : "null";
            key += "";
            key += mountState;
            key += preferExternal ? ":pe" : ":pi";
            key += swapped ? ":sw" : ":in";
            return key;
        }

        public void init() {
            // Resetting swapped lets a fresh init allow one new swap.
            swapped = false;
            StorageDir external = null;
            StorageDir internal = null;

            File dir = null;
            AtomicLong freeSpace = new AtomicLong();
            boolean extHasSpace;
            boolean extWritable;

            try {
                mountState = Environment.getExternalStorageState();
            } catch (Exception e) {
                // An empty mountState makes mounted false, so the external files dir is never
                // probed.
                mountState = "";
            }
            mounted = mountState.equals(Environment.MEDIA_MOUNTED);

            if (mounted) {
                try {
                    // getExternalFilesDir can return null when shared storage is unavailable,
                    // which leaves external null.
                    dir = context.getExternalFilesDir(null);
                    if (dir != null) {

                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        extWritable = FileUtils.probeWritable(dir, testSize);
                        extHasSpace = FileUtils.hasFreeSpace(dir, requiredFreeSpace, freeSpace);

                        external = new StorageDir(dir, StorageLocations.StorageType.EXTERNAL);
                        external.writable = extWritable;
                        external.hasSpace = extHasSpace;
                        // The value written into freeSpace by hasFreeSpace is read here but never stored.
                        freeSpace.get();
                    }
                } catch (Exception e) {

                }
            }

            // An exception in the external probe is swallowed and leaves external null. The
            // internal files dir is probed the same way regardless.
            try {
                dir = context.getFilesDir();
                if (dir != null) {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    boolean intWritable = FileUtils.probeWritable(dir, testSize);
                    boolean intHasSpace = FileUtils.hasFreeSpace(dir, requiredFreeSpace, freeSpace);

                    internal = new StorageDir(dir, StorageLocations.StorageType.INTERNAL);
                    internal.writable = intWritable;
                    internal.hasSpace = intHasSpace;
                    freeSpace.get();
                }
            } catch (Exception e) {

            }

            // A directory becomes primary only if it is writable and has space; if neither passes,
            // primary stays null.
            if (preferExternal) {
                // Example: preferExternal true, external writable but without space, internal
                // passing gives primary internal and secondary external. The secondary can be a
                // dir that failed its checks; swap checks it again.
                if (external != null && external.writable && external.hasSpace) {
                    primary = external;
                    secondary = internal;
                } else if (internal != null && internal.writable && internal.hasSpace) {
                    primary = internal;
                    secondary = external;
                }
            } else {
                if (internal != null && internal.writable && internal.hasSpace) {
                    primary = internal;
                    secondary = external;
                } else if (external != null && external.writable && external.hasSpace) {
                    primary = external;
                    secondary = internal;
                }
            }

            // Neither files dir passed the checks: fall back to the cache dir
            if (primary == null) {
                try {
                    // The cache dir becomes primary even when its own checks fail.
                    dir = context.getCacheDir();
                    if (dir != null) {
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        boolean intWritable = FileUtils.probeWritable(dir, testSize);
                        boolean intHasSpace = FileUtils.hasFreeSpace(dir, requiredFreeSpace, freeSpace);

                        StorageDir cache = new StorageDir(dir, StorageLocations.StorageType.INTERNAL_CACHE);
                        cache.writable = intWritable;
                        cache.hasSpace = intHasSpace;
                        freeSpace.get();

                        primary = cache;

                        // Example: external writable but short of space and cache not writable
                        // gives primary external. On this path secondary stays unset.
                        if (external != null && !primary.writable && external.writable) {
                            primary = external;
                        }
                    }
                } catch (Exception e) {

                }
            }

            // Last resort: the hard-coded app cache path
            if (primary == null) {
                try {
                    // Reached only when getCacheDir threw or returned null.
                    String dirPath = "/data/data/" + context.getPackageName() + "/cache/";
                    dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // Both flags start true, so a probe that throws still counts as a pass for
                    // this dir.
                    boolean intWritable = true;
                    boolean intHasSpace = true;

                    try {
                        intWritable = FileUtils.probeWritable(dir, testSize);
                    } catch (Exception e) {

                    }

                    try {
                        intHasSpace = FileUtils.hasFreeSpace(dir, requiredFreeSpace, freeSpace);
                    } catch (Exception e) {

                    }

                    StorageDir cache = new StorageDir(dir, StorageLocations.StorageType.INTERNAL_MANUAL);
                    cache.writable = intWritable;
                    cache.hasSpace = intHasSpace;
                    freeSpace.get();

                    primary = cache;
                } catch (Exception e) {

                }
            }

        }

        /**
         * Swaps at most once per init; the secondary must be writable and have space.
         */
        public boolean swap() {
            if (!swapped && secondary != null) {
                if (secondary.writable && secondary.hasSpace) {
                    // After the constructor's init, secondary is set only together with a primary
                    // from the ordering step. A cache or fixed-path fallback therefore leaves
                    // nothing to swap to.
                    StorageDir secondStorage = primary;
                    primary = secondary;
                    secondary = secondStorage;
                    swapped = true;
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * A candidate directory with its storage type and probe results. The flags default to false
     * until init sets them after construction.
     */
    public static class StorageDir {

        public File dir;
        public StorageLocations.StorageType type;
        public boolean writable;
        public boolean hasSpace;

        public StorageDir(File dir, StorageLocations.StorageType type) {
            this.dir = dir;
            this.type = type;
        }

        /**
         * Key is the type code plus "+" or "-" for writable and for free space, e.g. "in+-".
         */
        public String getKey() {
            String key = "";
            key += type.code;
            key += writable ? "+" : "-";
            key += hasSpace ? "+" : "-";
            return key;
        }

    }

    public Context context;
    /**
     * Read separately from the mount state that StorageLocations records. Only getWritableDir's
     * fallback uses this one.
     */
    public String mountState;
    public boolean mounted;
    public StorageLocations locations;

    public StorageManager(Context context) {
        this.context = context;

        try {
            mountState = Environment.getExternalStorageState();
        } catch (Throwable t) {
            mountState = "";
        }

        mounted = Environment.MEDIA_MOUNTED.equals(mountState);
        // The arguments are preferExternal true, requiredFreeSpace 10485760 (10 * 1024 * 1024) and
        // testSize 1024.
        locations = new StorageLocations(context, true, 10 * 1024 * 1024, 1024);
    }

    /**
     * Returns the primary when one was chosen. Otherwise, with orInternal true and storage
     * mounted, it tries the external files dir when that exists. In every other case it returns
     * the internal files dir.
     */
    public File getWritableDir(boolean orInternal) {
        try {
            if (locations != null && locations.primary != null) {
                return locations.primary.dir;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (orInternal && mounted) {
            File f = context.getExternalFilesDir(null);
            if (f != null && f.exists()) {
                return f;
            }
        }

        return context.getFilesDir();
    }

    /**
     * Returns null on any exception, such as a missing asset name. The stream is closed only on
     * the success path.
     */
    public byte[] readAsset(String assetFileName) {
        try {
            AssetManager assets = context.getAssets();
            InputStream inputStream = assets.open(assetFileName);

            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes);
            inputStream.close();
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

}
