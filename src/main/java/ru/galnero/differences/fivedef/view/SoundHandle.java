/*
 * Pairs a SoundPool with the id it returned for one loaded sample, which SoundManager.playSound
 * passes back to play it.
 */
package ru.galnero.differences.fivedef.view;

import android.media.SoundPool;

public class SoundHandle
{
    public SoundPool soundPool;
    public int soundId;

    public SoundHandle(SoundPool soundPool, int soundId)
    {
        this.soundId = soundId;
        this.soundPool = soundPool;
    }
}
