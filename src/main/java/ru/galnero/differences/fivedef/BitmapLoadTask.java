/*
 * Loads one level picture on a background thread and returns it on the main thread through a
 * BitmapCallback. If LevelUtils.cheakSave reports that the file is missing, the picture is
 * downloaded first. The URL from Apps is tried through the navigator's gallery fetch. The fixed
 * fallback host is used when that URL is empty, throws, or gives no stream, and any stream that
 * arrives is saved to the level file. The file is then decoded at the requested scale, with up to
 * two more tries at higher scale values after out-of-memory errors. When no bitmap results, the
 * level's image files are deleted, and the bitmap and the scale used go to onPostExecute.
 */
package ru.galnero.differences.fivedef;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;

import ru.galnero.differences.Apps;
import ru.galnero.differences.FileUtils;
import ru.galnero.differences.Navigator;

/**
 * The result array holds the bitmap, which may be null, at index 0 and the scale as an Integer at
 * index 1.
 */
public class BitmapLoadTask extends AsyncTask<Object, Object, Object[]> {

    public final Context context;
    public final boolean hintsImage;
    public final int chapter, scale, imageNumber;
    public final LevelListAdapter.BitmapCallback callback;
    /**
     * Taken in the constructor on the caller's thread and used from doInBackground for both
     * download routes.
     */
    public Navigator navigator;

    public BitmapLoadTask(Context c, int chapter, int imageNumber, int scale,  boolean hintsImage, LevelListAdapter.BitmapCallback callback){
        this.imageNumber = imageNumber;
        this.chapter = chapter;
        this.scale = scale;
        this.context = c;
        this.hintsImage = hintsImage;
        this.callback = callback;
        navigator = Navigator.getInstance(context);
    }

    @Override
    public Object[] doInBackground(Object[] params) {
        Bitmap bitmap = null;
        // Starts at the requested scale and goes up by one for each out-of-memory retry, so the
        // callback learns which scale produced the bitmap. For example, a request at scale 4 that
        // fails once returns 5.
        int resScale = scale;

        if(!LevelUtils.cheakSave(context, chapter, imageNumber, hintsImage)){//проверяем скачана ли данная картинка
            String name = LevelUtils.buildFileName(chapter, imageNumber, hintsImage);
            String url = "";

            try {
                // Any exception from the lookup is treated like an empty URL, which sends the
                // request straight to the fallback host below.
                url = Apps.getInstance().getUrl(context, name);

            } catch (Exception e) {
                url = "";
            }

            InputStream input = null;

            if(!TextUtils.isEmpty(url)) {
                try {
                    input = navigator.getFromGallery(url);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    input = null;
                }

                // Covers both a thrown exception and a null stream from the gallery fetch.
                if (input == null) {
                    url = "https://files.example/deferences/5/" + name;
                    try {
                        input = navigator.getFromFallbackHost(url);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        input = null;
                    }
                }

            }

            else {
                url = "https://files.example/deferences/5/"+ name;
                try {
                    input = navigator.getFromFallbackHost(url);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    input = null;
                }
            }

            // With no stream from either host nothing is saved, and the decode below still runs on
            // whatever file is present.
            if(input != null){
                FileUtils.newSave(input, LevelUtils.getFile(context, chapter, imageNumber, hintsImage));//скачивем и сохраняем картинку в память телефона
            }
        }
        // The first decode catches out-of-memory errors separately from other exceptions: the
        // first kind is retried and the second deletes the files.
        try{
            bitmap = LevelUtils.loadBitmap(context, chapter, imageNumber, resScale, hintsImage);//загружаем картинку из памяти телефона в bitmap
        } catch (OutOfMemoryError error) {//ошибка нехватки памяти
            FirebaseCrashlytics.getInstance().recordException(error);
            System.gc();
            resScale = scale + 1;
            try {
                bitmap = LevelUtils.loadBitmap(context, chapter, imageNumber, resScale, hintsImage);
            } catch (OutOfMemoryError  | Exception finalException) {
                FirebaseCrashlytics.getInstance().recordException(finalException);
                System.gc();
                resScale = resScale + 1;
                try {
                    bitmap = LevelUtils.loadBitmap(context, chapter, imageNumber, resScale, hintsImage);
                } catch (OutOfMemoryError | Exception bm) {
                    FirebaseCrashlytics.getInstance().recordException(bm);
                }
            }
        } catch (Exception other) {//для каких-то других проблем также удаляем файл картинки
            FirebaseCrashlytics.getInstance().recordException(other);
            try {
                LevelUtils.deleteImages(context, chapter, imageNumber);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Throwable e) {

        }

        // Runs whenever no bitmap came out, including after all three memory attempts. Deletion
        // failures are only recorded.
        if (bitmap == null) {
            try {
                LevelUtils.deleteImages(context, chapter, imageNumber);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return new Object[]{bitmap, resScale};
    }

    @Override
    public void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        // Runs on the main thread. The callback must accept a null bitmap.
        callback.onBitmapLoaded((Bitmap) result[0], imageNumber, (Integer) result[1]);
    }
}
