/*
 * Lets the user pick which register modules to show, choose between all registers and only changed
 * ones, and search registers by name or address. VisualModel supplies the registers and the
 * SearchListener that receives every outcome. updateModules rebuilds the module list from the
 * current registers, rebuildButtons turns it into one check button per module, and selection
 * changes are pushed out through onModules. Check states are kept per label in selectionState so
 * they survive a rebuild. The constructor must measure the row height and create the widgets
 * before rebuildButtons and initProposals run, since both use fields those steps set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

public class RegisterShowControl extends Composite {
	/**
	 * Kept parallel to modules: index i of both arrays refers to the same module, which
	 * getSelectedModules relies on.
	 */
	private Button[] moduleButtons = new Button[0];
	/**
	 * True searches by name and offers name proposals; false searches by address with no
	 * proposals.
	 */
	private boolean byName = true;
	VisualModel visualModel =null;
	private List<Module> modules = new ArrayList<Module>();
	private Composite moduleComposite;
	private ScrolledComposite scrolledComposite;
	/**
	 * Pixel height of one module row, used as the scroll increment; it is replaced by the measured
	 * text height in the constructor and by button height plus spacing on paint.
	 */
	private int rowHeight = 21;
	private Text searchText;
	private ProposalAdapter proposalAdapter;

	/**
	 * Set whenever the module buttons change, so that the next paint recomputes the scrollable
	 * height.
	 */
	private boolean heightPending=true;
	/**
	 * Maps a module's button label to whether it is checked; because it is keyed by label, two
	 * modules with the same label share one entry.
	 */
	private HashMap<String,Boolean> selectionState = new HashMap<String,Boolean>();
	/**
	 * Shared by every module check button: it first sends the new selection to the search
	 * listener, then refreshes the proposals.
	 */
	private Listener moduleSelectionListener = new Listener(){
		public void handleEvent(Event event) {
			notifySelection();
			RegisterShowControl.this.updateProposals();
		}
	};
	public RegisterShowControl(VisualModel visualModel, Composite parent,
			int style) {
		super(parent, style);
		this.visualModel = visualModel;
		setLayout(new GridLayout(3, false));
		//compute row height from the text height
		GC gc = new GC(parent);
		Point size = gc.textExtent("Hello");
		rowHeight=size.y;
		// The GC holds a native resource, so it is released as soon as the measurement is taken.
		gc.dispose();
		// Order matters: layoutControls creates moduleComposite, scrolledComposite and searchText,
		// which rebuildButtons and initProposals use.
		layoutControls(this);
		rebuildButtons();
		initProposals();
	}
	/**
	 * Disposes the old check buttons and creates one per module, in the same order as modules. A
	 * label with no saved state starts checked, and labels no longer present are dropped, so
	 * selectionState ends up holding exactly the current labels. Example: with saved {A:false,
	 * B:true} and modules [A, C], the buttons are A unchecked and C checked, and B is removed.
	 */
	private void rebuildButtons () {
		for ( int i = 0; i < moduleButtons.length; i++) {
			if ( moduleButtons[i] != null ) {
				moduleButtons[i].dispose();
				moduleButtons[i]=null;
			}
		}
		Set<String> keySet = selectionState.keySet();
		List<String> toremove = new ArrayList<String>();
		toremove.addAll(keySet);
		moduleButtons = new Button[modules.size()];
		String key="";
		for ( int i = 0; i < moduleButtons.length; i++) {
			moduleButtons[i] = new Button(moduleComposite, SWT.CHECK );
			Module module = modules.get(i);
			key = moduleLabel(module);
			// Whatever stays in toremove after this loop belongs to no current module.
			toremove.remove(key);
			moduleButtons[i].setText(key);
			Boolean selected = selectionState.get(key);
			if(selected== null) {
				selected = true;
				selectionState.put(key, selected);
			}
			moduleButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			moduleButtons[i].setSelection(selected);
			moduleButtons[i].addListener(SWT.Selection, moduleSelectionListener);
		}
		for ( int i = 0; i < toremove.size(); i++) {
			selectionState.remove(toremove.get(i));
		}
		// The new buttons have no measured size yet, so the scroll height is left to the paint
		// listener.
		heightPending = true;
		moduleComposite.layout();
		scrolledComposite.redraw();
	}
	
	/**
	 * Unassigned registers are labelled by their base address alone. Other modules are labelled as
	 * container name plus base address in brackets, e.g. a container X at 0x100 gives "X (0x100)";
	 * String.valueOf turns a null name into the text null.
	 */
	String moduleLabel (Module module) {
		if ( module instanceof UnassignedRegistersModule) {
			return module.getBaseAddress();
		}
		return new StringBuilder(String.valueOf(module.getContainer().getName())).append(" (").append(module.getBaseAddress()).append(")").toString();
	}
	private void layoutControls(Composite parent) {
		/* 
		 * Search control: contains
		 *      # search options (by name, by address)
		 *      # search control (text box)
		 */
		Composite searchControl = createSearchControl(parent);

		GridData searchControlLayoutData = new GridData(GridData.FILL_BOTH);
		searchControlLayoutData.verticalAlignment = GridData.FILL;
		searchControl.setLayoutData(searchControlLayoutData);
		
		/*
		 * visible control: contains options to choose which registers to show (all, only changed ones)
		 */
		Composite visibleOptionControl = createOptionControl(parent);
		GridData layoutData = new GridData(GridData.FILL_VERTICAL);
		layoutData.minimumWidth=50;
		visibleOptionControl.setLayoutData(layoutData);
		
		/*
		 * module control: a scroll composite containing all the module check buttons
		 */
		
		Composite moduleControl = createModuleControl(parent);
		moduleControl.setLayoutData (new GridData(GridData.FILL_BOTH));
	}
	
	/**
	 * Builds a bordered two-column composite: a vertically scrolling list of module check buttons,
	 * and a push button that rechecks every module and reloads them from the model.
	 */
	private Composite createModuleControl(Composite parent) {
		Composite control = new Composite(parent,SWT.BORDER);
		control.setLayout(new GridLayout(2, false));
		scrolledComposite = new ScrolledComposite(control, SWT.BORDER|SWT.V_SCROLL);
		GridData scrollableLayoutData = new GridData(GridData.FILL_BOTH);
		// The initial height shows about three rows.
		scrollableLayoutData.heightHint=rowHeight*3;
		scrolledComposite.setLayoutData(scrollableLayoutData);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		//to have a minimal composite width
		scrolledComposite.setMinWidth(200);
		
		ScrollBar verticalBar = scrolledComposite.getVerticalBar();
		verticalBar.setIncrement(rowHeight);
		
		// This is the scrolled content; its two-column grid places two check buttons per row.
		moduleComposite = new Composite(scrolledComposite, SWT.None);
		moduleComposite.setLayout(new GridLayout (2,false));
		GridData layoutData = new GridData (GridData.FILL_BOTH);
		moduleComposite.setLayoutData(layoutData );
		scrolledComposite.setContent(moduleComposite);
		moduleComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Button heights are only known after layout, so the scroll area's minimum height
				// is computed here on the first paint after rebuildButtons, using the first
				// button's height for every row.
				if ( heightPending ) {  
					//heights can change anytime, when new button added or deleted
					Control[] children = moduleComposite.getChildren();
					int height =0;
					if ( children.length>0)
						height =children[0].getBounds().height;
					// A zero height means there are no buttons or none has been laid out yet; the
					// minimum height becomes 0 and the pending flag is cleared.
					if ( height == 0 ) {
						scrolledComposite.setMinHeight(height);
						heightPending=false;
						return;
					}
					//two buttons per row
					int rowSize = (children.length+1)/2;
					GridLayout layout = (GridLayout) moduleComposite.getLayout();
					// Example: 5 buttons give (5+1)/2 = 3 rows; with 21 pixel buttons, 5 pixel
					// spacing and 5 pixel top and bottom margins, the minimum height is 5*3 + 21*3
					// + 5 + 5 = 88.
					int space = layout.verticalSpacing*rowSize + height*rowSize + layout.marginBottom + layout.marginTop;
					// One scroll increment then moves by a full row including its spacing.
					rowHeight=height+layout.verticalSpacing;
					scrolledComposite.getVerticalBar().setIncrement(rowHeight);
					scrolledComposite.setMinHeight(space);
					heightPending=false;
					// The flag is cleared before this layout and redraw, so the repaint they cause
					// does not recompute again.
					moduleComposite.layout();
					scrolledComposite.redraw();
				}
			}
		});
		//create button control
		Composite buttonCom = new Composite(control, SWT.None);
		buttonCom.setLayout(new GridLayout(1,true));
		GridData layoutData3 = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		layoutData3.verticalAlignment= 64; 
		layoutData3.horizontalAlignment=128;
		buttonCom.setLayoutData(layoutData3);
		Button showAllModuleButton = new Button(buttonCom, SWT.PUSH);
		showAllModuleButton.setLayoutData(new GridData(GridData.CENTER , GridData.CENTER , false, true, 1, 1));
		showAllModuleButton.setText(Messages.RegisterShowControlEditor_Show_All);
		showAllModuleButton.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Recomputes the changed registers first; reload then marks every module checked
				// and sends the whole module list to the listener.
				visualModel.updateChangedRegisters();
				reload();
				updateProposals();
			}
		});
		return control;
	}
	/**
	 * Two radio buttons that set VisualModel's show-changed-only flag and then rebuild the module
	 * list.
	 */
	private Composite createOptionControl(Composite parent) {
		Composite chooseShowRegisterCom = new Composite(parent,SWT.BORDER);
		chooseShowRegisterCom.setLayout(new GridLayout(1, false));
		Button showAllButton = new Button(chooseShowRegisterCom, SWT.RADIO);
		showAllButton.setText(Messages.RegisterShowControlEditor_Show_All);
		showAllButton.setLayoutData(new GridData(32, GridData.CENTER, true,true,1,1));
		showAllButton.setSelection(!visualModel.isShowChangedOnly());
		SelectionAdapter showAllAdapter = new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also sends a selection event to the radio that loses its selection, so one
				// click can run both handlers; both read showAllButton so they agree on the flag.
				visualModel.setShowChangedOnly(!showAllButton.getSelection());
				refresh();
				updateProposals();
			}
		};
		showAllButton.addSelectionListener(showAllAdapter);
		Button showChangedButton = new Button(chooseShowRegisterCom, SWT.RADIO);
		showChangedButton.setText(Messages.RegisterShowControlEditor_Only_Changed);
		showChangedButton.setLayoutData(new GridData(32, GridData.CENTER, true,true,1,1));
		SelectionAdapter showChangedAdapter = new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				visualModel.setShowChangedOnly(!showAllButton.getSelection());
				// Only this handler recomputes the changed registers before the refresh, so the
				// module list reflects the latest changes.
				visualModel.updateChangedRegisters();
				refresh();
				updateProposals();
			}
		};
		showChangedButton.addSelectionListener(showChangedAdapter);
		return chooseShowRegisterCom;
	}
	/**
	 * Builds the search area: two radio buttons choose the search mode, and a text field runs the
	 * search when Enter is pressed.
	 */
	private Composite createSearchControl(Composite parent) {
		Composite searchControl = new Composite(parent, SWT.BORDER);

		searchControl.setLayout ( new GridLayout (2, false));
		
		final Button bynameButton = new Button(searchControl, SWT.RADIO);
		bynameButton.setText(Messages.RegisterShowControlEditor_By_Name);

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.verticalAlignment= SWT.FILL;
		bynameButton.setLayoutData(layoutData);
		bynameButton.setSelection(byName);
		bynameButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				byName=bynameButton.getSelection();
				updateProposals();
			}
		});

		final Button byAddressButton = new Button(searchControl, SWT.RADIO);
		byAddressButton.setText(Messages.RegisterShowControlEditor_By_Address);
		byAddressButton.setLayoutData(layoutData);
		byAddressButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Both handlers read the by-name button, so an event from either radio leaves
				// byName matching the visible choice.
				byName=bynameButton.getSelection();
				updateProposals();
			}
		});
		Composite textCom=new Composite (searchControl,SWT.None);
		GridData layoutData2 = new GridData(GridData.FILL_BOTH);
		layoutData2.horizontalSpan=2;
		textCom.setLayoutData(layoutData2);
		textCom.setLayout(new GridLayout(2,false));
		Label searchLabel = new Label(textCom, SWT.None);
		searchLabel.setText(Messages.RegisterShowControlEditor_Value + ":");
		searchLabel.setLayoutData(new GridData());
		searchText = new Text(textCom, SWT.BORDER);
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
			}
		});
		searchText.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				// Enter is ignored while the proposal popup is open, so an Enter that accepts a
				// proposal searches through the proposal listener and not also with the raw text.
				if ( (e.keyCode==SWT.CR || e.keyCode==SWT.KEYPAD_CR)&&!proposalAdapter.isPopupOpen()) {
					filterRegisters(searchText.getText());
				}
			}
		});
		return searchControl;
	}
	/**
	 * Rebuilds the modules for the current show mode and sends only the checked modules to the
	 * listener; saved check states are kept.
	 */
	protected void refresh() {
		updateModules();
		updateProposals();
		SearchListener searchListener = visualModel.getSearchListener();
		if ( searchListener != null ) {
			searchListener.onModules(!visualModel.isShowChangedOnly(), getSelectedModules());
		}
		
	}
	/**
	 * Unlike refresh, this first marks every current label as checked and sends the full module
	 * list, so all modules become visible again.
	 */
	protected void reload() {
		saveSelectionState();
		updateModules();
		updateProposals();
		SearchListener searchListener = visualModel.getSearchListener();
		if ( searchListener != null ) {
			searchListener.onModules(!visualModel.isShowChangedOnly(), modules);
		}
		
	}
	/**
	 * Records every current button label as checked, whatever state the button shows.
	 */
	private void saveSelectionState () {
		for ( int i = 0; i < moduleButtons.length; i++) {
			selectionState.put(moduleButtons[i].getText(), true);
		}
	}
	public boolean isShowAll() {
		return !visualModel.isShowChangedOnly();
	}
	/**
	 * Does nothing when the model has no search listener.
	 */
	protected void filterRegisters(String text) {
		SearchListener searchListener = visualModel.getSearchListener();
		if ( searchListener !=null ) {
			if ( byName ) {
				searchListener.onSearchByName(text);
			} else {
				searchListener.onSearchByAddress(text);
			}
		}
		
	}
	/**
	 * refresh module list based on registers
	 */
	public void updateModules() {
		// The changed-only flag decides whether modules come from all registers or only the
		// changed ones.
		boolean showChangedOnly = visualModel.isShowChangedOnly();
		Register[] registers=null;
		if (!showChangedOnly ) {
			registers = visualModel.getRegisters();
		} else {
			registers = visualModel.getChangedRegisters();
		}
		modules.clear();
		// Registers with no group are collected into one UnassignedRegistersModule appended last;
		// any other register adds its group's module once, in order of first appearance.
		List<Register> otherregisters = new ArrayList<Register>();
		for ( Register r : registers ) {
			RegisterGroup container = r.getContainer();
			if ( container == null ) {
				otherregisters.add(r);
			} else {
				Module m = container.getContainer();
				if (!modules.contains(m))
					modules.add(m);
			}
		}
		//add container for others
		if ( !otherregisters.isEmpty()) {
			UnassignedRegistersModule others = new UnassignedRegistersModule();
			others.getRegisters().addAll(otherregisters);
			modules.add(others);
		}
		// The buttons are rebuilt even when the module list did not change.
		rebuildButtons();
	}
	public List<Module> getModules() {
		return modules;
	}
	/**
	 * send selection of modules based on selected modules
	 */
	protected void notifySelection() {
		if ( getSelectedModules() != null ) {
			// getSelectedModules also stores each button's current state in selectionState as a
			// side effect.
			SearchListener searchListener = visualModel.getSearchListener();
			if ( searchListener != null ) {
				searchListener.onModules(!visualModel.isShowChangedOnly(), getSelectedModules());
			}
		}
	}

	/**
	 * Walks buttons and modules in parallel, saves each button's check state under its label, and
	 * returns the checked modules in list order; it depends on the matching indexes that
	 * rebuildButtons sets up.
	 */
	public List<Module> getSelectedModules() {
		List<Module> selectedModules = new ArrayList<Module>();
		for ( int i = 0; i < moduleButtons.length; i++) {
			selectionState.put(moduleButtons[i].getText(), moduleButtons[i].getSelection());
			if ( selectionState.get(moduleButtons[i].getText())) {
				selectedModules.add(modules.get(i));
			}
		}
		return selectedModules;
	}

	/**
	 * Returns early until initProposals has created the adapter, which is the case during
	 * rebuildButtons in the constructor.
	 */
	public void updateProposals() {
		if ( proposalAdapter == null ) {
			return;
		}
		if ( byName ) {
			proposalAdapter.setProposals(visualModel.getSearchListener().getRegisterNames());
		} else {
			proposalAdapter.setProposals(new String[0]);
		}
	}

	private void initProposals() {
		// Starts with no proposals; updateProposals fills them once the listener is attached.
		proposalAdapter = new ProposalAdapter(searchText, new TextContentAdapter(),new String[0]);
		proposalAdapter.addProposalListener(new IContentProposalListener(){
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// Accepting a proposal runs the search with its content in the current mode.
				filterRegisters(proposal.getContent());
			}
		});
		updateProposals();
	}

	
	
}
