/*
 * A singleton that starts and stops the shared AutoReadJob and tells registered
 * ActionStateListener objects when that state changes. start and stop update the job, the running
 * flag and the current view part, then queue each listener's onUpdate on the display thread.
 * register and unregister attach this object to the active workbench window as a part and
 * perspective listener. Of those callbacks, only perspectiveActivated does any work: it calls
 * activeConnectionChanged on the RegisterExplorer view.
 */
package unnamed;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.obvelin.tools.register.perpectives.HiRegPerspective;
import org.obvelin.tools.register.ui.views.RegisterExplorer;

public class ScheduleMonitor implements IPartListener2,IPerspectiveListener {
	/**
	 * The constructor is private, so this is the only instance, and both register and unregister
	 * pass it to the part service.
	 */
	public final static ScheduleMonitor INSTANCE=new ScheduleMonitor();
	AutoReadJob scheduler=AutoReadJob.INSTANCE;
	private Vector<ActionStateListener> listeners=new Vector<ActionStateListener>();
	boolean registered=false;
	public static final int DEFAULT_INTERVAL=1000;
	public static final int MIN_INTERVAL=200;
	
	private  ScheduleMonitor(){
		
	}
	/**
	 * if the schedule action is running
	 */
	private boolean running=false;
	private IViewPart viewPart=null;
	public boolean isRunning() {
		return running;
	}

	public void addListener(ActionStateListener listener){
		// A listener that is already present, compared with equals, is not added twice, so it
		// receives one onUpdate per change.
		if(this.listeners.contains(listener)){
			return;
		}
		this.listeners.add(listener);
		
	}
	
	public void removeListener(ActionStateListener listener){
		if(!this.listeners.contains(listener)){
			return;
		}
		this.listeners.remove(listener);
	}
	public  void setRunning(boolean running) {
		this.running = running;
	}
	
	
	public IViewPart getViewPart() {
		return viewPart;
	}

	public void setViewPart(IViewPart viewPart) {
		this.viewPart = viewPart;
	}

	/**
	 * starts the scheduling job
	 * @param interval
	 * @param viewPart
	 */
	public void start(int interval,IViewPart viewPart){
		// The job is configured before it is scheduled, so its first run sees the new interval and
		// view. Listeners are told only after running is set to true.
		scheduler.setInterval(interval);
		scheduler.setViewPart(viewPart);
		this.setViewPart(viewPart);
		scheduler.setRunning(true);
		scheduler.schedule();
		this.running=true;
		//The action should be set UP!
		this.notifyListeners();

	}
	
    

	private void notifyListeners() {
		for(final ActionStateListener l:this.listeners){
			// asyncExec queues onUpdate to run later on the display thread, so start and stop can
			// be called from any thread without blocking on listeners.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					l.onUpdate();
				}
			});
		}
		
	}

	
	
	
	public void stopCurrent(){
		stop(viewPart);
	}
	
	public void stop(IViewPart viewPart) {
		// The job is stopped and the flags cleared before listeners are notified, so each onUpdate
		// sees isRunning() as false.
		scheduler.stop();
		this.setRunning(false);
		this.setViewPart(null);
		this.notifyListeners();
	}
	
	public void register() {
		// Repeated calls are ignored once registered. The flag is set only when a part service
		// exists, and without an active window nothing is attached, so a later call may try again.
		if(this.registered){
			return;
		}
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window==null){
			return;
		}
		IPartService service=window.getPartService();
		if(service!=null){
		    service.addPartListener(INSTANCE);
		    this.registered=true;
		}
		window.addPerspectiveListener(this);
	}

	public void unregister() {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window==null){
			return;
		}
		IPartService service=window.getPartService();
		if(service!=null){
			service.removePartListener(INSTANCE);
			this.registered=false;
		}
		window.removePerspectiveListener(this);
		// Clearing the view part here leaves stopCurrent with no view to pass on after
		// unregistering.
		this.setViewPart(null);

	}
	
	public boolean askTakeOver(){
		// This blocks until the user answers, and returns true only for the affirmative button.
		return MessageDialog.openQuestion(
						Display.getDefault().getActiveShell(),
						Messages.Confirm,
						Messages.ScheduleAction_Schedule_is_working_wether_to_take_over_it);
	}

	public void partActivated(IWorkbenchPartReference partRef) {
		
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		
	}

	public void partClosed(IWorkbenchPartReference partRef) {
		
	}

	public void partDeactivated(IWorkbenchPartReference partRef) {
		
	}

	public void partOpened(IWorkbenchPartReference partRef) {
		
	}

	public void partHidden(IWorkbenchPartReference partRef) {
		
	}

	public void partVisible(IWorkbenchPartReference partRef) {
		
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {
		
	}

	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		// It reacts only when the perspective with id HiRegPerspective.ID becomes active. A
		// RuntimeException from the explorer is printed rather than passed on to the workbench's
		// listener loop.
		if(perspective==null||!HiRegPerspective.ID.equals(perspective.getId())){
			return;
		}
		IViewPart explorerView=RegisterViewUtils.findView(RegisterExplorer.ID);
		if(explorerView instanceof RegisterExplorer){
			try{
				((RegisterExplorer)explorerView).activeConnectionChanged();
			}catch(RuntimeException e){
				e.printStackTrace();
			}
		}
	}

	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, String changeId) {
		
	}
}
