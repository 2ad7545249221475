/*
 * Runnable wrapper that calls refreshList on the given ImageListFragment.
 */
package ru.galnero.differences.fivedef;

public class RefreshRunnable implements Runnable
{
	public final ImageListFragment fragment;

	public RefreshRunnable(ImageListFragment fragment)
	{
		this.fragment = fragment;

	}

	@Override
	public void run()
	{
		fragment.refreshList();
	}
}
