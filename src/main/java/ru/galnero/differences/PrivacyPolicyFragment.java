package ru.galnero.differences;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The privacy policy. Accepting it is stored in MainApplication's DataUtil, so that MainActivity
 * stops showing it at launch.
 */
public class PrivacyPolicyFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Only accepting stores the consent. Dismissing leaves it false, so the policy is shown
        // again at the next launch.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_text)
                .setPositiveButton(R.string.privacy_accept, (dialog, which) ->
                        MainApplication.getInstance().getDataUtil().setPrivacyAccepted(true))
                .create();
    }
}
