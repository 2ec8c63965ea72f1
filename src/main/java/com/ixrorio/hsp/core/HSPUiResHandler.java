package com.ixrorio.hsp.core;

/** A handler that is called on the UI thread (see HandlerDelegator). */
public abstract class HSPUiResHandler implements HSPResHandler {
}
