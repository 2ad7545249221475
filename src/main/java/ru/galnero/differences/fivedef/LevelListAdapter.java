/*
 * Binds level rows from a database cursor to grid cells in a RecyclerView. Each bound row becomes
 * an ImageData, and its flags set the medals, lock and chapter-2 markers. For levels at or below
 * LevelUtils.getSizeThreshold, or whose images already exist, a BitmapLoadTask on
 * TaskExecutors.executor loads a thumbnail at scale 4. A position past the cursor's last row shows
 * as a coming-soon cell. Clicks on unlocked levels go to the fragment's ImageListListener. Locked
 * levels only show a toast. Never-played chapter-2 levels first go through an ad, shown after a
 * dialog unless the seen_special_lvl_popup preference is set. swapCursor replaces the cursor,
 * closes the old one, and refreshes either a range of cells or everything.
 */
package ru.galnero.differences.fivedef;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.galnero.differences.AdLoading;
import ru.galnero.differences.MainActivity;
import ru.galnero.differences.R;
import ru.galnero.differences.fivedef.view.GameSettings;
import ru.galnero.differences.fivedef.view.ListMaskImageView;
import ru.galnero.differences.provider.Info;

public class LevelListAdapter extends RecyclerView.Adapter<LevelListAdapter.LevelViewHolder> {

    public final ImageListFragment.ImageListListener listener;
    public Context context;
    public ImageListFragment fragment;
    public Cursor cursor;
    /**
     * Number of stage rows in chapter 2 from the content provider, reloaded at construction and on
     * each cursor swap. It stays at its last value while fragment is null.
     */
    public int chapterCount = 0;
    /**
     * windowStart and windowSize are read only when paginated is true, in getItemCount.
     */
    public int windowStart;
    public int windowSize;
    public boolean paginated;
    public int columnCount;
    public int completedCount;
    public int playableCount;

    public LevelListAdapter(ImageListFragment fragment, Context context, Cursor cursor, int columnCount, ImageListFragment.ImageListListener listener) {
        this.fragment = fragment;
        this.cursor = cursor;
        this.context = context;
        this.listener = listener;
        this.columnCount = columnCount;
        loadChapterCount();
    }

    /**
     * Returns 0 with no cursor. Otherwise it returns the row count, plus one extra coming-soon
     * slot when paginated and the window has reached the end.
     */
    @Override
    public int getItemCount() {
        if (this.cursor == null) {
            return 0;
        }
        int realCount = cursor.getCount();
        if (!paginated) {
            return realCount;
        } else {
            // Example: with 1700 rows, chapterCount 100, windowStart 1500 and windowSize 100,
            // 1500+100+100 >= 1700 and 1700-100 = 1600 >= 1500, so 1701 items.
            int extra = windowStart + windowSize + chapterCount >= realCount && realCount - chapterCount >= 1500 ? 1 : 0;
            return realCount + extra;
        }
    }

    public int getDisplayCount() {
        if (this.cursor == null) {
            return 0;
        } else {
            // With showAll off and any filter on, this is the cursor count. Otherwise it is at
            // least 260, so 40 unfiltered rows report 260.
            return !ImageListFragment.showAll && (ImageListFragment.showScored || ImageListFragment.showCompleted || ImageListFragment.showIncomplete) ? cursor.getCount() : Math.max(cursor.getCount(), 260);
        }
    }

