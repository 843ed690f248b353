/*
 * Preference page with four checkboxes bound to Preferences keys: read after write, auto write,
 * auto load and the U-Boot dialog on serial connection. init points the page at the shared store
 * from Preferences. The field editors then load from that store and save back to it, and restoring
 * defaults reverts to the values set by PreferenceInitializer.
 */
package org.obvelin.tools.register.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import unnamed.Messages;

public class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    protected BooleanFieldEditor
    fReadAfterWriteEditor,
    fAutoWriteEditor,
    autoLoadEditor,
    showUBootAgentDialogEditor;

    public PreferencePage() {
        // GRID lays out each field editor in a grid row.
        super(GRID);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors() {
        fReadAfterWriteEditor = new BooleanFieldEditor(Preferences.READ_AFTER_WRITE, Messages.PreferencePage_ReadAfterWrite, getFieldEditorParent());
        fAutoWriteEditor = new BooleanFieldEditor(Preferences.AUTO_WRITE, Messages.PreferencePage_AutoWrite, getFieldEditorParent());
        autoLoadEditor = new BooleanFieldEditor(Preferences.AUTO_LOAD, Messages.PreferencePage_AutoLoad, getFieldEditorParent());
        showUBootAgentDialogEditor = new BooleanFieldEditor(Preferences.SHOW_UBOOT_DIALOG_WHEN_CONNECTED_BY_SERIAL, Messages.PreferencePage_ShowUBootAgentDialog, getFieldEditorParent());
        // Fields are added in a different order from their creation, so auto write appears above
        // read after write.
        addField(fAutoWriteEditor);
        addField(fReadAfterWriteEditor);
        addField(autoLoadEditor);
        addField(showUBootAgentDialogEditor);
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // Without this the page would use a different store from the one Preferences reads.
        IPreferenceStore store = Preferences.getPreferenceStore();
        setPreferenceStore(store);
    }
}
