/*
 * Builds an alert from a ResultRecord that create packs into the arguments, so the text survives
 * when the fragment is recreated. The host activity becomes the listener in onAttach if it
 * implements UnableToStartListener. Without such a host, every button just closes the dialog.
 * Cancel always goes to the negative callback, and the other buttons report their option through
 * report.
 */
package ru.galnero.differences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.galnero.differences.tendef.ResultRecord;

/**
 * Tells why the 10-mode cannot start a level. With levelsOver (the levels are over) it offers replay
 * and more apps, otherwise try again. The choice goes to the host activity.
 */
public class UnableToStartDialogFragment extends DialogFragment {

    public interface UnableToStartListener {

        enum UnableToStartOption {
            MORE_APPS,
            REPLAY,
            TRY_AGAIN
        }

        void onUnableToStartDialogPositiveClick(UnableToStartDialogFragment dialog, UnableToStartOption option);

        void onUnableToStartDialogNegativeClick(UnableToStartDialogFragment dialog);
    }

    private UnableToStartListener listener;

    /**
     * Copies only the four fields the dialog shows into the arguments; info must not be null.
     */
    public static UnableToStartDialogFragment create(ResultRecord info) {
        UnableToStartDialogFragment fragment = new UnableToStartDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", info.title);
        args.putString("subtitle", info.subtitle);
        args.putString("note", info.note);
        args.putBoolean("flagA", info.levelsOver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and the click
        // handlers check for that.
        if (context instanceof UnableToStartListener) {
            listener = (UnableToStartListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Example: subtitle "A" with note "B" gives "A\n\nB". An empty subtitle gives just "B",
        // and an empty note leaves the subtitle alone.
        String message = args.getString("subtitle", "");
        String note = args.getString("note");
        if (!TextUtils.isEmpty(note)) {
            message = TextUtils.isEmpty(message) ? note : message + "\n\n" + note;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(message)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onUnableToStartDialogNegativeClick(this);
                    }
                });
        // When levelsOver is true, replay and more apps appear next to cancel. Otherwise try again
        // is the only choice besides cancel.
        if (args.getBoolean("flagA")) {
            builder.setPositiveButton(R.string.unable_replay, (dialog, which) -> report(UnableToStartListener.UnableToStartOption.REPLAY));
            builder.setNeutralButton(R.string.unable_more_apps, (dialog, which) -> report(UnableToStartListener.UnableToStartOption.MORE_APPS));
        } else {
            builder.setPositiveButton(R.string.unable_try_again, (dialog, which) -> report(UnableToStartListener.UnableToStartOption.TRY_AGAIN));
        }
        return builder.create();
    }

    /**
     * Sends the option through the positive callback, including for the neutral more-apps button.
     */
    private void report(UnableToStartListener.UnableToStartOption option) {
        if (listener != null) {
            listener.onUnableToStartDialogPositiveClick(this, option);
        }
    }
}
