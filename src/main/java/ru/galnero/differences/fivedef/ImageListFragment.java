/*
 * Shows a chapter's levels as a grid or a single-column RecyclerView, with filter tags above it
 * (the first three are used) and settings, back and share buttons. onCreateView builds the tags,
 * picks the column count from the screen width, queries stages through the content provider and
 * hands the cursor to LevelListAdapter. The filter lives in four static flags shared by every
 * instance. queryImages turns those flags into a selection, updateCounts labels and hides tags by
 * per-state counts, and refreshList or a tag tap swaps a fresh cursor into the adapter. sortTags
 * must exist before updateSortTagSelection or updateCounts runs.
 */
package ru.galnero.differences.fivedef;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.galnero.differences.DBFragment;
import ru.galnero.differences.MainActivity;
import ru.galnero.differences.R;
import ru.galnero.differences.fivedef.view.SoundProvider;
import ru.galnero.differences.fivedef.view.StringHelper;
import ru.galnero.differences.provider.Info;

public class ImageListFragment extends DBFragment
{
    /**
     * Set in onCreateView. refreshList skips its work while this is null, but updateCounts and
     * onDestroyView need it to be set.
     */
    public LevelListAdapter adapter;
    /**
     * Host activity, cast in onAttach and cleared in onDetach. Every click handler below calls it,
     * so they rely on the fragment being attached between those two callbacks.
     */
    public ImageListListener listener;
    public ViewGroup sortTagsContainer;
    /**
     * One holder per child of sortTagsContainer, in child order. Index 0 is the all tag, 1 the
     * incomplete tag and 2 the completed tag, matching the flags that SortTagClickListener sets.
     */
    public SortTagHolder[] sortTags;
    public FrameLayout adContainer;
    /**
     * onCreateView overwrites this with screen width divided by tile width; 3 is only the value
     * before the view exists.
     */
    public int columnCount = 3;

    /**
     * The filter flags are static, so they survive view recreation and are shared across
     * instances. showAll starts true, and each setter in this class leaves exactly one flag true.
     */
    public static boolean showAll = true;
    public static boolean showCompleted;
    public static boolean showScored;
    public static boolean showIncomplete;

    /**
     * Read only by the chapter lookup in updateCounts; queryImages uses the fixed chapter ids 1
     * and 2 instead.
     */
    public int chapterId = 1;
    /**
     * Passed to adapter.swapCursor. refreshList clears it after each swap, and a tag tap clears it
     * before one.
     */
    public final List<Integer> changedPositions = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Any non-null context that is not an ImageListListener fails at once with a
        // RuntimeException, so after a successful attach listener is non-null.
        if (context instanceof ImageListListener)
        {
            listener = (ImageListListener) context;
        }
        else if (context != null)
        {
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Left empty; onCreateView looks up every view itself.
     */
    @Override
    public void findView()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        final View view = inflater.inflate(R.layout.fragment_image_list, container, false);

        View settingsButton = view.findViewById(R.id.settings_button);

        settingsButton.setOnClickListener(new SettingsClickListener(this, this));

        final View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener(this, this));

        View shareButton = view.findViewById(R.id.share_button);

        shareButton.setOnClickListener(new ShareClickListener(this, this));

        sortTagsContainer = view.findViewById(R.id.sorting_tags_container);
        adContainer = view.findViewById(R.id.ad_container);

        // The array length follows the layout's child count, but updateSortTagSelection and
        // updateCounts index 0 to 2, so the layout must have at least three children.
        sortTags = new SortTagHolder[sortTagsContainer.getChildCount()];

        for (int i = 0; i < sortTagsContainer.getChildCount(); i++)
        {
            View child = sortTagsContainer.getChildAt(i);
            final SortTagHolder tag = new SortTagHolder(this);
            sortTags[i] = tag;
            tag.label = child.findViewById(R.id.sort_text);
            tag.container = child;
            // Each child's listener carries its position, which decides the filter that a tap
            // applies.
            child.setOnClickListener(new SortTagClickListener(this, i));
        }
        // Must come after the loop because it reads sortTags[0..2].container.
        updateSortTagSelection();

        RecyclerView recyclerView = view.findViewById(R.id.list);

