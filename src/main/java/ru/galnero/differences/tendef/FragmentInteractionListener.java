/*
 * Callback taking an int event id and a Payload object.
 */
package ru.galnero.differences.tendef;

public interface FragmentInteractionListener
{
     void onFragmentInteraction(int eventRawId, Payload data);
}
