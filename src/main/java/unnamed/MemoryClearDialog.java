/*
 * Title-area dialog that collects a start address, a length and a fill value as hex text and hands
 * them to ReadScheduler.scheduler as a background job. Verify listeners filter each edit to hex
 * digits, and modify listeners rerun validate. setErrorMessage enables the Execute button only
 * while no error is shown. On Execute, runClear schedules the job with "0x"-prefixed arguments and
 * records the inputs in a history shared by every dialog, which feeds the content-proposal lists.
 * A successful job result is reported on the UI thread.
 */
package unnamed;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MemoryClearDialog extends TitleAreaDialog {
  
  /**
   * Own ids for the two buttons made in createButtonsForButtonBar; buttonPressed and
   * setErrorMessage identify the buttons by these values.
   */
  int executeButtonId = 1025;
  int cancelButtonId = 1026;
  
  static Logger logger = LogManager.getLogger(MemoryClearDialog.class);
  /**
   * Static, so addresses, lengths and values entered in one dialog are offered as proposals in
   * every later dialog of the same run.
   */
  private static RecentHistory history = new RecentHistory();
  /**
   * Prepended to each field's text before it goes to the job, and searched for by both verifiers.
   */
  static String hexPrefix = "0x";
  private String title;
  private Text startAddressText;
  private Text lengthText;
  private Text valueText;
  /**
   * Stays empty unless the three-argument constructor supplies an address. A nonempty value
   * prefills the start address and makes Execute close the dialog after running.
   */
  private String initialAddress = "";
  
  public MemoryClearDialog(Shell parentShell, String title) {
    super(parentShell);
    this.title = title;
  }
  
  public MemoryClearDialog(Shell parentShell, String title, String address) {
    super(parentShell);    
    this.title = title;
    this.initialAddress = address;
  }
  
  /**
   * Whole-text patterns of 1 to 8 and 1 to 4 hex digits, that is values of up to 32 and 16 bits.
   */
  Pattern hexPattern = Pattern.compile("[0-9a-fA-F]{1,8}");
  
  Pattern shortHexPattern = Pattern.compile("[0-9a-fA-F]{1,4}");
  
  /**
   * Builds the text as it would read after the edit by replacing start..end with the typed text,
   * then vetoes the edit unless the result is 1 to 8 hex digits. For example, typing 'g' into "1f"
   * gives "1fg", which fails, so doit becomes false. An empty result also fails, so only Backspace
   * can clear the field.
   */
  VerifyListener wideHexVerifier = new VerifyListener() {
    
    @Override
    public void verifyText(VerifyEvent e) {
      // Backspace skips every check and lets any deletion through, including one that empties the
      // field.
      if (e.keyCode == SWT.BS) {
        return;
      }
      
      Text txt = (Text) e.widget;
      StringBuilder sb = new StringBuilder(txt.getText());
      sb.delete(e.start, e.end);
      sb.insert(e.start, e.text);
      
      if (!hexPattern.matcher(sb.toString()).matches()) {
        e.doit = false;
      } else {
        if (sb.indexOf(hexPrefix) != -1) {
          if (sb.length() > 10) {
            e.doit = false;
          }
        } else if (sb.indexOf(hexPrefix) == -1 && sb.length() > 8) {
          e.doit = false;
        }
      }
    }
  };
  
  /**
   * Same check as wideHexVerifier, but against 1 to 4 digits, for the value field.
   */
  VerifyListener narrowHexVerifier = new VerifyListener() {
    
    @Override
    public void verifyText(VerifyEvent e) {
      if (e.keyCode == SWT.BS) {
        return;
      }
      
      Text txt = (Text) e.widget;
      StringBuilder sb = new StringBuilder(txt.getText());
      sb.delete(e.start, e.end);
      sb.insert(e.start, e.text);
      
      if (!shortHexPattern.matcher(sb.toString()).matches()) {
        e.doit = false;
      } else {
        if (sb.indexOf(hexPrefix) != -1) {
          if (sb.length() > 6) {
            e.doit = false;
          }
        } else if (sb.indexOf(hexPrefix) == -1 && sb.length() > 4) {
          e.doit = false;
        }
      }
    }
  };
  
  /**
   * One listener instance can serve several Text widgets because it reads the widget from each
   * event.
   */
  void addVerifyListeners() {
    startAddressText.addVerifyListener(wideHexVerifier);
    lengthText.addVerifyListener(wideHexVerifier);
    valueText.addVerifyListener(narrowHexVerifier);
  }
  
  /**
   * Removal needs the same listener instances that addVerifyListeners attached.
   */
  void removeVerifyListeners() {
    startAddressText.removeVerifyListener(wideHexVerifier);
    lengthText.removeVerifyListener(wideHexVerifier);
    valueText.removeVerifyListener(narrowHexVerifier);
  }
  
  /**
   * Returns the inner two-column grid, not the superclass composite. Labels and fields alternate,
   * so each label sits to the left of its field.
   */
  protected Control createDialogArea(Composite parent) {
    Composite control = (Composite) super.createDialogArea(parent);
    Composite area = new Composite(control, SWT.NONE);
    area.setLayoutData(new GridData(SWT.FILL,  SWT.FILL, true, true));
    area.setLayout(new GridLayout(2, false));
    createFields(area);
    setTitle(title);
    return area;
  }
  
  private void createFields(Composite area) {
    
    Label label = new Label(area, SWT.NONE);
    label.setText(Messages.HimcDialog_StartAddress + "(Hex):");
    startAddressText = new Text(area, SWT.BORDER);
    startAddressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Set before the modify listener is attached, so prefilling does not run validate while the
    // length and value fields do not exist yet.
    startAddressText.setText(initialAddress);
    startAddressText.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(ModifyEvent e) {
        validate();
      }
    });
    
    label = new Label(area, SWT.NONE);
    label.setText(Messages.HimcDialog_Lenght + "(Hex):");
    
    lengthText = new Text(area, SWT.BORDER);
    lengthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    lengthText.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(ModifyEvent e) {
        validate();
      }
    });
    
    label = new Label(area, SWT.NONE);
    label.setText(Messages.HimcDialog_Value + "(Hex):");
    
    valueText = new Text(area, SWT.BORDER);
    valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    valueText.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(ModifyEvent e) {
        validate();
      }
    });
    
    // Runs last, once all three fields exist, because addVerifyListeners touches each of them; the
    // prefilled address was set earlier and so is not filtered.
    addVerifyListeners();
    setupProposals();
  }
  
  protected Control createButtonBar(Composite parent) {
    Control buttonBar = super.createButtonBar(parent);
    // validate ends in setErrorMessage, which reads the Execute button, so it can only run after
    // super.createButtonBar has created the buttons.
    validate();
    return buttonBar;
  }

  /**
   * Stops at the first failure in field order, so only one message shows at a time. Every field's
   * edits call this.
   */
  protected void validate() {
    boolean valid = true;
    String startAddress = startAddressText.getText();
    if (startAddress.trim().length() == 0) {
      setErrorMessage(NLS.bind(Messages.HimcDialog_Var_can_not_be_blank, new String[] { Messages.HimcDialog_StartAddress}));
      return;
    }
    
    String length = lengthText.getText();
    if (length.trim().length() == 0) {
      setErrorMessage(NLS.bind(Messages.HimcDialog_Var_can_not_be_blank, new String[] {Messages.HimcDialog_Lenght }));
      return;
    }
    
    // The length is parsed as hex, and the verifier keeps it to eight digits, so it fits in a
    // long. An odd length such as "3" is rejected, while "4" passes.
    long lengthValue = Long.parseLong(length, 16);
    if (lengthValue % 2 != 0) {
      setErrorMessage(Messages.HimcDialog_Length_is_invalid_it_must_be_times_of_2);
      return;
    }
    
    String value = valueText.getText();
    if (value.trim().length() == 0) {
      setErrorMessage(NLS.bind(Messages.HimcDialog_Var_can_not_be_blank, new String[] {Messages.HimcDialog_Value }));
      getButton(executeButtonId).setEnabled(false);
      return;
    }
    
    if (valid) {
      setErrorMessage(null);
    }
  }
  
  /**
   * Every message change also toggles Execute, which is enabled only when the message is null.
   * getButton must find the button, so this cannot run before the button bar exists.
   */
  public void setErrorMessage(String newErrorMessage) {
    super.setErrorMessage(newErrorMessage);
    getButton(executeButtonId).setEnabled(newErrorMessage == null);
  }
  
  /**
   * Centers the button row and creates only Execute and Cancel in place of the inherited buttons;
   * neither is a default button.
   */
  protected void createButtonsForButtonBar(Composite parent) {
    parent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
    createButton(parent, executeButtonId, Messages.Dialog_Button_Execute, false);
    createButton(parent, cancelButtonId, Messages.Dialog_Button_Cancel, false);
  }
  
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(title);
  }
  
  /**
   * Execute without an initial address runs the clear and leaves the dialog open for more entries.
   * With an initial address it runs and then closes. Cancel closes. Every id is then also passed
   * to the superclass handler.
   */
  @Override
  protected void buttonPressed(final int buttonId) {
    
    if (executeButtonId == buttonId && initialAddress.length() < 1) {
      runClear();
    } else if (cancelButtonId == buttonId){
      closeDialog();
    }  else {
      if (executeButtonId == buttonId && initialAddress.length() > 0) {
        runClear();
        closeDialog();
      }
    }
    super.buttonPressed(buttonId);
  }

  private void closeDialog() {
    this.close();
  }
  
  @Override
  protected void initializeBounds() {
    // Packs the shell, then enlarges one side so the size reaches a 4:3 landscape ratio. For
    // example, a packed 300x300 gives tempX 400 and tempY 225, so the shell becomes 400x300.
    super.initializeBounds();
    getShell().pack();
    Point size = getShell().getSize();
    int tempY = (int) (size.x * 0.75);
    int tempX = (int) (size.y * (4.0 / 3.0));
    getShell().setSize(Math.max(size.x, tempX), Math.max(size.y, tempY));
  }
  
  private void runClear() {
    String value = valueText.getText();
    String address = startAddressText.getText();
    String length = lengthText.getText();
    
    // Each argument gets the prefix, for example "0x1000", "0x10", "0xFF". A null job ends the
    // method without storing history or showing anything.
    Job job = ReadScheduler.scheduler.createJob(hexPrefix + address, hexPrefix + length, hexPrefix + value);
    if (job == null) {
      return;
    }
    
    storeParams(address, length, value);
    // done may be called off the UI thread, so the message dialog is built through
    // Display.asyncExec. Only an OK result is reported; other results show nothing here.
    job.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        if (event.getResult().isOK()) {
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              MessageDialog successDialog = new MessageDialog(
                  Display.getDefault().getActiveShell(), Messages.Information, null, Messages.HimcDialog_Execute_Successfully, MessageDialog.INFORMATION, new String[] {Messages.Confirm}, 0);
              // onSuccess runs only when the single confirm button, index 0, closes the message;
              // closing it any other way returns a different code.
              if (successDialog.open() == 0) {
                onSuccess();
              }
            }
          });
        }
        
      }
    });
    job.schedule();
  }
  
  /**
   * Records the raw, unprefixed texts in the shared history, then pushes the updated lists to the
   * proposal adapters.
   */
  private void storeParams(String address, String length, String value) {
    history.addAddress(address);
    history.addLength(length);
    history.addValue(value);
    updateProposals();
  }
  
  public void updateProposals() {
    // The assists exist only after setupProposals. Until then history stays in the field and is
    // loaded when setupProposals calls this. Checking one assist is enough because all three are
    // created before that call.
    if (startAddressAssist == null) {
      return;
    }
    startAddressAssist.setProposals(history.getAddresses());
    lengthAssist.setProposals(history.getLengths());
    valueAssist.setProposals(history.getValues());
    }
  
  private ProposalAdapter startAddressAssist;
  private ProposalAdapter lengthAssist;
  private ProposalAdapter valueAssist;
  
  /**
   * Each adapter starts with an empty list and writes an accepted proposal into its field with
   * setText, which passes through the verifier and modify listener like typed text. The final
   * updateProposals loads the history stored by earlier dialogs.
   */
  private void setupProposals() {
    startAddressAssist = new ProposalAdapter(startAddressText, new TextContentAdapter(), new String[] {});
    startAddressAssist.addProposalListener(new IContentProposalListener() {
      
      @Override
      public void proposalAccepted(IContentProposal proposal) {
        startAddressText.setText(proposal.getContent());
      }
    });
    
    lengthAssist = new ProposalAdapter(lengthText, new TextContentAdapter(), new String[] {});
    lengthAssist.addProposalListener(new IContentProposalListener() {
      
      @Override
      public void proposalAccepted(IContentProposal proposal) {
        lengthText.setText(proposal.getContent());
      }
    });
    
    valueAssist = new ProposalAdapter(valueText, new TextContentAdapter(), new String[] {});
    valueAssist.addProposalListener(new IContentProposalListener() {
      
      @Override
      public void proposalAccepted(IContentProposal proposal) {
        valueText.setText(proposal.getContent());
      }
    });
    
    updateProposals();
  }
  
  private void onSuccess() {
  }

  public static void main(String[] args) {
    // Opened with no initial address, so Execute keeps the dialog open after each run.
    MemoryClearDialog dialog = new MemoryClearDialog(new Shell(), "Memory Clear");
    dialog.open();
  }
  
}
