/*
 * Declares two no-argument calls, shutdown and stop, for implementers to carry out.
 */
package com.belraria.automation.webosinfo;

public interface IPlayerShutdownControl
{
    void shutdown();
    void stop();
}
