/*
 * Loads every game sound at construction and plays sounds only when the settings allow. Effects go
 * through SoundLoader's pool, while menu music is a looping MusicPlayer. playMusic and
 * MusicPlayer.onCompletion both lock on the MusicPlayer object around its prepared flag.
 */
package ru.galnero.differences.fivedef.view;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

public class SoundManager
{
    public SoundLoader soundLoader;
    public GameSettings settings;
    public SoundManager(Activity activity, GameSettings settings)
    {
        this.settings = settings;
        soundLoader = new SoundLoader(activity);
        // The medal sounds load first; a missing asset throws from loadSound and stops
        // construction.
        medalSounds[0] = soundLoader.loadSound("sound/1st_medal.mp3");
        medalSounds[1] = soundLoader.loadSound("sound/2nd_medal.mp3");
        medalSounds[2] = soundLoader.loadSound("sound/3rd_medal.mp3");

        if (soundLoader != null) {
            try {
                // An IOException while opening the music asset becomes a RuntimeException;
                // failures loading effects propagate from loadSound unchanged.
                AssetFileDescriptor musicDescriptor = soundLoader.assets.openFd("sound/music_menu.mp3");
                music = new MusicPlayer(musicDescriptor);
                musicDescriptor.close();
                buttonSound = soundLoader.loadSound("sound/Button.mp3");
                winSound = soundLoader.loadSound("sound/Win_Screen_appear.mp3");
                loseSound = soundLoader.loadSound("sound/Lose_screen.mp3");
                levelStartSound = soundLoader.loadSound("sound/Level_start.mp3");
                differenceNotFoundSound = soundLoader.loadSound("sound/Difference_not_found.mp3");
                differenceFoundSound = soundLoader.loadSound("sound/Difference_found.mp3");
                hintActivatedSound = soundLoader.loadSound("sound/Hint_activated.mp3");
                hintRegeneratedSound = soundLoader.loadSound("sound/Hint_regenerated.mp3");
                gameFailSound = soundLoader.loadSound("sound/game_fail.mp3");
                // Looping keeps the menu music repeating without playMusic having to restart it.
                music.player.setLooping(true);
            } catch (IOException e) {
                throw new RuntimeException("Couldn't load music 'sound/music_menu.mp3'");
            }
        }
    }

    public MusicPlayer music;
    public SoundHandle buttonSound;
    public SoundHandle winSound;
    public SoundHandle loseSound;
    public SoundHandle levelStartSound;
    public SoundHandle differenceNotFoundSound;
    public SoundHandle differenceFoundSound;
    public SoundHandle hintActivatedSound;
    public SoundHandle hintRegeneratedSound;
    public SoundHandle gameFailSound;
    public SoundHandle medalSounds[] = new SoundHandle[3];

    public void playMusic() {
        // Returns when there is no player or it is already playing, which also covers the null
        // music case.
        if (music == null || music.isPlaying())
            return;

        try {
            MusicPlayer music = this.music;
            // With music off in settings, which is the default, nothing starts.
            if (settings.hasMusic()) {
                if(!music.isPlaying()) {
                    if (!music.player.isPlaying()) {
                        // Locking on the player object pairs with MusicPlayer.onCompletion, so the
                        // prepared flag is not cleared in the middle of a prepare.
                        synchronized (music) {
                            try {
                                if (!music.prepared) {
                                    music.player.prepare();
                                    music.prepared = true;
                                }
                            } catch (Exception e) {
                                // A failed prepare is reported to Crashlytics and start is still
                                // attempted; any error from start falls to the outer catch.
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            music.player.start();
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // playback errors are ignored
        }

    }

    public void playSound(SoundHandle sound)
    {
        if (!settings.hasSound())
            return;

        // Plays at full volume on both channels with priority 0, no repeat and normal rate.
        sound.soundPool.play(sound.soundId, 1, 1, 0, 0, 1);
    }
}
