package ru.galnero.differences.fivedef.view;

/**
 * Gives views the shared sound manager and settings; may be absent, so callers check for null.
 */
public interface SoundProvider
{
    SoundManager getSoundManager();
    GameSettings getSettings();
}
