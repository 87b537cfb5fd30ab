/*
 * Callback contract with one method that takes no arguments and returns nothing.
 */
package com.evlemex.parades.Interfaces;

public interface OnMapFragmentResumed
{
    void onMapFragmentResumed();
}
