package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/** Receives the outcome of an SDK request: what it was about, its result and the raw answer. */
public interface HSPResHandler {
    void onReceive(Object obj, HSPResult result, byte[] data);
}
