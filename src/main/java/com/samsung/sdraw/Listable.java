/*
 * A command that can run as a member of a list, leaving the repaint to the list.
 */
package com.samsung.sdraw;

interface Listable {
    void setIsList(boolean isList);
}
