/*
 * The engine's system thread: while started, it runs process() of each job in turn (resource
 * monitor, undo/redo worker, screen updater), pausing 1 ms between rounds. setEnabled pauses the
 * rounds without stopping the thread, as the stage does during a full redraw; stop ends the loop
 * and cleans up every job.
 */
package com.samsung.sdraw;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

class SystemManager implements Runnable {
    private final List<SystemThreadUnit> jobs = new CopyOnWriteArrayList<SystemThreadUnit>();
    private final AtomicBoolean running = new AtomicBoolean();
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    void addJob(SystemThreadUnit job) {
        jobs.add(job);
    }

    void start() {
        running.set(true);
    }

    void stop() {
        running.set(false);
        for (SystemThreadUnit job : jobs) {
            job.cleanUp();
        }
    }

    void setEnabled(boolean value) {
        enabled.set(value);
    }

    @Override
    public void run() {
        while (running.get()) {
            if (enabled.get()) {
                for (SystemThreadUnit job : jobs) {
                    job.process();
                }
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
