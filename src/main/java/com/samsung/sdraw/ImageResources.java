/*
 * Images the canvas uses as encoded PNG bytes, read from the classpath folder
 * /resource/drawable-xhdpi: the background the colour dropper's preview shows before a colour is
 * picked.
 */
package com.samsung.sdraw;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

class ImageResources {
    static final byte[] DROPPER_BACKGROUND = read("/resource/drawable-xhdpi/dropper_background.png");

    private static byte[] read(String name) {
        try (InputStream in = ImageResources.class.getResourceAsStream(name)) {
            return ByteStreams.toByteArray(in);
        } catch (IOException e) {
            throw new IllegalStateException("Missing image " + name, e);
        }
    }
}
