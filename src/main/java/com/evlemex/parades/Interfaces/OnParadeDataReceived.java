/*
 * Network.getParadeData passes the requested parade, its parsed ParadeData and the caller's toast
 * flag here.
 */
package com.evlemex.parades.Interfaces;

import com.evlemex.parades.ParsedData.ParadeData;
import com.evlemex.parades.ParsedData.Parades;

public interface OnParadeDataReceived
{
    void onParadeDataReceived(Parades p, ParadeData paradeData, boolean show_toast);
}
