/*
 * Callback that receives a Network.NetworkResponseType outcome; Network also sends INTERNETON
 * through it to report success.
 */
package com.evlemex.parades.Interfaces;

import com.evlemex.parades.utils.Network;

public interface OnNetworkFailure
{
    void onAPIFailure(Network.NetworkResponseType type);
}
