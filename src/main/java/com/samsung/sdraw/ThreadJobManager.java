/*
 * Builds and wires the drawing engine's background jobs. It then starts and stops them on their
 * own threads inside one thread group. The constructor creates the workers and registers listeners
 * with the storage monitor. It hands the monitor, strokeCacheBuilder and settings to the sprite
 * factory. The SystemManager runs the resource monitor, spriteUpdater and strokeCollector as jobs.
 * The started flag decides whether thread objects are rebuilt and whether endJobs stops anything.
 */
package com.samsung.sdraw;

import java.util.concurrent.atomic.AtomicBoolean;

class ThreadJobManager {
	private String groupName = "S-Pen SDK Jobs";
	private ThreadGroup threadGroup;
	private AbstractModeContext modeContext;

	private AtomicBoolean started = new AtomicBoolean(false);

	public ThreadJobManager(final AbstractModeContext modeContext) {
		this.modeContext = modeContext;
		this.threadGroup = new ThreadGroup(groupName);
		// At Thread.MAX_PRIORITY the group does not cap the motion thread's priority.
		threadGroup.setMaxPriority(Thread.MAX_PRIORITY);

		this.strokeCacheBuilder = new SelectionManager(modeContext);
		this.motionDispatcher = new MotionEventDispatcher(modeContext);
		this.strokeCollector = new ScreenUpdater(modeContext);
		this.spriteUpdater = new UndoRedoWorker(modeContext);

		resourceMonitor = new SystemResourceMonitor(SystemResourceMonitor.MainResource.Storage,
				modeContext.mSetting.getStorageMonitorThreshold(),
				this.modeContext.mSetting.getStorageMonitorPath(),
				this.modeContext.mSetting.getStorageMonitorInterval());
		// Assumes modeContext is a ModeContext and that the listed modes and view are
		// CanvasEventListeners. Otherwise these casts throw ClassCastException during
		// construction.
		resourceMonitor.register((CanvasEventListener) ((ModeContext) modeContext).penMode);
		resourceMonitor.register((CanvasEventListener) ((ModeContext) modeContext).beautifyMode);
		resourceMonitor.register((CanvasEventListener) ((ModeContext) modeContext).selectMode);
		resourceMonitor.register((CanvasEventListener) modeContext.mView);
		resourceMonitor.register(strokeCacheBuilder);

		systemManager = new SystemManager();
		systemManager.addJob(resourceMonitor);
		systemManager.addJob(spriteUpdater);
		systemManager.addJob(strokeCollector);

		DefaultSpriteFactory factory = (DefaultSpriteFactory) this.modeContext.mFactory;
		factory.setDependencies(this.resourceMonitor, this.strokeCacheBuilder, this.modeContext.mSetting);
	}

	Thread strokeCacheThread;
	Thread motionThread;
	Thread systemThread;

	SelectionManager strokeCacheBuilder;
	MotionEventDispatcher motionDispatcher;
	ScreenUpdater strokeCollector;
	UndoRedoWorker spriteUpdater;
	SystemResourceMonitor resourceMonitor;
	SystemManager systemManager;

	protected void beginJobs(boolean buildCache) {
		// New Thread objects are made only while not started, because a Java thread cannot be
		// restarted. After endJobs clears the flag, the next call builds fresh threads.
		if (!started.get()) {
			if (buildCache) {
				strokeCacheThread = new Thread(threadGroup, strokeCacheBuilder,
						"StrokeSpriteCacheBuilder");
			}
			motionThread = new Thread(threadGroup, motionDispatcher,
					"MotionEventDispatcher");
			motionThread.setPriority(Thread.MAX_PRIORITY);
			systemThread = new Thread(threadGroup, systemManager,
					"SystemManager");
		}
		// Each start is wrapped separately, so a failure in one job is logged and the remaining
		// jobs still start.
		if(buildCache){
			try{
				strokeCacheBuilder.start();
				strokeCacheThread.start();
			} catch (Exception e){
				SPenLog.logVerbose("ThreadGroup beginJobs(boolean) Exception");
			}
		}
		// The isAlive checks skip starting a thread that is already running.
		if(!motionThread.isAlive()) {
			try{
				motionDispatcher.start();
				motionThread.start();
			} catch (Exception e){
				SPenLog.logVerbose("ThreadGroup beginJobs(boolean) Exception");
			}
		}
		try{
			resourceMonitor.start();
		} catch (Exception e){
			SPenLog.logVerbose("ThreadGroup beginJobs(boolean) Exception");
		}

		if(!systemThread.isAlive()) {
			try{
				systemManager.start();
				systemThread.start();
			} catch (Exception e){
				SPenLog.logVerbose("ThreadGroup beginJobs(boolean) Exception");
			}
		}
		started.set(true);
	}

	public boolean isRunning() {
		return started.get();
	}

	protected void endJobs(boolean buildCache) {
		if (started.get()) {
			resourceMonitor.stop();
			systemManager.stop();
			motionDispatcher.stop();

		}

		// Requires that a previous beginJobs call had buildCache true. Otherwise
		// strokeCacheThread is null here. The cache builder is stopped whether or not started is
		// set.
		if (buildCache) {
			strokeCacheBuilder.stop();
			strokeCacheThread.interrupt();
		}

		started.set(false);
	}

}
