/*
 * Binds the sync dialog's controls to the default preferences and keeps them in step through
 * showState, which re-reads the prefs after every change. While its view exists, the fragment
 * registers itself with MainActivity through setOnSync, so the activity's permission and sign-in
 * results reach Permision and Sync. onDestroyView unregisters it. The switch handler itself only
 * ever writes "sync_enable" as false. Changes to the auto-sync options reach the scheduled work
 * through reschedule, and only while sync and auto-sync are both on.
 */
package ru.galnero.differences.Sync;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.galnero.differences.MainActivity;
import ru.galnero.differences.R;

/**
 * The sync dialog opened by MainActivity.shwoSync. Turning sync on asks for the storage permission
 * and then starts the Google sign-in on request code 1110 from the activity, whose result comes back
 * through Permision and Sync; the switch shows "sync_enable". Auto-sync, Wi-Fi only and the interval
 * write their prefs and reschedule the sync worker through restartUpdateAlarm.
 */
public class FragmentSync extends DialogFragment implements MainActivity.SynEnable {
    /**
     * Auto-sync intervals in ms, in the order of R.array.sync_intervals. The first is the default
     * interval of MainActivity.
     */
    static final long[] INTERVALS = {3600000L, 3 * 3600000L, 6 * 3600000L, 12 * 3600000L, 24 * 3600000L};

    private SharedPreferences prefs;
    private Switch syncSwitch;
    private TextView syncDate;
    private CheckBox autoBox;
    private CheckBox wifiBox;
    private Spinner intervalSpinner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        ((MainActivity) requireActivity()).setOnSync(this);
        syncSwitch = view.findViewById(R.id.sync_switch);
        syncDate = view.findViewById(R.id.sync_date);
        autoBox = view.findViewById(R.id.sync_auto);
        wifiBox = view.findViewById(R.id.sync_auto_wifi);
        intervalSpinner = view.findViewById(R.id.sync_auto_interval);

        // A stored interval that is not in INTERVALS matches no entry. The spinner then keeps its
        // default position while the pref keeps its own value.
        long interval = prefs.getLong("sync_auto_interval", INTERVALS[0]);
        for (int i = 0; i < INTERVALS.length; i++) {
            if (INTERVALS[i] == interval) {
                intervalSpinner.setSelection(i);
            }
        }
        showState();

        syncSwitch.setOnClickListener(v -> {
            if (syncSwitch.isChecked()) {
                // Stays off until the sign-in tells Sync(true).
                syncSwitch.setChecked(false);
                // Sign-in starts here only when isNeedGrantPermissionSyn returns true. Otherwise
                // it waits for the activity to call Permision.
                if (((MainActivity) requireActivity()).isNeedGrantPermissionSyn()) {
                    signIn();
                }
            } else {
                // Turning sync off only clears the flag. The scheduled worker stays in place, but
                // it returns without uploading because it checks "sync_enable".
                prefs.edit().putBoolean("sync_enable", false).apply();
                showState();
            }
        });
        autoBox.setOnClickListener(v -> {
            prefs.edit().putBoolean("sync_auto", autoBox.isChecked()).apply();
            showState();
            // Unticking auto-sync schedules nothing new, since reschedule checks the flag.
            // FeedUpdateWorker's own check of "sync_auto" is what stops the uploads.
            reschedule();
        });
        wifiBox.setOnClickListener(v -> {
            prefs.edit().putBoolean("sync_auto_wifi", wifiBox.isChecked()).apply();
            reschedule();
        });
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The spinner also reports its selection once after layout. Comparing with the
                // stored value keeps that first call from writing the pref and rescheduling.
                if (INTERVALS[position] != prefs.getLong("sync_auto_interval", INTERVALS[0])) {
                    prefs.edit().putLong("sync_auto_interval", INTERVALS[position]).apply();
                    reschedule();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.sync_close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDestroyView() {
        // getActivity can already be null at this point; requireActivity would throw instead.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setOnSync(null);
        }
        super.onDestroyView();
    }

    @Override
    public void Permision(boolean granted) {
        // A granted permission continues to sign-in. A refusal only redraws the state, which
        // leaves the switch off.
        if (granted) {
            signIn();
        } else {
            showState();
        }
    }

    @Override
    public void Sync(boolean synced) {
        // The synced flag is ignored. showState re-reads the prefs, so the switch shows whatever
        // "sync_enable" holds by then.
        showState();
    }

    private void signIn() {
        try {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            // Started from the activity rather than the fragment, so the result arrives in
            // MainActivity's onActivityResult with request code 1110.
            requireActivity().startActivityForResult(GoogleSignIn.getClient(requireActivity(), options).getSignInIntent(), 1110);
        } catch (Exception e) {
            // A failure is only recorded, and the switch stays off.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Applies the auto-sync prefs to the periodic work, when sync and auto-sync are on.
     */
    private void reschedule() {
        // Example: with sync and auto-sync on, Wi-Fi only ticked and the third interval chosen,
        // the activity receives 21600000 ms and true.
        if (prefs.getBoolean("sync_enable", false) && prefs.getBoolean("sync_auto", false)) {
            ((MainActivity) requireActivity()).restartUpdateAlarm(prefs.getLong("sync_auto_interval", INTERVALS[0]),
                    prefs.getBoolean("sync_auto_wifi", false));
        }
    }

    private void showState() {
        // Guards against calls that arrive before onCreateView has bound the views.
        if (syncSwitch == null) {
            return;
        }
        boolean on = prefs.getBoolean("sync_enable", false);
        boolean auto = prefs.getBoolean("sync_auto", false);
        syncSwitch.setChecked(on);
        String date = prefs.getString("sync_get_date", "");
        // A missing or empty date shows the sync_never text. Otherwise the stored string is
        // formatted into sync_last_date.
        syncDate.setText(date == null || date.isEmpty() ? getString(R.string.sync_never) : getString(R.string.sync_last_date, date));
        autoBox.setChecked(auto);
        wifiBox.setChecked(prefs.getBoolean("sync_auto_wifi", false));
        // The options depend on one another: auto-sync can be used only with sync on, and Wi-Fi
        // only and the interval only with both on.
        autoBox.setEnabled(on);
        wifiBox.setEnabled(on && auto);
        intervalSpinner.setEnabled(on && auto);
    }
}