        // getRealMetrics reports the full display size without subtracting system decorations.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getActivity() != null)
        {
            requireActivity().getWindowManager()
                    .getDefaultDisplay()
                    .getRealMetrics(displayMetrics);
        }

        int screenWidthPixels = displayMetrics.widthPixels;

        int minTileWidth = (int) (requireActivity().getResources().getDimension(R.dimen.image_list_entry_width));
        // Example: a 1080 px screen with 320 px tiles gives 3 columns using 960 px, and 120 / 3 =
        // 40 px of bottom gap per item. A screen narrower than one tile gives 0 columns and uses
        // the linear layout below.
        int columns = screenWidthPixels / minTileWidth;
        columnCount = columns;
        int accountedSpace = minTileWidth * columns;

        // leftover width per column becomes the bottom gap between rows
        float spareSpace = accountedSpace < screenWidthPixels ? (float) (screenWidthPixels - accountedSpace) / columns : 0;

        final Context context = view.getContext();
        final LinearLayoutManager layout;
        // One column or fewer uses a plain list without the gap decoration. The variable can be a
        // LinearLayoutManager because GridLayoutManager extends it.
        if (columnCount <= 1)
        {
            layout = new LinearLayoutManager(context);
        }
        else
        {
            final GridLayoutManager gridLayout = new GridLayoutManager(context, columnCount);
            recyclerView.addItemDecoration(new GapItemDecoration(this, (int) spareSpace));
            layout = gridLayout;
        }
        recyclerView.setLayoutManager(layout);

        // An empty result under the current filter resets to show-all and queries again, so a
        // leftover static filter does not open an empty list. A null cursor skips this step and
        // goes to the adapter as is.
        Cursor cursor = queryImages();
        if (cursor != null && cursor.getCount() == 0)
        {
            showCompleted = false;
            showScored = false;
            showAll = true;
            showIncomplete = false;
            updateSortTagSelection();
            cursor.close();
            cursor = queryImages();
        }

        adapter = new LevelListAdapter(this, requireActivity().getApplicationContext(), cursor, columnCount, listener);
        recyclerView.setAdapter(adapter);

        // Restores the position saved under last_played_position, or the top when the key is
        // absent.
        int lastPlayedPosition = ((SoundProvider) requireActivity()).getSettings().prefs.getInt("last_played_position", 0);
        recyclerView.scrollToPosition(lastPlayedPosition);

        // Runs after the adapter exists because updateCounts writes completedCount and
        // playableCount into it.
        updateCounts();

