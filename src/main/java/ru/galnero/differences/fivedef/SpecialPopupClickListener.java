/*
 * Dialog click handler that stores seen_special_lvl_popup as true, applied asynchronously, then
 * runs onAccept, whichever button was pressed.
 */
package ru.galnero.differences.fivedef;

import android.content.DialogInterface;

import ru.galnero.differences.fivedef.view.GameSettings;

public class SpecialPopupClickListener  implements DialogInterface.OnClickListener
{
	public final GameSettings prefsHolder;
	public final Runnable onAccept;

	public SpecialPopupClickListener(FragmentCompare fragment, GameSettings prefsHolder, Runnable onAccept)
	{
		this.prefsHolder = prefsHolder;
		this.onAccept = onAccept;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		prefsHolder.prefs.edit().putBoolean("seen_special_lvl_popup", true).apply();
		onAccept.run();
	}
}
