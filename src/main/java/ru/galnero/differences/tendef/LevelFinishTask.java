package ru.galnero.differences.tendef;

import ru.galnero.differences.Apps;

/**
 * Runs after a level is completed: its downloaded files are freed (bundled levels stay). A replay
 * downloads it again.
 */
public class LevelFinishTask implements TaskSource<Void> {
    public final GameFragment fragment;
    public final int levelId;

    public LevelFinishTask(GameFragment fragment, int levelId) {
        this.fragment = fragment;
        this.levelId = levelId;
    }

    @Override
    public Void call() {
        Apps.getInstance().deleteLevel(levelId);
        return null;
    }
}
