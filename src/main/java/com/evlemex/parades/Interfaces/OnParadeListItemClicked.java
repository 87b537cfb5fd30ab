/*
 * Callback contract with one method that receives a single Parades item.
 */
package com.evlemex.parades.Interfaces;

import com.evlemex.parades.ParsedData.Parades;

public interface OnParadeListItemClicked
{
    void onParadeListItemClicked(Parades p);
}
