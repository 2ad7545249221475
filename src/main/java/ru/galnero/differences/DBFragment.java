package ru.galnero.differences;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the screens that MainActivity stacks over its home layout (both game modes and the
 * level list). Back removes the screen and shows again the one it covered.
 */
public abstract class DBFragment extends Fragment implements IDBFragmentConstants {

    public abstract void findView();

    /** True when this screen consumes Back itself. */
    public boolean isCheckBack() {
        return false;
    }

    /**
     * Removes this screen and shows the covered one in the same transaction.
     */
    public void backToHome(MainActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction().remove(this);
        Bundle args = getArguments();
        if (args != null) {
            // The view id is tried first, where 0 means none was stored. The tag is the fallback.
            Fragment covered = args.getInt(KEY_ID_FRAGMENT) != 0 ? fm.findFragmentById(args.getInt(KEY_ID_FRAGMENT)) : null;
            if (covered == null && args.getString(KEY_NAME_FRAGMENT) != null) {
                covered = fm.findFragmentByTag(args.getString(KEY_NAME_FRAGMENT));
            }
            // A lookup can return this very screen, which is being removed, so it isn't shown.
            if (covered != null && covered != this) {
                transaction.show(covered);
            }
        }
        // commit throws once the state is saved, so the screen stays.
        try {
            transaction.commit();
        } catch (IllegalStateException ignored) {
            // after onSaveInstanceState the screen stays, as in MainActivity.goToFragment
        }
    }
}
