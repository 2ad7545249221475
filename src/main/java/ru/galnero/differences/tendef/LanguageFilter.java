package ru.galnero.differences.tendef;

/**
 * Empty interface with no methods; it only serves as a type.
 */
public interface LanguageFilter
{

}
