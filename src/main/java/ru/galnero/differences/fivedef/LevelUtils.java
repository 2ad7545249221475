/*
 * Static helpers that name, locate, load and delete a level's image pair. Each level has a plain
 * image, suffix _0 and jpg, and a hints image, suffix _1 and png. Levels up to a per-chapter
 * threshold are read from the app's assets; higher levels are read from a per-chapter folder under
 * the app's files directory.
 */
package ru.galnero.differences.fivedef;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelUtils {

    public static final int[] thresholds = new int[]{100,10,-1};

    public static int getHintLimit(int chapterId) {
        // The index is chapterId - 1 clamped to 0..2: chapter 1 gives 100, 2 gives 10, 3 or more
        // give -1, and 0 or below also give 100.
        return thresholds[Math.min(Math.max(0, chapterId - 1), thresholds.length - 1)];
    }

    /**
     * Chapter 1 adds no chapter prefix; e.g. (1, 5, true) gives img_5_1.png and (2, 7, false)
     * gives img_2_7_0.jpg.
     */
    public static String buildFileName(int chapterId, int levelId, boolean hints) {
        StringBuilder sb = new StringBuilder("img_");
        if (chapterId > 1) {
            sb.append(chapterId).append('_');
        }
        sb.append(levelId);
        sb.append(hints ? "_1" : "_0");
        sb.append(hints ? ".png" : ".jpg");
        return sb.toString();
    }

    public static Bitmap loadBitmap(Context context, int chapterId, int levelId, int sampleSize, boolean hints) throws Exception {
        InputStream is;
        // Levels at or below the threshold, 260 for chapter 1 and 26 otherwise, are read from
        // assets; higher ones from the files directory.
        if(levelId <= getSizeThreshold(chapterId))
            is = context.getAssets().open(getRelativePath(chapterId, levelId, hints));
        else
            is = new FileInputStream(new File(context.getApplicationContext().getFilesDir().getAbsolutePath()+
                    File.separator+getFolderName(chapterId),
                    buildFileName(chapterId, levelId, hints)));
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height; decodeStream returns null when
        // the data can't be decoded.
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is,null,decodeOptions);
        } finally {
            // The stream is closed in finally, so it is closed even when decoding throws.
            is.close();
        }
        return bitmap;
    }

    public static boolean imagesExist(Context ctx, int chapterId, int levelId){
        // Both the plain and the hints file must exist in the files directory; assets are not
        // checked.
        return new File(ctx.getApplicationContext().getFilesDir().getAbsolutePath()+File.separator+getFolderName(chapterId),
               buildFileName(chapterId, levelId, false)).exists() &&
                new File(ctx.getApplicationContext().getFilesDir().getAbsolutePath()+File.separator+getFolderName(chapterId),
                        buildFileName(chapterId, levelId, true)).exists();
    }

    public static Boolean cheakSave(Context ctx, int chapterId, int levelId, boolean hints) {
        // Levels at or below the threshold come from assets, so they count as present without a
        // file check.
        if(levelId <= getSizeThreshold(chapterId))
            return true;
        return new File(ctx.getApplicationContext().getFilesDir().getAbsolutePath()+File.separator+getFolderName(chapterId),
                buildFileName(chapterId, levelId, hints)).exists();
    }

    public static File getFile(Context ctx, int chapterId, int levelId, boolean hints) {
        return new File(ctx.getApplicationContext().getFilesDir().getAbsolutePath()+File.separator+getFolderName(chapterId),
                buildFileName(chapterId, levelId, hints));
    }

    public static int getSizeThreshold(int chapterId) {
        return chapterId == 1 ? 260 : 26;
    }

    public static String getFolderName(int chapterId) {
        return chapterId == 1 ? "images" : "images_2";
    }

    public static void deleteImages(Context ctx, int chapterId, int levelId) throws IOException {
        // Levels at or below the threshold have no downloaded files, so nothing is deleted for
        // them.
        if(levelId <= getSizeThreshold(chapterId))
            return;
        {
            File file = new File(ctx.getApplicationContext().getFilesDir().getAbsolutePath()+File.separator+getFolderName(chapterId),
                    buildFileName(chapterId, levelId, false));
            if(file.exists()) {
                file.delete();
            }
        }
        {
            File file = new File(ctx.getApplicationContext().getFilesDir().getAbsolutePath()+File.separator+getFolderName(chapterId),
                    buildFileName(chapterId, levelId, true));
            if(file.exists())
                file.delete();
        }
    }

    public static String getRelativePath(int chapterId, int levelId, boolean hintsImage) {
        // Gives a relative path such as images/img_5_0.jpg, used to open the file from assets.
        return getFolderName(chapterId) + File.separator + buildFileName(chapterId, levelId, hintsImage);
    }
}
