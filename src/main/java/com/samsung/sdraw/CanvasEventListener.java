/*
 * Receives the system resource monitor and the resource policy it decides on.
 */
package com.samsung.sdraw;

interface CanvasEventListener {
    void setResourceMonitor(SystemResourceMonitor monitor);

    void setResourcePolicy(SystemResourceMonitor.MainResource resource);
}
