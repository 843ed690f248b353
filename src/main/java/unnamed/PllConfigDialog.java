/*
 * Lets the user work out PLL settings in either direction: from a frequency in MHz to the five
 * fields postdiv1, postdiv2, frac, refdiv and fbdiv, or from those five back to a frequency. The
 * calculator for the chosen pin comes from PllCalculatorRegistry.INSTANCE. Each calculation resets
 * it, copies field values in and writes its results back into the fields. The parameter search
 * runs in a Job whose listener updates buttons and fields on the UI thread through asyncExec,
 * while the frequency is computed directly on the UI thread. Verify listeners refuse non-numeric
 * typing, and validateInputs runs on every edit, showing range errors in the title area and gating
 * both calculate buttons.
 */
package unnamed;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A dialog to configure and calculate a PLL frequency and
 *  the relative parameters.
 *
 */
public class PllConfigDialog extends TitleAreaDialog {
	private Combo pinCombo;
	private Text frequencyText, postdiv1Text, postdiv2Text, fracText, refdivText, fbdivText;
	private String title;
	public static final int DEFAULT_INDEX = 2;
	/**
	 * Digits only, with the empty string allowed, so a field can be cleared.
	 */
	private static Pattern decimalPattern = Pattern.compile("[0-9]*");
	/**
	 * Builds the text the field would hold after the edit, replacing e.start to e.end with e.text,
	 * and vetoes it unless it is all digits: typing "a" after "12" gives "12a" and is refused.
	 */
	private VerifyListener integerVerifier = new VerifyListener() {
		@Override
		public void verifyText(VerifyEvent e) {
			Widget w = e.widget;
			if (w.isDisposed()) {
				return;
			}
			
			// A backspace is let through unchecked, since deleting from a digits-only text leaves
			// digits.
			if (e.character == SWT.BS) {
				return;
			}
			
			Text text = (Text)w;
			StringBuilder sb = new StringBuilder(text.getText());
			sb.delete(e.start, e.end);
			sb.insert(e.start, e.text);
			e.doit = decimalPattern.matcher(sb.toString()).matches();
		}
	};
	/**
	 * One listener shared by all six text fields, so any edit revalidates the whole form.
	 */
	private ModifyListener validationListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			validateInputs();
		}
	};
	private Button calcParamButton, calcFrequencyButton;
	/**
	 * Holds the registry's calculators in the order their names were added to pinCombo.
	 */
	private List<PllCalculator> pinList;
	private Button cleanParamButton;
	private Button cleanFrequencyButton;
	private Job calcJob;
	
	public PllConfigDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 10;
		area.setLayout(layout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// All areas must exist before populateFields, which attaches listeners to the text fields
		// and runs validateInputs, which touches the calculate buttons.
		createTopArea(area);
		createMiddleArea(area);
		createBottomArea(area);
		createButtonArea(area);
		populateFields();

		return area;
	}
	
	private void populateFields() {
		setTitle(title);
		// Listeners go on before frac is set to "0", so that setText passes the verifier and
		// reruns validateInputs; the earlier call ran with all six fields empty.
		attachListeners();
		validateInputs();
		pinList = PllCalculatorRegistry.INSTANCE.getCalculators();
		for (PllCalculator pllpin : pinList) {
			pinCombo.add(pllpin.getName());
		}
		// Preselects the second name in the combo, index 1.
		pinCombo.select(1);
		fracText.setText("0");
	}

	private void attachListeners() {
		frequencyText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				Widget w = e.widget;
				if (w.isDisposed()) {
					return;
				}
				
				if (e.character == SWT.BS) {
					return;
				}
				
				// A space is refused outright, before the text is built.
				if (e.character == SWT.SPACE) {
					e.doit = false;
					return;
				}
				
				Text text = (Text)w;
				StringBuilder sb = new StringBuilder(text.getText());
				sb.delete(e.start, e.end);
				sb.insert(e.start, e.text);
				
				// An edit that leaves the field empty or blank is allowed, so clearing it works.
				if (sb.toString().trim().isEmpty()) {
					return;
				}
				
				// Digits and a point only: parseDouble would also take signs, exponents and type
				// suffixes such as "100f", which the calculator cannot parse.
				if (!sb.toString().matches("[0-9.]*")) {
					e.doit = false;
					return;
				}
				
				// The pattern still lets through texts such as "." or "1.2.3", which parseDouble
				// refuses; "12." parses and is kept.
				try {
					Double.parseDouble(sb.toString());
				} catch (NumberFormatException ex) {
					e.doit = false;
				}
			}
		});
		frequencyText.addModifyListener(validationListener);
		postdiv1Text.addVerifyListener(integerVerifier);
		postdiv1Text.addModifyListener(validationListener);
		postdiv2Text.addVerifyListener(integerVerifier);
		postdiv2Text.addModifyListener(validationListener);
		fracText.addVerifyListener(integerVerifier);
		fracText.addModifyListener(validationListener);
		refdivText.addVerifyListener(integerVerifier);
		refdivText.addModifyListener(validationListener);
		fbdivText.addVerifyListener(integerVerifier);
		fbdivText.addModifyListener(validationListener);
	}

	private void createTopArea(Composite area) {
		Composite topArea = new Composite(area, SWT.NONE);
		// Seven columns: label, combo over two, label, text over two, and the unit label.
		topArea.setLayout(new GridLayout(7, false));
		topArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Label label = new Label(topArea, SWT.NONE);
		label.setText("PLL Pin");
		pinCombo = new Combo(topArea, SWT.BORDER | SWT.READ_ONLY);
		pinCombo.setLayoutData(createFieldLayoutData(2));
		
		label = new Label(topArea, SWT.NONE);
		label.setText(Messages.PllDialogFrequencyLabelText);
		frequencyText = new Text(topArea, SWT.BORDER);
		frequencyText.setLayoutData(createFieldLayoutData(2));
		
		label = new Label(topArea, SWT.NONE);
		label.setText("MHz");
	}

	private void createMiddleArea(Composite area) {
		Composite middleArea = new Composite(area, SWT.NONE);
		// Nine columns fit three labels, each followed by a field spanning two.
		middleArea.setLayout(new GridLayout(9, false));
		middleArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Label label = new Label(middleArea, SWT.NONE);
		label.setText("postdiv1");
		postdiv1Text = new Text(middleArea, SWT.BORDER);
		postdiv1Text.setLayoutData(createFieldLayoutData(2));
		
		label = new Label(middleArea, SWT.NONE);
		label.setText("postdiv2");
		postdiv2Text = new Text(middleArea, SWT.BORDER);
		postdiv2Text.setLayoutData(createFieldLayoutData(2));

		label = new Label(middleArea, SWT.NONE);
		label.setText("frac");
		fracText = new Text(middleArea, SWT.BORDER);
		fracText.setLayoutData(createFieldLayoutData(2));
	}
	
	private void createBottomArea(Composite area) {
		Composite bottomArea= new Composite(area, SWT.NONE);
		// Six columns fit two labels, each followed by a field spanning two.
		bottomArea.setLayout(new GridLayout(6, false));
		bottomArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Label label = new Label(bottomArea, SWT.NONE);
		label.setText("refdiv");
		refdivText = new Text(bottomArea, SWT.BORDER);
		refdivText.setLayoutData(createFieldLayoutData(2));
		
		label = new Label(bottomArea, SWT.NONE);
		label.setText("fbdiv");
		fbdivText = new Text(bottomArea, SWT.BORDER);
		fbdivText.setLayoutData(createFieldLayoutData(2));
	}

	private void createButtonArea(Composite area) {
		Composite buttonArea = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.verticalSpacing = 20;
		buttonArea.setLayout(layout);
		buttonArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		
		calcParamButton = new Button(buttonArea, SWT.NONE);
		calcParamButton.setText(Messages.PllDialogCalculateParamButtonText);
		calcParamButton.setLayoutData(createButtonLayoutData());
		calcParamButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				calculateParams();
			}});

		calcFrequencyButton = new Button(buttonArea, SWT.NONE);
		calcFrequencyButton.setText(Messages.PllDialogCalculateFrequencyButtonText);
		calcFrequencyButton.setLayoutData(createButtonLayoutData());
		calcFrequencyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				calculateFrequency();
			}
		});
		
		cleanParamButton = new Button(buttonArea, SWT.NONE);
		cleanParamButton.setText(Messages.PllDialogCleanParam);
		cleanParamButton.setLayoutData(createButtonLayoutData());
		cleanParamButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each setText fires validationListener, so the form is revalidated as the fields
				// clear.
				postdiv1Text.setText("");
				postdiv2Text.setText("");
				refdivText.setText("");
				fbdivText.setText("");
				fracText.setText("");
			}
		});
		cleanFrequencyButton = new Button(buttonArea, SWT.NONE);
		cleanFrequencyButton.setText(Messages.PllDialogCleanFrequency);
		cleanFrequencyButton.setLayoutData(createButtonLayoutData());
		cleanFrequencyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				frequencyText.setText("");
			}
		});
	}
	
	protected void calculateParams() {
		// Empty frequency text is caught before parseDouble; text that parses to zero, such as
		// "0.0", shows the zero message instead.
		if (frequencyText.getText().isEmpty()) {
			MessageDialog.openError(getShell(), Messages.PllDialogCalculateParamButtonText, Messages.PllDialogFrequencyTextIsEmpty);
			return;
		} else if (Double.parseDouble(frequencyText.getText()) == 0) {
			MessageDialog.openError(getShell(), Messages.PllDialogCalculateParamButtonText, Messages.PllDialogFrequencyTextIsZero);
			return;
		}
		// The calculator is looked up by the combo's text; an unknown name ends the call without a
		// message.
		final PllCalculator pin = PllCalculatorRegistry.INSTANCE.
				findCalculator(pinCombo.getText());
		if(pin == null) {
			return;
		}
		// reset runs first, then only non-empty fields are copied in, so an empty field keeps
		// whatever reset left.
		pin.reset();
		pin.setFrequency(frequencyText.getText());
		
		if (!postdiv1Text.getText().isEmpty()) {
			pin.setPostDiv1(Integer.parseInt(postdiv1Text.getText()));
		}
		if (!postdiv2Text.getText().isEmpty()) {
			pin.setPostDiv2(Integer.parseInt(postdiv2Text.getText()));
		}
		if (!refdivText.getText().isEmpty()) {
			pin.setRefDiv(Integer.parseInt(refdivText.getText()));
		}
		if (!fbdivText.getText().isEmpty()) {
			pin.setFbDiv(Integer.parseInt(fbdivText.getText()));
		}
		if (!fracText.getText().isEmpty()) {
			pin.setFrac(Integer.parseInt(fracText.getText()));
		}
		
		// When all five fields are filled, all are set back to 0, so the search gets only the
		// frequency and zeros, not the typed values.
		if (!postdiv1Text.getText().isEmpty()
				&& !postdiv2Text.getText().isEmpty()
				&& !refdivText.getText().isEmpty()
				&& !fbdivText.getText().isEmpty()
				&& !fracText.getText().isEmpty()) {
			pin.setPostDiv1(0);
			pin.setPostDiv2(0);
			pin.setRefDiv(0);
			pin.setFbDiv(0);
			pin.setFrac(0);
		}
		// The job runs searchFbdiv(200) off the UI thread and always returns OK; success is judged
		// afterwards by isSolved, not by the job status.
		calcJob = new Job(Messages.PllDialogCalculating) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				pin.searchFbdiv(200);
				return Status.OK_STATUS;
			}
		};
		calcJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void aboutToRun(IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The dialog may have been closed while the job ran.
						if (calcParamButton.isDisposed()) {
							return;
						}
						calcParamButton.setText(Messages.PllDialogCalculating);
						setButtonsEnabled(false);
					}
				});
			}

			@Override
			public void done(IJobChangeEvent event) {
				// show the result in the UI thread
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (calcParamButton.isDisposed()) {
							return;
						}
						// An unsolved search leaves the five fields as they were and shows an
						// error.
						if (!pin.isSolved()) {
							MessageDialog.openError(getShell(),
									Messages.PllDialogCalculateParamFailed,
									Messages.PllDialogCalculateParamFailedMessage);
						} else {
							postdiv1Text.setText("" + pin.getPostDiv1());
							postdiv2Text.setText("" + pin.getPostDiv2());
							fracText.setText("" + pin.getFrac());
							refdivText.setText("" + pin.getRefDiv());
							fbdivText.setText("" + pin.getFbDiv());
						}
						// Restores the original label and all four buttons whether or not the
						// search succeeded.
						calcParamButton.setText(Messages.PllDialogCalculateParamButtonText);
						setButtonsEnabled(true);
						// Inputs typed while the job ran are checked again.
						validateInputs();
					}
				});
			}
		});
		// setUser(false) marks the job as not user-initiated, so the platform shows no progress
		// dialog for it.
		calcJob.setUser(false);
		// Disabled at once, so a second click cannot start a second search on the same calculator.
		setButtonsEnabled(false);
		calcJob.schedule();
	}

	/**
	 * Covers all four buttons; validateInputs may disable the two calculate buttons again
	 * afterwards.
	 */
	private void setButtonsEnabled(boolean enable) {
		calcParamButton.setEnabled(enable);
		calcFrequencyButton.setEnabled(enable);
		cleanParamButton.setEnabled(enable);
		cleanFrequencyButton.setEnabled(enable);
	}

	protected void calculateFrequency() {
		// Every one of the five fields must be filled; a single empty one stops the call with one
		// error message.
		boolean anyEmpty = postdiv1Text.getText().isEmpty() 
				|| postdiv2Text.getText().isEmpty() 
				|| fracText.getText().isEmpty()
				|| refdivText.getText().isEmpty() 
				|| fbdivText.getText().isEmpty();
		if (anyEmpty) {
			MessageDialog.openError(getShell(), Messages.PllDialogCalculateFrequencyButtonText, Messages.PllDialogParamterTextIsEmpty);
			return;
		}
		PllCalculator pin = PllCalculatorRegistry.INSTANCE.
				findCalculator(pinCombo.getText());
		if(pin == null) {
			return;
		}
		pin.reset();
		// validateInputs enables this button only when every filled field parses within its range,
		// so these parseInt calls get checked digits.
		pin.setPostDiv1(Integer.parseInt(postdiv1Text.getText()));
		pin.setPostDiv2(Integer.parseInt(postdiv2Text.getText()));
		pin.setRefDiv(Integer.parseInt(refdivText.getText()));
		pin.setFbDiv(Integer.parseInt(fbdivText.getText()));
		pin.setFrac(Integer.parseInt(fracText.getText()));
		
		// updateFrequency derives the frequency from the five values; a null or zero result counts
		// as failure and leaves frequencyText unchanged.
		pin.updateFrequency();
		if (pin.getFrequency() == null
				|| Double.parseDouble(pin.getFrequency()) == 0) {
			MessageDialog.openError(getShell(),
					Messages.PllDialogCalculateFrequencyButtonText,
					Messages.PllDialogCalcFrequenryFailed);
			return;
		}
		
		frequencyText.setText(pin.getFrequency());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	/**
	 * Each field spans two grid columns and asks for 100 pixels of width.
	 */
	private GridData createFieldLayoutData(int span) {
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		layoutData.horizontalSpan = span;
		layoutData.widthHint = 100;
		return layoutData;
	}
	
	private GridData createButtonLayoutData() {
		GridData layoutData = new GridData();
		layoutData.widthHint = 130;
		return layoutData;
	}
	
	@Override
	protected Point getInitialSize() {
		// At least the size the contents need with this platform's fonts.
		Point size = super.getInitialSize();
		// A computed 500 by 300 becomes 560 by 315; a larger computed size is kept.
		return new Point(Math.max(560, size.x), Math.max(315, size.y));
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
	
	/**
	 * Checks in a fixed order and keeps only the first failure: all empty, then frequency,
	 * postdiv1, postdiv2, frac, refdiv, fbdiv; a frequency of "100000" yields the frequency
	 * message even if other fields are also wrong. The range text in each message is written out
	 * here, not taken from the PllCalculator limits.
	 */
	private void validateInputs() {
		String message = null;
		if (frequencyText.getText().isEmpty() 
				&& postdiv1Text.getText().isEmpty()
				&& postdiv2Text.getText().isEmpty()
				&& fracText.getText().isEmpty()
				&& refdivText.getText().isEmpty()
				&& fbdivText.getText().isEmpty()) {
			message = Messages.PllDialogAllInputIsEmpty;
		} else if (!isValidFrequency(frequencyText.getText())) {
			message = NLS.bind(Messages.PllDialogInvalidFrequencyRange, "0", "98281");
		} else if (!isInRange(1, PllCalculator.POST_DIV_LIMIT, postdiv1Text.getText())) {
			message = NLS.bind(Messages.PllDialogInvalidRange, "postdiv1", "1~7");
		} else if (!isInRange(1, PllCalculator.POST_DIV_LIMIT, postdiv2Text.getText())) {
			message = NLS.bind(Messages.PllDialogInvalidRange, "postdiv2", "1~7");
		} else if (!isInRange(0, PllCalculator.FRAC_MAX, fracText.getText())) {
			message = NLS.bind(Messages.PllDialogInvalidRange, "frac", "0~16777215");
		} else if (!isInRange(1, PllCalculator.REF_DIV_MAX, refdivText.getText())) {
			message = NLS.bind(Messages.PllDialogInvalidRange, "refdiv", "1~63");
		} else if (!isInRange(1, PllCalculator.FBDIV_MAX, fbdivText.getText())) {
			message = NLS.bind(Messages.PllDialogInvalidRange, "fbdiv", "1~4095");
		}
		boolean valid = message == null;
		// A null message clears the title-area error, so fixing the last bad field removes it.
		setErrorMessage(valid ? null : message);
		calcParamButton.setEnabled(valid);
		calcFrequencyButton.setEnabled(valid);
	}

	/**
	 * Bounds are inclusive and empty text passes; text that Integer.parseInt cannot read, such as
	 * "99999999999", fails.
	 */
	private boolean isInRange(int start, int end, String value) {
		if (value.isEmpty()) {
			return true;
		}
		try {
			int intValue = Integer.parseInt(value);
			if (intValue < start || intValue > end) {
				return false;
			}
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Empty text passes; otherwise the value must lie in (0, 98281], so "0" and "98281.5" fail
	 * while "98281" passes.
	 */
	private boolean isValidFrequency(String value) {
		if (value.isEmpty()) {
			return true;
		}
		try {
			double doubleValue = Double.parseDouble(value);
			if (doubleValue <= 0 || doubleValue > 98281) {
				return false;
			}
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}
}