    public void loadChapterCount() {
        if (fragment != null) {
            Cursor cur = null;
            // Without an attached activity no query runs, and the count is reset to 0.
            if (fragment.getActivity() != null) {
                ContentResolver resolver = fragment.requireActivity().getContentResolver();
                cur = resolver.query(Info.STAGES_URI, new String[]{"_count"}, "chapter_id = ? ", new String[]{"2"}, null);
            }
            chapterCount = cur != null && cur.moveToFirst() ? cur.getInt(0) : 0;
            if (cur != null) {
                cur.close();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void swapCursor(Cursor cursor, List<Integer> changedPositions) {
        // Taken before the swap because getItemCount reads the current cursor.
        int oldCount = getItemCount();
        if (this.cursor != null) {
            // The adapter owns its cursor and closes the previous one, so passing the cursor it
            // already holds would close the cursor it keeps.
            this.cursor.close();
        }
        this.cursor = cursor;
        loadChapterCount();
        // changedPositions must not be null. An empty list, a changed row count, or a first
        // position at or beyond the item count, falls back to a full refresh. For example,
        // positions [5, 6] with 9 rows refresh the rows 5 and 6.
        if (changedPositions.size() > 0 && getItemCount() == oldCount &&
                getItemCount() > changedPositions.get(0)) {
            // The range starts at the first position and spans as many items as the list has,
            // clipped at the end. So non-adjacent positions such as [5, 9] refresh 5 and 6.
            notifyItemRangeChanged(changedPositions.get(0), Math.min(changedPositions.size(), getItemCount() - changedPositions.get(0)));
        } else {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_image, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
        // moveToPosition fails past the last row, which is where getItemCount's extra slot lies.
        boolean comingSoon = !cursor.moveToPosition(position);
        holder.comingSoonText.setVisibility(comingSoon ? View.VISIBLE : View.GONE);
        holder.loader.setVisibility(View.GONE);
        if (comingSoon) {
            // Cleared so that a thumbnail still loading for the previous level no longer matches
            // this holder.
            holder.levelInfo = null;
            holder.comingSoonText.setText(R.string.coming_soon);
            holder.rootView.setOnClickListener(new ComingSoonClickListener(this, this));
            return;
        }
        // A new object on every bind gives each thumbnail load a distinct identity for
        // ThumbnailCallback to compare.
        ImageData data = holder.levelInfo = new ImageData(cursor);
        holder.numberText.setText(String.valueOf(data.imageNumber));
        holder.image.found = data.score;
        holder.image.total = data.max;
        holder.image.filled = data.locked == 1;
        holder.image.alpha = 200;
        // Clearing first keeps a recycled cell from showing the previous level's thumbnail while
        // the new one loads.
        holder.image.setImageDrawable(null);
        if (data.imageNumber <= LevelUtils.getSizeThreshold(data.chapterId) || LevelUtils.imagesExist(context, data.chapterId, data.imageNumber)) {
            // Requests the full image rather than the hints image, at scale 4, on the shared pool.
            new BitmapLoadTask(context, data.chapterId, data.imageNumber, 4, false, new ThumbnailCallback(holder, data))
                    .executeOnExecutor(TaskExecutors.executor);
        }
        holder.completedFlag.setVisibility(data.completed == 1 ? View.VISIBLE : View.INVISIBLE);
        // Medals show only on completed levels: the hint medal when no_hints is 0 and the heart
        // medal when no_hearts is 0.
        holder.hintMedal.setVisibility(data.completed == 1 && data.noHints == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.heartMedal.setVisibility(data.completed == 1 && data.noHearts == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.lockContainer.setVisibility(data.locked == 1 ? View.VISIBLE : View.GONE);
        holder.specialStar.setVisibility(data.chapterId == 2 ? View.VISIBLE : View.GONE);
        holder.specialFrame.setVisibility(data.chapterId == 2 ? View.VISIBLE : View.GONE);
        // Locked cells get the plain locked toast, since pending is always false here.
        holder.rootView.setOnClickListener(data.locked == 1 ? new LockedLevelClickListener(this, this, false)
                : new LevelClickListener(this, holder));
    }

    /**
     * Shows a decoded thumbnail if the holder still shows the level it was loaded for.
     */
    public static class ThumbnailCallback implements BitmapCallback {
        public final LevelViewHolder holder;
        public final ImageData data;

        public ThumbnailCallback(LevelViewHolder holder, ImageData data) {
            this.holder = holder;
            this.data = data;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, int imageNumber, int scale) {
            // The comparison is by reference. If the holder was rebound to another row or to
            // coming soon, levelInfo is a different object or null, and the late bitmap is
            // dropped.
            if (bitmap != null && holder.levelInfo == data) {
                holder.image.setImageBitmap(bitmap);
            }
        }
    }

    public static class LevelViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final ListMaskImageView image;
        public final ImageView completedFlag;
        public final ImageView hintMedal;
        public final ImageView specialStar;
        public final View specialFrame;
        public final ImageView heartMedal;
        public final ViewGroup lockContainer;
        public final TextView numberText;
        public final TextView comingSoonText;
        public final ImageView lockIcon;
        public ProgressBar loader;
        /**
         * Set on each bind, null for coming-soon cells, and compared by reference in
         * ThumbnailCallback.
         */
        public ImageData levelInfo;

        public LevelViewHolder(View view) {
            super(view);
            this.rootView = view;
            completedFlag = view.findViewById(R.id.item_completed_flag);
            image = view.findViewById(R.id.item_image);
            hintMedal = view.findViewById(R.id.hint_medal);
            heartMedal = view.findViewById(R.id.heart_medal);
            lockContainer = view.findViewById(R.id.lock_container);
            numberText = view.findViewById(R.id.item_number);
            loader = view.findViewById(R.id.progress_loader);
            comingSoonText = view.findViewById(R.id.coming_soon_text);
            specialStar = view.findViewById(R.id.special_star);
            specialFrame = view.findViewById(R.id.special_frame);
            lockIcon = view.findViewById(R.id.lock_icon);
        }
    }

    public class ComingSoonClickListener implements View.OnClickListener {
        public final LevelListAdapter adapter;

        public ComingSoonClickListener(LevelListAdapter levelListAdapter, LevelListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            Toast.makeText(adapter.context, R.string.coming_soon, Toast.LENGTH_SHORT).show();
        }
    }

    public class LockedLevelClickListener implements View.OnClickListener {

        public final LevelListAdapter adapter;
        public final boolean pending;

        public LockedLevelClickListener(LevelListAdapter levelListAdapter, LevelListAdapter adapter, boolean pending) {
            this.adapter = adapter;
            this.pending = pending;
        }

        @Override
        public void onClick(View view) {
            Toast.makeText(adapter.context, pending ? R.string.pending_level_text : R.string.locked_level_text, Toast.LENGTH_SHORT).show();
        }
    }

    public class LevelClickListener implements View.OnClickListener {

        public final LevelViewHolder holder;
        public final LevelListAdapter adapter;

        public LevelClickListener(LevelListAdapter adapter, LevelViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            ImageListFragment.ImageListListener listener = adapter.listener;
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION, -1, when the holder's
                // item is no longer in the adapter.
                fragment.changedPositions.add(holder.getAdapterPosition());
                // special levels that were never played show an ad before starting
                if(holder.levelInfo.chapterId == 2 && holder.levelInfo.timeSpent == 0 && holder.levelInfo.wasCompleted == 0){
                    ShowAdRunnable showAdRunnable = new ShowAdRunnable(listener);
                    // The cast requires the fragment's activity to be a MainActivity.
                    GameSettings settings = ((MainActivity)adapter.fragment.requireActivity()).getSettings();
                    // With the seen flag set, the ad runs at once. Otherwise the dialog's Start
                    // button runs it through SeenPopupClickListener, and Cancel starts nothing.
                    if(settings.prefs.getBoolean("seen_special_lvl_popup", false)){
                        showAdRunnable.run();
                    } else {
                        new AlertDialog.Builder(adapter.fragment.requireActivity())
                                .setTitle(adapter.context.getResources().getString(R.string.special_level_popup))
                                .setIcon(R.drawable.icon_difference_true)
                                .setMessage(adapter.context.getResources().getString(R.string.special_level_popup_2))
                                .setPositiveButton(adapter.context.getResources().getString(R.string.start), new SeenPopupClickListener(this, settings, showAdRunnable))
                                .setNegativeButton(adapter.context.getResources().getString(R.string.cancel), null)
                                .create().show();
                    }
                } else {
                    // Every other unlocked level starts directly with the holder's current level
                    // data.
                    listener.bindImage(holder, holder.levelInfo);
                }
            }

        }

        public class ShowAdRunnable implements Runnable {

            public final ImageListFragment.ImageListListener listener;

            public ShowAdRunnable(ImageListFragment.ImageListListener listener){
                this.listener = listener;
            }

            @Override
            public void run() {
                // bindImage runs only when AdLoading calls Show on this callback. If Show is never
                // called, the level does not start.
                AdLoading.getInstance().showAd(fragment.requireActivity(),new AdLoading.loadAD(){
                    @Override
                    public void Show() {
                        new AdShownCallback().accept(true);
                    }
                });
            }

            public class LoadingFlagCallable implements ResultProvider<Boolean> {

                @Override
                public Boolean call() {
                    // Reports true while the adapter is not paginated.
                    return !adapter.paginated;
                }
            }

            public class AdShownCallback implements ResultCallback<Boolean> {

                @Override
                public void accept(Boolean a) {
                    // Reads holder.levelInfo when the ad finishes, so if the holder was rebound in
                    // the meantime, the newly bound level starts.
                    listener.bindImage(holder, holder.levelInfo);
                }
            }
        }
    }

    /**
     * BitmapLoadTask calls it on the main thread with a possibly null bitmap, the image number and
     * the scale actually used for decoding.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, int imageNumber, int scale);
    }
}