        // Consumes every touch that reaches the root view, so views behind the list do not receive
        // it.
        view.setOnTouchListener(new ConsumeTouchListener(this));
        return view;
    }

    public static class ConsumeTouchListener implements View.OnTouchListener
    {
        public ConsumeTouchListener(ImageListFragment fragment)
        {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            return true;
        }
    }

    /**
     * First finds the highest order_id among unlocked chapter 1 stages and adds one to get a
     * limit. The result covers chapter 1 plus the chapter 2 stages with order_id up to that limit,
     * narrowed further by the active filter. Example: a highest unlocked order of 12 gives a limit
     * of 13, so chapter 2 stages with order_id ≤ 13 are included.
     */
    public Cursor queryImages()
    {
        Cursor unlockedCursor = null;
        if (getActivity() != null)
        {
            unlockedCursor = requireActivity().getContentResolver()
                    .query(Info.STAGES_URI,
                            new String[]{"order_id"},
                            "chapter_id =?  AND locked =? ",
                            new String[]{String.valueOf(1), String.valueOf(0)},
                            "order_id DESC,image_nr DESC");
        }

        // Stays 0 when there is no activity or no unlocked chapter 1 stage.
        int specialOrderLimit = 0;
        if (unlockedCursor != null)
        {
            if (unlockedCursor.moveToFirst())
            {
                specialOrderLimit = unlockedCursor.getInt(0);
                specialOrderLimit++;
            }
            unlockedCursor.close();
        }

        Cursor cursor = null;
        String whereClauseStringConcat = "";
        List<String> whereClauseArgsList = new ArrayList<>();
        String[] whereArgs = new String[]{String.valueOf(1), String.valueOf(2), specialOrderLimit + ""};
        String whereClauseConcat = " AND  ( chapter_id =? OR (chapter_id =?  AND order_id <= ? )) ";

        // This branch is reached only when showAll is false, and the first matching case wins.
        // Arguments are added in the same order as the ? marks, and the three chapter arguments
        // always come last because whereClauseConcat follows the filter text.
        if ((showCompleted || showScored || showAll || showIncomplete) && !showAll)
        {

            // Incomplete tag: unlocked and not completed, the same condition updateCounts uses for
            // the incomplete tag's count.
            if (showIncomplete)
            {
                whereClauseArgsList.add(String.valueOf(0));
                whereClauseArgsList.add(String.valueOf(0));
                whereClauseStringConcat = "locked = ? AND completed = ?";
            }
            else if (showCompleted && showScored && !showAll)
            {
                whereClauseArgsList.add(String.valueOf(0));
                whereClauseStringConcat = "score > ? ";

            }
            else if (showCompleted && !showScored && showAll)
            {
                whereClauseArgsList.add(String.valueOf(0));
                whereClauseArgsList.add(String.valueOf(1));
                whereClauseStringConcat = " ( score = ? OR completed = ? )";

            }
            else if (!showCompleted && showScored && showAll)
            {

                whereClauseArgsList.add(String.valueOf(0));
                whereClauseStringConcat = "completed = ?";

            }
            else if (!showCompleted && !showScored && showAll)
            {
                whereClauseArgsList.add(String.valueOf(0));
                whereClauseStringConcat = "score = ? ";
            }
            else if (!showCompleted && showScored)
            {
                whereClauseArgsList.add(String.valueOf(0));
                whereClauseArgsList.add(String.valueOf(0));
                whereClauseStringConcat = "score > ? AND completed = ? ";

            }
            else if (showCompleted && !showScored)
            {
                whereClauseArgsList.add(String.valueOf(1));
                whereClauseStringConcat = "completed = ? ";
            }

            String whereClauseString = StringHelper.concatTwo(whereClauseStringConcat, whereClauseConcat);

            whereClauseArgsList.add(whereArgs[0]);
            whereClauseArgsList.add(whereArgs[1]);
            whereClauseArgsList.add(whereArgs[2]);

            cursor = requireActivity().getContentResolver()
                    .query(Info.STAGES_URI, MainActivity.PROJECTION
                            , whereClauseString
                            , whereClauseArgsList.toArray(new String[]{}), null);
        }
        else
        {
            // Show-all case: only the chapter restriction, with the three whereArgs in order.
            cursor = requireActivity().getContentResolver()
                    .query(Info.STAGES_URI, MainActivity.PROJECTION
                            , " ( chapter_id =? OR (chapter_id =?  AND order_id <= ? )) "
                            , whereArgs, null);
        }

        return cursor;
    }

    /**
     * Skips work when the fragment is not added, is hidden or has no adapter yet. Counts are
     * updated before the requery because updateCounts may reset an empty scored or completed
     * filter to show-all, and queryImages must see that change.
     */
    public void refreshList()
    {
        if (isAdded() && !isHidden() && adapter != null)
        {
            updateCounts();
            Cursor cursor = queryImages();
            adapter.swapCursor(cursor, changedPositions);
            changedPositions.clear();
        }
    }

    /**
     * Maps flags to tag selection by index; showScored has no tag of its own.
     */
    public void updateSortTagSelection()
    {
        sortTags[0].container.setSelected(showAll);
        sortTags[1].container.setSelected(showIncomplete);
        sortTags[2].container.setSelected(showCompleted);
    }

    /**
     * Counts stages by state through the provider's _count column and writes two of the counts
     * into the adapter. It then labels the three tags, falls back to show-all when an active
     * scored or completed filter has no rows, and hides the incomplete and completed tags when
     * their count is zero.
     */
    public void updateCounts()
    {

        Cursor levelLimitCursor = null,
                totalCursor = null,
                playableCursor = null,
                scoredCursor = null,
                completedCursor = null;

        // Without an activity, each stage query is skipped, its cursor stays null and its count
        // stays 0.
        if (getActivity() != null)
        {
            totalCursor = requireActivity().getContentResolver()
                    .query(Info.STAGES_URI,
                            new String[]{"_count"},
                            null,
                            null,
                            null);
        }

        if (getActivity() != null)
        {
            playableCursor = requireActivity().getContentResolver()
                    .query(Info.STAGES_URI,
                            new String[]{"_count"},
                            "completed = ? AND locked = ? ",
                            new String[]{String.valueOf(0), String.valueOf(0)},
                            null);
        }
        if (getActivity() != null)
        {
            scoredCursor = requireActivity().getContentResolver()
                    .query(Info.STAGES_URI,
                            new String[]{"_count"},
                            "score > ? AND completed = ? ",
                            new String[]{String.valueOf(0), String.valueOf(0)},
                            null);
        }

        if (getActivity() != null)
        {
            completedCursor = requireActivity().getContentResolver()
                    .query(Info.STAGES_URI,
                            new String[]{"_count"},
                            "completed = ? ",
                            new String[]{String.valueOf(1)},
                            null);
        }

        int levelLimit = 0;

        // no_images of the current chapter; levelLimit stays 0 if the chapter has no row.
        levelLimitCursor = requireActivity().getContentResolver()
                .query(Info.CHAPTERS_URI,
                        new String[]{"no_images"},
                        "chapter_id = ? ",
                        new String[]{String.valueOf(chapterId)},
                        null);
        if (levelLimitCursor.moveToFirst())
        {
            levelLimit = levelLimitCursor.getInt(0);
        }

        // total levels, read but not shown
        if (totalCursor != null && totalCursor.moveToFirst())
        {
            totalCursor.getInt(0);
        }

        int playableCount = 0;
        if (playableCursor != null && playableCursor.moveToFirst())
        {
            playableCount = playableCursor.getInt(0);
        }
        int scoredCount = 0;
        if (scoredCursor != null && scoredCursor.moveToFirst())
        {
            scoredCount = scoredCursor.getInt(0);
        }
        int completedCount = 0;
        if (completedCursor != null && completedCursor.moveToFirst())
        {
            completedCount = completedCursor.getInt(0);
        }

        if (totalCursor != null)
            totalCursor.close();
        if (completedCursor != null)
            completedCursor.close();
        if (scoredCursor != null)
            scoredCursor.close();
        if (playableCursor != null)
            playableCursor.close();
        levelLimitCursor.close();

        adapter.completedCount = completedCount;
        adapter.playableCount = playableCount;

        // The all tag shows at least 260: a chapter with 150 images reads 260, and one with 300
        // reads 300.
        sortTags[0].label.setText(requireActivity().getString(R.string.new_tag, Math.max(levelLimit, 260)));

        sortTags[1].label.setText(requireActivity().getString(R.string.play_tag, playableCount));
        sortTags[2].label.setText(requireActivity().getString(R.string.completed_tag, completedCount));

        // The active filter would match nothing, so the flags fall back to show-all and the next
        // queryImages call lists every stage.
        if (scoredCount == 0 && showScored)
        {
            showAll = true;
            showScored = false;
        }
        if (completedCount == 0 && showCompleted)
        {
            showAll = true;
            showCompleted = false;
        }
        // A tag with nothing to show is removed from layout; the all tag at index 0 is not touched
        // here.
        sortTags[1].container.setVisibility(playableCount > 0 ? View.VISIBLE : View.GONE);
        sortTags[2].container.setVisibility(completedCount > 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume()
    {
        // Sets the host title, then requests an ad through the host's settings only while
        // adContainer has no children.
        super.onResume();
        if (listener != null)
        {
            listener.onTitleChanged("images");
        }
        FragmentActivity activity = getActivity();
        if (activity != null && adContainer.getChildCount() <= 0)
        {
            ((SoundProvider) requireActivity()).getSettings().loadAd();
        }


    }

    @Override
    public void onDestroyView()
    {
        // Closes the cursor the adapter currently holds when the view goes away; this requires
        // onCreateView to have set adapter.
        if (adapter.cursor != null)
        {
            adapter.cursor.close();
        }
        super.onDestroyView();
    }

    /**
     * Pairs a tag's clickable container, used for selection and visibility, with its label, used
     * for the count text; the fragment argument is not kept.
     */
    public class SortTagHolder
    {
        public View container;
        public TextView label;

        public SortTagHolder(ImageListFragment fragment)
        {
        }
    }

    /**
     * Contract for the host activity. onUserAction runs first on each button or tag tap in this
     * class, and onSettingsRequested runs on the settings button.
     */
    public interface ImageListListener extends NavigationListener
    {
        void onUserAction();

        void onSettingsRequested();

        void bindImage(final LevelListAdapter.LevelViewHolder holder, final ImageData entry);

        void onLayoutChanged(int width, int height);
    }

    /**
     * Adds the same bottom offset to every item, turning the width left over from the column
     * calculation into vertical space between rows.
     */
    public class GapItemDecoration extends RecyclerView.ItemDecoration
    {
        public final int bottomGap;

        public GapItemDecoration(ImageListFragment fragment, int bottomGap)
        {
            super();
            this.bottomGap = bottomGap;
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.bottom = bottomGap;
        }
    }

    public class SortTagClickListener implements View.OnClickListener
    {
        public final ImageListFragment fragment;
        public final int index;

        public SortTagClickListener(ImageListFragment fragment, int index)
        {
            this.fragment = fragment;
            this.index = index;
        }

        @Override
        public void onClick(final View view)
        {
            // Tapping the tag that is already active changes nothing. Otherwise the tapped filter
            // becomes the only true flag, and the list is requeried.
            fragment.listener.onUserAction();
            boolean changed = false;
            if (index == 0)
            {
                if (!showAll)
                {
                    showAll = true;
                    showScored = false;
                    showCompleted = false;
                    showIncomplete = false;
                    changed = true;
                }
            }
            else if (index == 1)
            {
                if (!showIncomplete)
                {
                    showIncomplete = true;
                    showScored = false;
                    showCompleted = false;
                    showAll = false;
                    changed = true;
                }
            }
            else if (index == 2)
            {
                // COMPLETED
                if (!showCompleted)
                {
                    showCompleted = true;
                    showAll = false;
                    showScored = false;
                    showIncomplete = false;
                    changed = true;
                }
            }
            if (changed)
            {
                fragment.updateSortTagSelection();
                final Cursor cursor = queryImages();
                // Unlike refreshList, this does not update the counts. A new filter changes every
                // row, so the tapped positions are dropped first and the whole list is refreshed.
                fragment.changedPositions.clear();
                fragment.adapter.swapCursor(cursor, changedPositions);
            }
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text is share_menu_message filled with the app
     * name and package name, and starts it directly rather than through a chooser; the first
     * constructor argument is ignored.
     */
    public static class ShareClickListener implements View.OnClickListener
    {
        public final ImageListFragment fragment;

        public ShareClickListener(ImageListFragment imageListFragment, ImageListFragment fragment)
        {
            this.fragment = fragment;

        }

        @Override
        public void onClick(final View view)
        {
            fragment.listener.onUserAction();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (fragment.getActivity() != null)
            {
                intent.putExtra(Intent.EXTRA_TEXT,
                        fragment.requireActivity().getResources()
                                .getString(R.string.share_menu_message,
                                        fragment.requireActivity().getResources()
                                                .getString(R.string.app_name),
                                        fragment.requireActivity().getApplicationContext()
                                                .getPackageName()));

            }
            intent.setType("text/plain");
            // Launch the Share UI
            fragment.startActivity(intent);
        }
    }

    /**
     * Casts the host to MainActivity and returns home after reporting the tap; the first
     * constructor argument is ignored.
     */
    public class BackClickListener implements View.OnClickListener
    {
        public final ImageListFragment fragment;

        public BackClickListener(ImageListFragment imageListFragment, ImageListFragment fragment)
        {
            this.fragment = fragment;

        }

        @Override
        public void onClick(final View view)
        {
            fragment.listener.onUserAction();
            if (getActivity() != null)
                ((MainActivity) requireActivity()).backToHome();

        }
    }

    /**
     * Reports the tap, then asks the host listener to open settings; the first constructor
     * argument is ignored.
     */
    public class SettingsClickListener implements View.OnClickListener
    {
        public final ImageListFragment fragment;

        public SettingsClickListener(ImageListFragment imageListFragment, ImageListFragment fragment)
        {
            this.fragment = fragment;

        }

        @Override
        public void onClick(final View view)
        {
            fragment.listener.onUserAction();
            fragment.listener.onSettingsRequested();
        }
    }
}
