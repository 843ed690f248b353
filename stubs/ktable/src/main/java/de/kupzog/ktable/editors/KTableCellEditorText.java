// Stand-in for the KTable widget library (not served by any registry): a cell editor that is a Text.
package de.kupzog.ktable.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import de.kupzog.ktable.KTableCellEditor;

public class KTableCellEditorText extends KTableCellEditor {

	protected Text m_Text;

	protected Control createControl() {
		m_Text = new Text(m_Table, SWT.SINGLE);
		return m_Text;
	}

	public void setContent(String content) {
		m_Text.setText(content);
		m_Text.setSelection(m_Text.getText().length());
	}

	protected String getContent() {
		return m_Text.getText();
	}
}
