/*
 * Holds shared singletons: scriptWriter, which turns a script's lines into address/value pairs and
 * hands them to ReadScheduler's write job, and readScheduler, the same object as
 * ReadScheduler.INSTANCE. writeLines checks every line with parseLines before reserving anything,
 * so a bad script writes nothing. Otherwise the write job is scheduled, and a success dialog
 * follows only when it ends with an OK result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.obvelin.connector.api.IConnection;

/**
 * The objects the workbench actions and views share.
 */
public class ApplicationContext {

	/**
	 * Writes a script's register writes to the board. A line is "address=value", or
	 * "(name,address)=value" as in a register values file; blank lines and "#" lines are skipped.
	 */
	public static class ScriptWriter {
		/** Checks every line first: a bad line is shown and nothing is written. */
		public void writeLines(IConnection<?> connection, List<String> lines) {
			List<String[]> writes = new ArrayList<String[]>();
			// A bad line stops here, before any job is made, so the scheduler is never reserved
			// for a script that will not run.
			String error = parseLines(lines, writes);
			if (error != null) {
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error, error);
				return;
			}
			// A null connection makes the job use the connection that is active when it runs. A
			// null job means another job holds the scheduler, and the script is dropped without a
			// message.
			Job job = ReadScheduler.INSTANCE.createWritesJob(null, connection, writes);
			if (job == null) {
				return;
			}
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// Failures and cancels get no dialog here because BoardJob shows failures
					// itself. done may run off the UI thread, hence asyncExec.
					if (event.getResult().isOK()) {
						ReadScheduler.asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.Information,
										Messages.ReadWriteHandler_Execute_Script_Successfully);
							}
						});
					}
				}
			});
			job.schedule();
		}

		/** Adds each line's address/value to writes; returns the message for the first bad line, or null. */
		String parseLines(List<String> lines, List<String[]> writes) {
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i).trim();
				// The number is 1-based and counts blank and comment lines too, so it matches the
				// line as seen in an editor.
				Integer number = Integer.valueOf(i + 1);
				if (line.isEmpty() || line.startsWith(PropertyFile.COMMENT_PREFIX)) {
					continue;
				}
				int separator = line.indexOf(PropertyFile.KEY_VALUE_SEPARATOR);
				if (separator == -1) {
					return NLS.bind(Messages.WriteScriptWorkbenchWindowActionDelegate_Invalid_Line_NUM_equal_flag_can_not_be_found, number);
				}
				String address = line.substring(0, separator).trim();
				String value = line.substring(separator + 1).trim();
				if (address.startsWith("(") && address.endsWith(")")) {
					// A limit of -1 keeps empty fields. So "(,0x20)" gives two fields and address
					// 0x20, while "(a,b,c)" or "(0x20)" is rejected.
					String[] fields = address.substring(1, address.length() - 1).split(",", -1);
					if (fields.length != 2) {
						return NLS.bind(Messages.WriteScriptWorkbenchWindowActionDelegate_Invalid_Line_NUM, number);
					}
					address = fields[1].trim();
				}
				if (!HexUtil.isValidHex(address)) {
					return NLS.bind(Messages.WriteScriptWorkbenchWindowActionDelegate_Invalid_Address_At_line_NUM_ADDRESS, number, address);
				}
				if (!HexUtil.isValidHex(value)) {
					return NLS.bind(Messages.WriteScriptWorkbenchWindowActionDelegate_Invalid_Value_At_line_NUM_VALUE, number, value);
				}
				// Pairs are kept as the checked text; turning them into numbers is left to the
				// write job.
				writes.add(new String[] { address, value });
			}
			return null;
		}
	}

	public static final ScriptWriter scriptWriter = new ScriptWriter();

	public static final ReadScheduler readScheduler = ReadScheduler.INSTANCE;

	private ApplicationContext() {
	}
}
