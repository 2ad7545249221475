/*
 * Callbacks that map a boolean to an index and report state changes with text.
 */
package ru.galnero.differences.fivedef;

public interface ToggleCallbacks
{
	int resolveIndex(boolean item);

	void applyChange(boolean newState, String text);
}
