/*
 * A single Eclipse job that polls for reads while its running flag is set: each pass sleeps if
 * ReadScheduler is working, and otherwise, with an active connection, posts a UI-thread task that
 * builds and schedules a read job, then sleeps the interval. setRunning(true) must come before
 * schedule(), or run returns at once. stop clears the flag and cancels the latest read job, and
 * run cancels it again when its loop ends.
 */
package unnamed;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.obvelin.connector.manager.ConnectionManager;

public class AutoReadJob extends Job{
	/**
	 * Built when the class loads, so Messages is initialized first and the job name is the bundle
	 * text.
	 */
	public final static AutoReadJob INSTANCE = new AutoReadJob(Messages.AutoReceive);
	private IViewPart viewPart;
	private AutoReadJob(String name) {
		super(name);
	}
	private int interval = 1000;
	// Set and read on other threads than the job's.
	private volatile boolean running = false;
	/**
	 * Written on the UI thread by the posted task and read by stop and after the loop, hence
	 * volatile; it holds only the latest job.
	 */
	volatile Job scheduledJob = null;
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// A cancel through the Job API, as at shutdown, ends the loop too.
		while (isRunning() && !monitor.isCanceled()) {
			if(isBusy()){
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			if(ConnectionManager.INSTANCE.getActiveConnection() != null){
				Display display = Display.getDefault();
				if (display != null) {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							// Checked again because the scheduler may have started working between
							// posting this task and running it.
							if (!isBusy()) {
								scheduledJob = ReadScheduler.INSTANCE.createJob(getViewPart());
								if(scheduledJob != null){
									scheduledJob.schedule();
								}
							}
						}
					});
				}
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(scheduledJob != null){
			scheduledJob.cancel();
		}
		return Status.OK_STATUS;
	}
	
	public void stop(){
		this.setRunning(false);
		if(scheduledJob != null){
			scheduledJob.cancel();
		}
	}
	private synchronized boolean isBusy() {
		return ReadScheduler.INSTANCE.isWorking();
	}
	public IViewPart getViewPart() {
		return viewPart;
	}

	public void setViewPart(IViewPart viewPart) {
		this.viewPart = viewPart;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int intervalTime) {
		this.interval = intervalTime;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
