/*
 * Binds each control of the settings dialog to its preference through bindCheck or bindSpinner.
 * Both first show the stored state and then attach a listener that writes on change. Music, sound
 * and vibration go to GameSettings' prefs, and music and sound are also applied to the running
 * SoundManager and to Apps. The 10-mode options are read through Apps' getters and written to the
 * default preferences, except the language, which goes through apps.setLanguage. Opening the
 * dialog marks in Apps.prefsStorage that the user has visited settings. The host activity must
 * implement SoundProvider, and it must implement SettingListener for the sync button to do
 * anything.
 */
package ru.galnero.differences.fivedef;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.galnero.differences.Apps;
import ru.galnero.differences.R;
import ru.galnero.differences.fivedef.view.GameSettings;
import ru.galnero.differences.fivedef.view.SoundManager;
import ru.galnero.differences.fivedef.view.SoundProvider;
import ru.galnero.differences.tendef.GameConstants;
import ru.galnero.differences.tendef.Language;
import ru.galnero.differences.tendef.sto.storage.SharedPrefsStorage;

/**
 * The settings: music, sound and vibration (GameSettings), and the 10-mode's language, timer,
 * found-difference mark, picture quality and beautiful pictures first (the keys Apps reads from the
 * default preferences). Each change is stored at once. Sync opens the host's sync dialog.
 */
public class FragmentSetting extends DialogFragment {

    /**
     * Implemented by the host activity so it can open the sync dialog after this one closes.
     */
    public interface SettingListener {
        void shwoSync();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        GameSettings settings = ((SoundProvider) requireActivity()).getSettings();
        SoundManager soundManager = ((SoundProvider) requireActivity()).getSoundManager();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        Apps apps = Apps.getInstance();
        // If the storage is not a SharedPrefsStorage, the cast throws. The exception is recorded
        // and the dialog still opens.
        try {
            // Read by MainActivity.statUserSettingsIfUserWasInSettings.
            SharedPrefsStorage storage = (SharedPrefsStorage) Apps.prefsStorage;
            storage.putBoolean("k_p_u_i_u_w_i_s", true);
            storage.applyChanges();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Ticking music calls playMusic. Unticking pauses the player only when a track exists and
        // is playing, so a null track is skipped.
        bindCheck(view, R.id.setting_music, settings.hasMusic(), on -> {
            settings.prefs.edit().putBoolean("has_music", on).apply();
            if (soundManager != null) {
                if (on) {
                    soundManager.playMusic();
                } else if (soundManager.music != null && soundManager.music.isPlaying()) {
                    soundManager.music.player.pause();
                }
            }
        });
        bindCheck(view, R.id.setting_sound, settings.hasSound(), on -> {
            settings.prefs.edit().putBoolean("has_sound", on).apply();
            apps.setEnablesound(on);
        });
        bindCheck(view, R.id.setting_vibrate, settings.hasVibrate(), on -> settings.prefs.edit().putBoolean("has_vibrate", on).apply());

        Language language = apps.getLanguage();
        // Position 0 stands for a null language. Position n picks Language.values()[n - 1], so
        // position 1 is the first Language constant.
        bindSpinner(view, R.id.setting_language, language == null ? 0 : language.ordinal() + 1,
                position -> apps.setLanguage(position == 0 ? null : Language.values()[position - 1]));
        // Spinner positions are the TimerPreset ordinals and the stored string is the preset's id,
        // so the entries must follow the enum's order. The found-difference spinner below maps to
        // CircleMode codes the same way.
        bindSpinner(view, R.id.setting_timed_mode, apps.getTimedModeSetting().ordinal(),
                position -> prefs.edit().putString("key_pref_setting_timed_mode", GameConstants.TimerPreset.values()[position].getId()).apply());
        bindSpinner(view, R.id.setting_found_diff, apps.getFoundDiffAppearingMode().ordinal(),
                position -> prefs.edit().putString("key_pref_setting_found_diff_appearing_mode", GameConstants.CircleMode.values()[position].code).apply());
        // Ticked exactly when Apps reports RESOLUTION_960. Only the boolean is stored.
        bindCheck(view, R.id.setting_quality, apps.getPictureResolution() == GameConstants.Resolution.RESOLUTION_960,
                on -> prefs.edit().putBoolean("key_pref_setting_better_picture_quality", on).apply());
        bindCheck(view, R.id.setting_beautiful, apps.isBeautifulPicturesAtFirst(),
                on -> prefs.edit().putBoolean("key_pref_setting_beautiful_pictures_at_first", on).apply());

        view.findViewById(R.id.setting_sync).setOnClickListener(v -> {
            dismiss();
            // dismiss is called first and the activity is checked afterwards, so the sync dialog
            // opens while this one is closing.
            if (getActivity() instanceof SettingListener) {
                ((SettingListener) getActivity()).shwoSync();
            }
        });
        view.findViewById(R.id.setting_close).setOnClickListener(v -> dismiss());
        return view;
    }

    private interface Change {
        void apply(int value);
    }

    private interface Toggle {
        void apply(boolean on);
    }

    private static void bindCheck(View root, int id, boolean checked, Toggle toggle) {
        CheckBox box = root.findViewById(id);
        box.setChecked(checked);
        // setChecked runs before the listener is attached, so restoring the stored state writes
        // nothing.
        box.setOnCheckedChangeListener((button, on) -> toggle.apply(on));
    }

    private static void bindSpinner(View root, int id, int selected, Change change) {
        Spinner spinner = root.findViewById(id);
        spinner.setSelection(selected);
        // A one-element array holds the last position, because the anonymous listener cannot
        // reassign a local variable. It starts at the restored selection, so the spinner's first
        // report after layout causes no write.
        int[] current = {selected};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                if (position != current[0]) {
                    current[0] = position;
                    change.apply(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
