/*
 * Tracks how much heap and storage are left and sorts the result into one MainResource policy.
 * Whenever the policy changes, it is pushed to every registered CanvasEventListener. A timer
 * thread only drops a token into pendingChecks once a minute. The measuring runs in whichever
 * thread calls process(), which uses up one token per call. requestCheck() adds a token and
 * processes at once, setOutOfMemory() forces the worst policy, and stop() or cleanUp() cancels the
 * timer and throws away any queued tokens.
 */
package com.samsung.sdraw;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

class SystemResourceMonitor implements SystemThreadUnit {

    public enum MainResource {
        Memory, Storage, NotEnoughMemory, NotEnoughResources, OutOfMemory;

        /**
         * Matching ignores case, so "memory" and "MEMORY" both give Memory; a name that matches no
         * constant throws IllegalArgumentException instead of returning null.
         */
        public static MainResource lookup(String name) {
            for (MainResource item : MainResource.values()) {
                if (name.compareToIgnoreCase(item.name()) == 0) {
                    return item;
                }
            }

            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    private MainResource resource;
    private MainResource previousResource;
    private long cacheLimit;
    private long memoryLimit;
    private ArrayList<CanvasEventListener> units;
    private File storageFile;
    private long fileLimit;
    private AtomicBoolean enabled;
    private Timer timer;
    private ConcurrentLinkedQueue<Boolean> pendingChecks;

    public SystemResourceMonitor(MainResource defaultResource, long cacheLimit, String path, long fileLimit) {
        this.resource = defaultResource;

        this.cacheLimit = cacheLimit;
        // The heap threshold is two thirds of the cache limit, truncated through an int: a
        // cacheLimit of 30000000 gives 20000000.
        this.memoryLimit = (int) ((float) this.cacheLimit / 1.5f);
        this.units = new ArrayList<>();

        this.storageFile = new File(path);
        this.fileLimit = fileLimit;

        this.enabled = new AtomicBoolean(true);

        this.pendingChecks = new ConcurrentLinkedQueue<>();
    }

    private void applyResourcePolicy() {
        for (int i = 0; i < this.units.size(); i++) {
            this.units.get(i).setResourcePolicy(this.resource);
        }
    }

    public void start() {
        timer = new Timer("ResourceMonitorTimer");
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                pendingChecks.add(true);
            }
        }, 0, 60 * 1000);
    }

    public void register(CanvasEventListener unit) {
        this.units.add(unit);
        unit.setResourceMonitor(this);
        unit.setResourcePolicy(this.resource);
    }

    public void stop() {
        cleanUp();
    }

    protected void checkResources() {
        Runtime runtime = Runtime.getRuntime();
        long dalvikTotal = runtime.totalMemory();
        long dalvikFree = runtime.freeMemory();
        long dalvikMax = runtime.maxMemory();
        long dalvikUsed = dalvikTotal - dalvikFree;
        long allocatable = dalvikMax - dalvikUsed;
        long freeStorageSize = storageFile.getUsableSpace();

        this.previousResource = this.resource;

        // The branch order sets the priority: plenty of heap wins outright, and otherwise low
        // storage (under half the cache limit) beats a heap shortage. Example with cacheLimit 30
        // MB, memoryLimit 20 MB and fileLimit 50 MB: 25 MB allocatable with 100 MB free storage
        // falls through to Storage, while the same heap with 40 MB free gives NotEnoughResources.
        if (allocatable >= this.cacheLimit) {
            this.resource = MainResource.Memory;
        } else if (freeStorageSize < this.cacheLimit / 2) {
            this.resource = MainResource.OutOfMemory;
        } else if (allocatable < this.memoryLimit) {
            this.resource = MainResource.NotEnoughMemory;
        } else if (freeStorageSize >= this.fileLimit) {
            this.resource = MainResource.Storage;
        } else if (freeStorageSize < this.fileLimit) {
            this.resource = MainResource.NotEnoughResources;
        }

        // Listeners are notified and the log written only on a transition, so repeated checks with
        // the same outcome cost only the measurement.
        if (this.previousResource != this.resource) {
            SPenLog.logVerboseFormat("MemMonitor", "allocatable %d cacheLimit %d memLimit %d / file %d fileLimit %d policy %s)", allocatable, cacheLimit, memoryLimit, freeStorageSize, fileLimit, this.resource.toString());
            applyResourcePolicy();
        }
    }

    /*
     * @handler Handler for resource monitor cleanup
     */
    @Override
    public void cleanUp() {
        if (timer != null) {
            timer.cancel();
        }

        // Nulling the field lets a later start() build a fresh Timer, because a cancelled Timer
        // cannot be scheduled again.
        timer = null;

        pendingChecks.clear();
    }

    protected MainResource getResource() {
        return this.resource;
    }

    protected void requestCheck() {
        // Queuing and then processing makes a check run now, regardless of the timer. Only one
        // token is polled per call, so if a timer token was already waiting, one token still stays
        // queued for the next process().
        this.pendingChecks.add(true);
        this.process();
    }

    protected boolean isResourceAvailable() {
        // Only the two non-shortage policies count as available.
        return ((resource == MainResource.Memory) || (resource == MainResource.Storage));
    }

    protected void setOutOfMemory() {
        this.resource = MainResource.OutOfMemory;
        applyResourcePolicy();
    }

    @Override
    public void process() {
        if (this.enabled.get()) {
            if (this.pendingChecks.poll() != null) {
                checkResources();
            }
        }
    }
}
