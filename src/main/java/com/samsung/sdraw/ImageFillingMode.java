/*
 * The second fill mode (mode 6). The tree gives it no image source of its own, so a tap fills
 * the area under it the way FillingMode does.
 */
package com.samsung.sdraw;

class ImageFillingMode extends FillingMode {
}
