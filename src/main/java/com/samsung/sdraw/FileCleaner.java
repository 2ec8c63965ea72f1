/*
 * Deletes the cache and image files that sprites own.
 */
package com.samsung.sdraw;

import java.io.File;

class FileCleaner {
    static void deleteFile(String path) {
        if (path != null && !new File(path).delete()) {
            SPenLog.logVerbose("FileCleaner deleteFile failed");
        }
    }
}
