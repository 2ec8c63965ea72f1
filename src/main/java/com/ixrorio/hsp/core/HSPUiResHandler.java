package com.ixrorio.hsp.core;

/** A handler that is called on the UI thread (see HandlerDelegator). */
public interface HSPUiResHandler extends HSPResHandler {
}
