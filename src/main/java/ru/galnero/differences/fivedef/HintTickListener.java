/*
 * Receives hint timer ticks from DataHelper, refreshes the fragment's hint label and plays the
 * hint regenerated sound unless the fragment is paused or has no host.
 */
package ru.galnero.differences.fivedef;

import ru.galnero.differences.fivedef.view.SoundManager;

public class HintTickListener {
    public final FragmentCompare fragment;

    public HintTickListener(FragmentCompare fragment) {
        this.fragment = fragment;
    }

    public void onHintTick(int hintsTimer, boolean hintsAvailable) {
        if(fragment.isAlive() && fragment.hintButton!=null) {
            // While hints are unavailable, ticks are skipped until the timer reaches the last
            // charging icon's index, e.g. from 10 with 11 icons.
            if (hintsTimer < this.fragment.hintChargingIcons.length - 1 && !hintsAvailable)
                return;
            this.fragment.updateHintsLabel();
            if(!this.fragment.paused && this.fragment.host!=null && this.fragment.isAlive()) {
                SoundManager manager = fragment.host.getSoundManager();
                manager.playSound(manager.hintRegeneratedSound);
            }
        }
    }
}
