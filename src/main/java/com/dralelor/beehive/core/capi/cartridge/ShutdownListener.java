/*
 * Callback interface with a single no-argument shutdown notification method.
 */
package com.dralelor.beehive.core.capi.cartridge;

public interface ShutdownListener
{

    public void onShutdown();
    
    
}
