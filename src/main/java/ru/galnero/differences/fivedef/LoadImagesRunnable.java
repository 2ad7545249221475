/*
 * Starts loading both images of the current level on TaskExecutors.executor: loadTasks[0] loads
 * the plain image and loadTasks[1] the hints image, each with its own callback. The callbacks can
 * finish in either order. Each stores its bitmap on the fragment and dismisses the progress
 * dialog. If the other bitmap is already there, it calls setImages. A bitmap delivered after the
 * fragment is no longer alive is recycled instead.
 */
package ru.galnero.differences.fivedef;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.galnero.differences.fivedef.LevelListAdapter.BitmapCallback;
import ru.galnero.differences.fivedef.view.DiffsImageView;

public class LoadImagesRunnable implements Runnable {
    public final FragmentCompare fragment;
    public final int sampleSize;

    public LoadImagesRunnable(FragmentCompare fragmentCompare, int sampleSize) {
        this.fragment = fragmentCompare;
        this.sampleSize = sampleSize;
    }

    @Override
    public void run() {
        // Any failure creating or starting the tasks is recorded with Crashlytics and not
        // rethrown.
        try {
            this.fragment.loadTasks[0] = new BitmapLoadTask(fragment.requireActivity().getApplicationContext(),
                    fragment.imageData.chapterId, fragment.imageData.imageNumber, this.sampleSize, false, new FirstImageCallback(LoadImagesRunnable.this, this));
            this.fragment.loadTasks[1]= new BitmapLoadTask(fragment.requireActivity().getApplicationContext(),fragment.imageData.chapterId,
                    fragment.imageData.imageNumber, this.sampleSize,true, new SecondImageCallback(LoadImagesRunnable.this, this));
            fragment.loadTasks[0].executeOnExecutor(TaskExecutors.executor);
            fragment.loadTasks[1].executeOnExecutor(TaskExecutors.executor);
        }catch (Throwable th){
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }

    public class FirstImageCallback implements BitmapCallback {
        public final LoadImagesRunnable loader;

        public FirstImageCallback(LoadImagesRunnable loadImagesRunnable, LoadImagesRunnable loadImagesRunnable2) {
            this.loader = loadImagesRunnable2;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, int imageNumber, int sampleSize) {
            if (loader.fragment.isAlive()) {
                FragmentCompare compare = loader.fragment;
                // A failed load dismisses the dialog with false and leaves the image views
                // unchanged.
                if (bitmap == null) {
                    compare.dimissProgressDialog(false);
                }else {
                    // currentBitmap is set before the view check, so the hints callback can pair
                    // with it even when the views are missing here.
                    compare.currentBitmap = bitmap;
                    DiffsImageView[] imageViews = compare.diffsImageViews;
                    compare.dimissProgressDialog(true);
                    if (imageViews[0] != null && imageViews[1] != null) {
                        BitmapDrawable drawable = new BitmapDrawable(compare.getResources(), bitmap);
                        // Targeting the bitmap's own density keeps the drawable from being
                        // rescaled to the screen density.
                        drawable.setTargetDensity(bitmap.getDensity());
                        DiffsImageView imageView = loader.fragment.diffsImageViews[0];
                        imageView.setImageDrawable(drawable);
                        // A non-positive sample size is stored as 1.
                        imageView.sampleSize = sampleSize > 0 ? sampleSize : 1;
                        // refreshLayout is posted to run after the new drawable is applied to the
                        // view.
                        loader.fragment.diffsImageViews[0].post(new ViewRefresher());
                        // setImages runs only once both bitmaps are present, so whichever callback
                        // finishes second calls it. It uses the smaller sample size, e.g. 3 and 2
                        // give 2.
                        if(compare.currentBitmap != null && compare.hintsBitmap != null && compare.compareCallbacks != null){
                            compare.setImages(compare.currentBitmap, compare.hintsBitmap,
                                    Math.min(compare.diffsImageViews[0].sampleSize,compare.hintsSampleSize));
                        }
                    }
                }
            } else {
                // Recycling frees the unused bitmap; any Throwable from it is swallowed.
                try{
                    bitmap.recycle();
                }catch (Throwable th){}
            }
        }

        public class ViewRefresher implements Runnable {
            @Override
            public void run() {
                DiffsImageView imageView0 = loader.fragment.diffsImageViews[0];
                // The view may be gone by the time the posted refresh runs, hence the null check.
                if(imageView0!=null)
                    imageView0.refreshLayout();
            }
        }
    }

    public class SecondImageCallback implements BitmapCallback {
        public final LoadImagesRunnable loader;

        public SecondImageCallback(LoadImagesRunnable loadImagesRunnable, LoadImagesRunnable loadImagesRunnable2) {
            this.loader = loadImagesRunnable2;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, int imageNumber, int sampleSize) {
            if(loader.fragment.isAlive()) {
                FragmentCompare compare = loader.fragment;
                if (bitmap == null) {
                    compare.dimissProgressDialog(false);
                }else {
                    // The sample size is stored so the first callback can take the minimum if it
                    // finishes later.
                    compare.hintsSampleSize = sampleSize;
                    compare.hintsBitmap = bitmap;
                    DiffsImageView[] imageViews = compare.diffsImageViews;
                    compare.dimissProgressDialog(true);
                    // Only view 1 is required here. If the plain image has not arrived yet,
                    // currentBitmap is null and setImages is left to the first callback.
                    if (imageViews[1] != null) {
                        if(compare.currentBitmap!=null && compare.compareCallbacks!=null){
                            compare.setImages(compare.currentBitmap, bitmap,
                                    Math.min(imageViews[0].sampleSize,sampleSize));
                        }
                    }
                }
            }else{
                try{
                    bitmap.recycle();
                }catch(Throwable th){}
            }
        }
    }
}
