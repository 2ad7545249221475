package ru.galnero.differences.tendef;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Picks a primary and secondary directory for file storage and reads bundled assets.
 */
public class StorageManager implements AdSlotMarker {

    public static class StorageLocations {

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
        public long maxTestTime;
        public long testSize;

        /**
         * init runs inside the constructor; any exception is reported to Crashlytics and leaves
         * primary and secondary possibly null.
         */
        public StorageLocations(Context context, boolean preferExternal, long maxTestTime, long testSize) {
            this.context = context;
            this.preferExternal = preferExternal;
            this.maxTestTime = maxTestTime;
            this.testSize = testSize;

            try {
                init();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * Key combines both directory keys, the mount state and the two flags, e.g.
         * "ex++in+-mounted:pe:in".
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

        /**
         * Probes external then internal files dirs, picks primary by preference, then falls back
         * to the cache dir and finally a fixed path.
         */
        public void init() {
            swapped = false;
            StorageDir external = null;
            StorageDir internal = null;

            File c = null;
            AtomicLong l = new AtomicLong();
            boolean extFast;
            boolean extWritable;

            // If the state cannot be read it becomes empty, which counts as not mounted.
            try {
                mountState = Environment.getExternalStorageState();
            } catch (Exception e) {
                mountState = "";
            }
            mounted = mountState.equals(Environment.MEDIA_MOUNTED);

            if (mounted) {
                try {
                    // May return null even when mounted; the null check skips external storage
                    // then.
                    c = context.getExternalFilesDir(null);
                    if (c != null) {

                        // Directories are created before probing so the write test has somewhere
                        // to write.
                        if (!c.exists()) {
                            c.mkdirs();
                        }

                        extWritable = FileUtils.probeWritable(c, testSize);
                        extFast = FileUtils.hasFreeSpace(c, maxTestTime, l);

                        external = new StorageDir(c, StorageLocations.StorageType.EXTERNAL);
                        external.writable = extWritable;
                        external.fast = extFast;
                        // The value written into l by hasFreeSpace is read here but never stored.
                        l.get();
                    }
                } catch (Exception e) {

                }
            }

            try {
                c = context.getFilesDir();
                if (c != null) {
                    if (!c.exists()) {
                        c.mkdirs();
                    }

                    boolean intWritable = FileUtils.probeWritable(c, testSize);
                    boolean intFast = FileUtils.hasFreeSpace(c, maxTestTime, l);

                    internal = new StorageDir(c, StorageLocations.StorageType.INTERNAL);
                    internal.writable = intWritable;
                    internal.fast = intFast;
                    l.get();
                }
            } catch (Exception e) {

            }

            // A directory becomes primary only if both writable and fast; if neither passes,
            // primary stays null.
            if (preferExternal) {
                if (external != null && external.writable && external.fast) {
                    primary = external;
                    secondary = internal;
                } else if (internal != null && internal.writable && internal.fast) {
                    primary = internal;
                    secondary = external;
                }
            } else {
                if (internal != null && internal.writable && internal.fast) {
                    primary = internal;
                    secondary = external;
                } else if (external != null && external.writable && external.fast) {
                    primary = external;
                    secondary = internal;
                }
            }

            // Neither files dir passed the checks: fall back to the cache dir
            if (primary == null) {
                try {
                    c = context.getCacheDir();
                    if (c != null) {
                        if (!c.exists()) {
                            c.mkdirs();
                        }

                        boolean intWritable = FileUtils.probeWritable(c, testSize);
                        boolean intFast = FileUtils.hasFreeSpace(c, maxTestTime, l);

                        StorageDir inturnal = new StorageDir(c, StorageLocations.StorageType.INTERNAL_CACHE);
                        inturnal.writable = intWritable;
                        inturnal.fast = intFast;
                        l.get();

                        primary = inturnal;

                        // A writable external dir replaces a cache dir that failed the write
                        // probe.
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
                    String dirPath = "/data/data/" + context.getPackageName() + "/cache/";
                    c = new File(dirPath);
                    if (!c.exists()) {
                        c.mkdirs();
                    }

                    // Both flags default to true, so a probe that throws still leaves the dir
                    // marked usable.
                    boolean intWritable = true;
                    boolean intFast = true;

                    try {
                        intWritable = FileUtils.probeWritable(c, testSize);
                    } catch (Exception e) {

                    }

                    try {
                        intFast = FileUtils.hasFreeSpace(c, maxTestTime, l);
                    } catch (Exception e) {

                    }

                    // Last fallback: primary is set whether or not the probes passed.
                    StorageDir inturnal = new StorageDir(c, StorageLocations.StorageType.INTERNAL_MANUAL);
                    inturnal.writable = intWritable;
                    inturnal.fast = intFast;
                    l.get();

                    primary = inturnal;
                } catch (Exception e) {

                }
            }

        }

        /**
         * Swaps at most once per init; the secondary must be writable and fast.
         */
        public boolean swap() {
            if (!swapped && secondary != null) {
                if (secondary.writable && secondary.fast) {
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
     * A candidate directory with its type and the results of its write and speed probes.
     */
    public static class StorageDir {

        public File dir;
        public StorageLocations.StorageType type;
        public boolean writable;
        public boolean fast;

        public StorageDir(File dir, StorageLocations.StorageType type) {
            this.dir = dir;
            this.type = type;
        }

        /**
         * Key is the type code plus "+" or "-" for writable and fast, e.g. "in+-".
         */
        public String getKey() {
            String key = "";
            key += type.code;
            key += writable ? "+" : "-";
            key += fast ? "+" : "-";
            return key;
        }

    }

    public Context context;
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

        // Constant first in equals, so an empty or null state cannot throw.
        mounted = Environment.MEDIA_MOUNTED.equals(mountState);
        locations = new StorageLocations(context, true, 10 * 1024 * 1024, 1024);
    }

    /**
     * Uses locations.primary when set; otherwise external files dir if orInternal and mounted,
     * else internal files dir.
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
     * Returns null on any error; size comes from available(), and a single read is assumed to fill
     * the buffer.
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
