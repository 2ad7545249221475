/*
 * Opens one shared sound pool for short effects and turns asset paths into SoundHandles that point
 * into it.
 */
package ru.galnero.differences.fivedef.view;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundLoader
{
    public SoundPool soundPool;
    public AssetManager assets;

    public SoundLoader(Activity activity)
    {
        // Up to 16 streams play at once on the music stream, and the volume keys are set to adjust
        // that stream.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        assets = activity.getAssets();
    }

    public SoundHandle loadSound(String file)
    {
        try {
            AssetFileDescriptor assetDescriptor = assets.openFd(file);
            // The descriptor is closed after load is called; any failure becomes a
            // RuntimeException naming the file.
            SoundHandle handle = new SoundHandle(soundPool, soundPool.load(assetDescriptor, 0));
            assetDescriptor.close();
            return handle;
        } catch (Exception e) {
            throw new RuntimeException(StringHelper.concatThree("Couldn't load sound '", file, "'"));
        }
    }
}
