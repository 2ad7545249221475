/*
 * Makes sure both pictures for one level image, the full file and the hints file, sit in the
 * chapter folder under the app's files directory, and downloads any that are missing. Each missing
 * name is fetched as in BitmapLoadTask. The URL from Apps goes through the navigator's gallery
 * fetch, and the fixed fallback host is used when that URL is empty, throws, or gives no stream.
 * onPreExecute sets the navigator, and AsyncTask runs it on the main thread before doInBackground.
 * onPostExecute passes true to the callback only when both slots end true. The nested classes let
 * callbacks fill a shared result slot and count down a latch, and let a caller block until that
 * latch reaches zero.
 */
package ru.galnero.differences.fivedef;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import ru.galnero.differences.Apps;
import ru.galnero.differences.FileUtils;
import ru.galnero.differences.Navigator;
import ru.galnero.differences.fivedef.view.StringHelper;

/**
 * Ensures both the full image and the hints image for one level image exist in the level folder, and
 * downloads whichever is missing.
 */
public class ImagePairDownloadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Receives true only when both files were already present or were saved in this run.
     */
    public ResultCallback<Boolean> callback;
    public Context context;
    public int chapterId, imageNumber;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    public boolean bothReady;

    public ImagePairDownloadTask(Context context, int chapterId, int imageNumber, ResultCallback<Boolean> callback){
        this.context = context;
        this.chapterId = chapterId;
        this.imageNumber = imageNumber;
        this.callback = callback;
    }

    public Navigator navigator;
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        navigator = Navigator.getInstance(context);
    }

    @Override
    public Void doInBackground(Void[] params) {
        // The folder is created up front so that the saves below have a directory to write into.
        String dirPath = context.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator + LevelUtils.getFolderName(chapterId);

        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String url = "";

        // Index 0 is the full-size file and index 1 the hints image. results uses the same indices.
        String [] names = new String[] {
            LevelUtils.buildFileName(chapterId, imageNumber, false),
            LevelUtils.buildFileName(chapterId, imageNumber, true),
        };

        boolean [] results = new boolean[2];
        // Counted down for each file found already on disk. Downloads do not touch it.
        CountDownLatch doneSignal = new CountDownLatch(2);


        for (int i = 0; i < names.length; i++) {
            String name = names[i];

            // An existing file counts as ready without any check of its contents, and no request
            // is made for it.
            if(new File(dirPath, name).exists()){
                results[i] = true;
                doneSignal.countDown();
                continue;
            }

            String filePath = StringHelper.appendTwoStrings(StringHelper.newBuilder(dirPath), File.separator, name);

            try {
                // A failed lookup counts as no configured URL, which sends this name straight to
                // the fallback host.
                url = Apps.getInstance().getUrl(context, name);

            } catch (Exception e) {
                url = "";
            }

            InputStream inputStream = null;

            if(!TextUtils.isEmpty(url)) {
                try {
                    inputStream = navigator.getFromGallery(url);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    inputStream = null;
                }

                // fall back to the default storage when the configured URL fails
                if(inputStream == null){
                    url = "https://files.example/deferences/5/" + name;
                    try {
                        inputStream = navigator.getFromFallbackHost(url);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        inputStream = null;
                    }
                }

            }

            else {
                url = "https://files.example/deferences/5/" + name;
                try {
                    inputStream = navigator.getFromFallbackHost(url);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    inputStream = null;
                }
            }

            // The slot is marked true once the stream is saved.
            if(inputStream != null){
                // The slot takes newSave's result, so a failed save leaves it false. A null stream
                // from both hosts also leaves it false.
                results[i] = FileUtils.newSave(inputStream, new File(filePath));
            }
        }

        // For example, a full file already present plus a saved hints download gives true. A hints
        // fetch that fails on both hosts gives false.
        bothReady = results[0] && results[1];
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        callback.accept(bothReady);
    }

    /**
     * Lets several callbacks each fill their own slot of a shared array and then count down a
     * common latch. The index must lie within results.
     */
    public static class LatchCountdownCallback implements ResultCallback<Boolean> {
        public final boolean [] results;
        public final int index;

        public final CountDownLatch latch;

        public LatchCountdownCallback(boolean [] results, int index, CountDownLatch latch) {
            this.results = results;
            this.index = index;
            this.latch = latch;
        }

        @Override
        public void accept(Boolean arg) {
            // The slot is written before countDown, so a thread woken from await on the latch sees
            // every slot written by callbacks that have already counted down.
            results[index] = arg;
            latch.countDown();
        }
    }

    /**
     * Blocks the calling thread in call until the latch reaches zero.
     */
    public static class LatchAwaitCallable implements Callable<Void> {

        public final CountDownLatch latch;

        public LatchAwaitCallable(CountDownLatch doneSignal) {
            this.latch = doneSignal;
        }

        @Override
        public Void call() throws Exception {
            try {
                // An interrupt is recorded and call returns null as if the wait had finished, so
                // the caller cannot tell the two apart. The thread's interrupt flag is left
                // cleared.
                latch.await();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }
    }
}
