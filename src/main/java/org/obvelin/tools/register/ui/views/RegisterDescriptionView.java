/*
 * Shows the description of one register through a RegisterDescriptionViewer. If creating the
 * viewer throws, a plain label takes its place and setRegister does nothing.
 */
package org.obvelin.tools.register.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

import unnamed.Register;
import unnamed.RegisterDescriptionViewer;

public class RegisterDescriptionView extends ViewPart {

	public final static String VIEW_ID = RegisterDescriptionView.class
			.getName();

	private RegisterDescriptionViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		try {
			// Throwable is caught, so errors as well as exceptions fall back to the label.
			viewer = new RegisterDescriptionViewer(parent, SWT.BORDER);
			viewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		} catch (Throwable e) {
			// The viewer could not be created; show a hint instead.
			Composite buildHintParent = new Composite(parent, SWT.NONE);
			// Six equal columns hold only the single label, which sits in the first column.
			buildHintParent.setLayout(new GridLayout(6, true));
			buildHintParent.setLayoutData(new GridData(GridData.FILL_BOTH));

			Label hintLabel = new Label(buildHintParent, SWT.NONE);
			hintLabel
					.setText("Register Description View is unsupported for the OS");
		}

	}

	/**
	 * Ignored when the viewer could not be created.
	 */
	public void setRegister(Register register) {
		if (viewer != null) {
			viewer.setRegister(register);
		}
	}

	@Override
	public void setFocus() {
	}

}
