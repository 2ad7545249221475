package ru.galnero.differences.tendef;

/**
 * Logger whose methods all do nothing; getTag returns null.
 */
public class NoOpLogger implements Loggable
{
    public static NoOpLogger instance;

    @Override
    public String getTag()
    {
        return null;
    }

    /**
     * Lazy singleton without synchronization, so concurrent first calls may create separate
     * instances.
     */
    public static NoOpLogger getInstance()
    {
        if (instance == null)
            instance = new NoOpLogger();

        return instance;
    }

    public void logFlag(boolean flag)
    {
        // ничего не делает, просто заглушка
    }

    public void logMessage(String message)
    {
        // ничего не делает, просто заглушка
    }

    public void logMessageWithDetail(String message, String detaild_info)
    {
        // ничего не делает, просто заглушка
    }

    public void logLoggable(Loggable loggable)
    {
        // ничего не делает, просто заглушка
    }
}
