/*
 * Network.getWeatherData calls this after a weather response has been parsed; no data is passed.
 */
package com.evlemex.parades.Interfaces;

public interface OnWeatherDataReceived
{
    void onDataRecievedCompete();
}
