package unnamed;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.widgets.Control;

/**
 * Enhances the SWT contentAssist of the specified text component.
 */
public class ProposalAdapter {
	// In charge of proposal content.
	private SimpleContentProposalProvider proposalProvider;

	// In charge of UI integration. 
	private ContentProposalAdapter proposalAdapter;

	/**
	 * Add a proposal listener to this controlContentAdapter.
	 * 
	 * @param listener the specified listener
	 */
	public void addProposalListener(IContentProposalListener listener) {
		// Listeners are notified when the user accepts a proposal.
		proposalAdapter.addContentProposalListener(listener);
	}

	/**
	 * Remove the specified proposal listener from this controlContentAdapter.
	 * 
	 * @param listener the specified listener
	 */
	public void removeProposalListener(IContentProposalListener listener) {
		proposalAdapter.removeContentProposalListener(listener);
	}

	/**
	 * Constructs a ProposalAdapter.
	 * The proposal provider is configured to filter proposals against the
	 * content of the control. Proposals whose prefixes do not match the
	 * current contents of the provided control are filtered out.
	 * 
	 * @param control
	 *            the {@link Control} with content that is controlled by this adapter; must not be <code>null</code>.
	 *            
	 * @param controlContentAdapter
	 *            the {@link IControlContentAdapter} used to obtain and update the controlled content of the field; must not be <code>null</code>.
	 *            
	 * @param proposals
	 *            the proposals
	 */
	public ProposalAdapter(Control control,
			               IControlContentAdapter controlContentAdapter,
			               String[] proposals) {
		// Create the proposal provider that will provide proposal string and content of the proposal.
		proposalProvider = new SimpleContentProposalProvider(proposals);

		// With filtering on, only proposals whose prefix matches the control's content are listed.
		// The adapter below gets a null keystroke and null auto-activation characters, so in JFace
		// any alphanumeric keystroke opens the popup. For example, typing "a" against proposals
		// "abc" and "bcd" shows only "abc".
		proposalProvider.setFiltering(true);

		// Create a content proposal adapter that will be called
		// when it is time to open the assist popup.
		proposalAdapter = new ContentProposalAdapter(control,
				                              controlContentAdapter,
				                              proposalProvider,
				                              null, 
				                              null);

		// Keys are propagated to the control while the popup is open.
		proposalAdapter.setPropagateKeys(true);

		// An accepted proposal replaces the content of the control.
		proposalAdapter.setProposalAcceptanceStyle(
				                             ContentProposalAdapter.PROPOSAL_REPLACE);
	}

	/**
	 * Sets the proposals.
	 * 
	 * @param proposals
	 *            the proposals to set
	 */
	public void setProposals(String[] proposals) {
		// The new list is used the next time proposals are requested, and filtering stays on.
		proposalProvider.setProposals(proposals);
	}
	
	public boolean isPopupOpen() {
		return proposalAdapter.isProposalPopupOpen();
	}

}
