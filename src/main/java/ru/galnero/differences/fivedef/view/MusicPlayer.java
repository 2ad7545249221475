/*
 * Wraps a MediaPlayer prepared from an asset descriptor, tracks whether it is prepared, and passes
 * completion on to an optional listener.
 */
package ru.galnero.differences.fivedef.view;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MusicPlayer implements MediaPlayer.OnCompletionListener
{
    public MediaPlayer player;
    public boolean prepared = false;
    public MediaPlayer.OnCompletionListener completionListener = null;

    public MusicPlayer(AssetFileDescriptor assetDescriptor)
    {
        player = new MediaPlayer();
        // Any failure is swallowed, leaving prepared false and no completion listener attached, so
        // playMusic tries preparing again.
        try {
            player.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
            player.prepare();
            prepared = true;
            player.setOnCompletionListener(this);
        } catch (Throwable ignored) {}
    }

    public boolean isPlaying()
    {
        return player.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Locks on this object, the same lock playMusic holds while preparing, and clears prepared
        // so the next play prepares again.
        synchronized (this) {
            prepared = false;
        }

        if (completionListener != null)
            completionListener.onCompletion(mp);
    }

}
