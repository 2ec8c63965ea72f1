/*
 * Work units with a repeated process() step and a cleanUp() release.
 */
package com.samsung.sdraw;

public interface SystemThreadUnit {
    public void process();

    public void cleanUp();
}
