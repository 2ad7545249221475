package ru.galnero.differences.tendef;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Keeps the type argument a subclass fixes, for GSON to parse generic types with.
 */
public abstract class GenericTypeHolder<T> {
    public Type type;

    protected GenericTypeHolder() {
        // Works for a subclass that fixes T, e.g. new GenericTypeHolder<List<String>>() {}. A raw
        // subclass makes the cast fail.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
