/*
 * Dialog button listener: it writes seen_special_lvl_popup as true to the GameSettings
 * preferences, then runs the confirm action. The flag is written before onConfirm runs on every
 * click, whichever button was pressed.
 */
package ru.galnero.differences.fivedef;

import android.content.DialogInterface;

import ru.galnero.differences.fivedef.LevelListAdapter.LevelClickListener;
import ru.galnero.differences.fivedef.view.GameSettings;

public class SeenPopupClickListener implements DialogInterface.OnClickListener {
    public final GameSettings dialog;
    public final Runnable onConfirm;

    public SeenPopupClickListener(LevelClickListener levelClickListener, GameSettings dialog, Runnable onConfirm) {
        this.dialog = dialog;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.prefs.edit().putBoolean("seen_special_lvl_popup", true).apply();
        onConfirm.run();
    }
}
