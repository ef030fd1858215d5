/*
 * Builds an Eclipse view for searching remote lexica: a search row with a term box and a button, a
 * collapsible panel of advanced options (lexicon, data category, condition, negation), and a tab
 * folder that gets one results tab per search. createPartControl builds the widgets with the
 * options disabled and schedules InitializeContextJob. That job logs in, fetches the lexica and
 * the data categories of the selected lexicon off the UI thread, then fills the combos and enables
 * the options through syncExec. Choosing another lexicon reruns only the data-category fetch, in
 * UpdateSearchOptionsDataJob. Each combo maps its visible item text to a domain object via
 * setData, and doSearch and the info popups read the selection back by that text; doSearch hands
 * the session and choices to a LexusSearcher, and addResult turns a result and its searcher into a
 * tab.
 */
package info.textgrid.lab.lexus.ui;

import info.textgrid.lab.lexus.Activator;
import info.textgrid.lab.lexus.LexusPluginException;
import info.textgrid.lab.lexus.ui.utils.LexusSearcher;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.rpc.ServiceException;

import nl.mpi.lexicon.service.client.domain.DataCategory;
import nl.mpi.lexicon.service.client.domain.LexusSearchResult;
import nl.mpi.lexicon.service.client.domain.Resource;
import nl.mpi.lexicon.service.client.domain.SearchCondition;
import nl.mpi.lexicon.service.client.utils.SearchSession;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ExpandAdapter;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wst.xml.ui.internal.Logger;

/**
 * Holds the single search session for the view's lifetime, plus the widget references and fetched
 * lists that the jobs and listeners share; the lists are written on job threads and read on the UI
 * thread inside syncExec blocks.
 */
public class LexusSearchView extends ViewPart {

	public final static String ID_VIEW = "info.textgrid.lab.lexus.view.search";
	/**
	 * initializeLexicaCombo selects this lexicon when the fetched list has an entry with exactly
	 * this name; otherwise it selects the first sorted entry.
	 */
	public final static String DEFAULT_LEXICON = "Deutsch";
	/**
	 * First choice when initializeDataCategoryCombo picks a default; the fallbacks are headmorph,
	 * then lexeme, then the first item.
	 */
	public final static String DEFAULT_DATACATEGORY = "lzgA";
	
	/**
	 * False until InitializeContextJob has filled every option control; UpdateSearchOptionsDataJob
	 * clears it while refetching and sets it again only on success.
	 */
	private boolean ready = false;

	/**
	 * Created once in the constructor; the initialization job logs in on it, and all later fetches
	 * and searches reuse it.
	 */
	private SearchSession searchSession;

	/**
	 * Filled by InitializeContextJob from the server and sorted in place by initializeLexicaCombo.
	 */
	private List<Resource> lexica;
	/**
	 * Replaced on each job run with the categories of the currently selected lexicon, then sorted
	 * and shown by initializeDataCategoryCombo.
	 */
	private List<DataCategory> dataCategories;

	private Label termLabel;
	private Combo termCombo;

	private Label lexLabel;
	private Combo lexCombo;

	private Label dcLabel;
	private Combo dcCombo;

	private Label conditionLabel;
	private Combo conditionCombo;
	
	private Button searchButton;
	private Button negationButton;
	private ExpandBar expandBar;
	private ExpandItem expandItem;
	private CTabFolder folder;
	
	private Composite searchOptionsPanel;
	private Composite searchPanel;
	private Composite parentComp;
	
	private ImageHyperlink lexiconInfo;
	/**
	 * Popup for lexicon or data-category descriptions; showInfo disposes and recreates it on every
	 * hover, so its focus listener has to be attached again each time.
	 */
	private BrowserInformationControl infoIControl;
	private ImageHyperlink dcInfo;

	/**
	 * Opens the search session against a fixed service endpoint. A service setup failure or a
	 * malformed endpoint is wrapped in a LexusPluginException with an ERROR status under the
	 * plug-in id, so the view cannot be created without a session.
	 */
	public LexusSearchView() throws LexusPluginException {
		try {
			this.searchSession = new SearchSession(
					"http://corpus1.mpi.nl/lex/lexus/services/LexusWebService");
		} catch (ServiceException srvEx) {
			Status status = new Status(IStatus.ERROR, "info.textgrid.lab.lexus",
					srvEx.getMessage(), srvEx);
			throw new LexusPluginException(status,
					"LEXUS search session error");
		} catch (MalformedURLException malformedURLEx) {
			Status status = new Status(IStatus.ERROR, "info.textgrid.lab.lexus",
					malformedURLEx.getMessage(), malformedURLEx);
			throw new LexusPluginException(status,
					"LEXUS search session error");
		}
	}

	
	/**
	 * Lays out three rows in a one-column grid: the search panel, the expand bar holding the
	 * options panel, and the results tab folder, which alone takes extra vertical space.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parentComp = parent;
		GridLayout layout = new GridLayout(1, false);
		// Every margin and spacing is zeroed so the three rows sit flush; the inner panels set
		// their own margins.
		layout.marginWidth = layout.marginHeight = layout.marginTop =
				layout.marginLeft = layout.marginRight = layout.marginBottom = 
						layout.horizontalSpacing = layout.verticalSpacing = 0;
		parentComp.setLayout(layout);
		
		searchPanel = new Composite(parentComp,SWT.NONE);
		searchPanel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Three columns: label, term combo (takes the extra width), Search button.
		layout = new GridLayout(3, false);
		layout.marginHeight=0;
		layout.marginWidth=0;
		layout.marginTop=4;
		layout.marginLeft=4;
		layout.marginRight=4;
		layout.marginBottom=4;
		searchPanel.setLayout(layout);
		
		expandBar = new ExpandBar(parentComp,SWT.NO_SCROLL);
		expandBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		expandBar.setToolTipText("Show advanced search options");
		
		searchOptionsPanel =
				new Composite(expandBar,SWT.NONE);
		searchOptionsPanel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));
		// Eight columns. The first row holds the lexicon and data-category groups of four cells
		// each (label, combo, info icon, spacer). The second row holds the condition label and
		// combo, two spacers and the negation checkbox.
		layout = new GridLayout(8, false);
		layout.marginHeight=0;
		layout.marginWidth=0;
		layout.marginTop=0;
		layout.marginLeft=0;
		layout.marginRight=0;
		layout.marginBottom=0;
		searchOptionsPanel.setLayout(layout);
		

		termLabel = new Label(searchPanel, SWT.NONE);
		termLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		termLabel.setText("Search Term");
		
		termCombo = new Combo(searchPanel, SWT.BORDER | SWT.DROP_DOWN);
		termCombo.setToolTipText("Enter one or more words to search in LEXUS");
		// Pressing Enter in the term combo fires DefaultSelection and runs doSearch, which still
		// requires the button to be enabled.
		termCombo.addListener(SWT.DefaultSelection,
				new SearchDefaultSelectionListener());
		// Keeps the button's enabled state in step with the typed text.
		termCombo.addKeyListener(new SearchButtonEnablerListener());
		termCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
			
		searchButton = new Button(searchPanel, SWT.PUSH);
		searchButton.setText("Search");
		// Starts disabled and is enabled here only if the combo already has text.
		searchButton.setEnabled(false);
		searchButton.addSelectionListener(new searchButtonClickedListener());
		if(termCombo.getText()!=null && termCombo.getText().length()>0){
			searchButton.setEnabled(true);
		}
		
		lexLabel = new Label(searchOptionsPanel, SWT.NONE);
		lexLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lexLabel.setText("Target lexicon");

		lexCombo = new Combo(searchOptionsPanel, SWT.READ_ONLY);
		lexCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		lexCombo.setToolTipText("Select the lexicon where you want to conduct your search");
		// Changing the lexicon schedules a job that refetches that lexicon's data categories.
		lexCombo.addSelectionListener(new LexiconChangedListener());
		
		// Each info icon gets its own Image; both are disposed in the dispose listener below.
		Image img = Activator.getImageDescriptor("resources/icons/info_12x12.png").createImage();
		lexiconInfo= new ImageHyperlink(searchOptionsPanel, SWT.NONE);
		lexiconInfo.setImage(img);
		// showInfo checks the 'name' data key to decide which combo's description to show.
		lexiconInfo.setData("name", "lexiconInfo");
		lexiconInfo.addListener(SWT.MouseEnter, new LabelMouseEnterExitListener());
		lexiconInfo.addListener(SWT.MouseExit, new LabelMouseEnterExitListener());
		// Clicking gives the popup focus, which keeps it open after the mouse leaves, because
		// hideInfo skips a focused popup.
		lexiconInfo.addListener(SWT.MouseDown, new LabelMouseClickListener());

		// Spacer filling the fourth cell of the lexicon group.
		Label dummyLabel2=new Label(searchOptionsPanel, SWT.NONE);
		
		
		dcLabel = new Label(searchOptionsPanel, SWT.NONE);
		dcLabel.setText("Target Datacategory");
		
		dcCombo = new Combo(searchOptionsPanel, SWT.READ_ONLY);	
		dcCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		dcCombo.setToolTipText("Select the datacategory where you want to conduct your search");
		
		img = Activator.getImageDescriptor("resources/icons/info_12x12.png").createImage();
		dcInfo= new ImageHyperlink(searchOptionsPanel, SWT.FLAT);
		dcInfo.setImage(img);
		dcInfo.setData("name", "dcInfo");
		dcInfo.addListener(SWT.MouseEnter, new LabelMouseEnterExitListener());
		dcInfo.addListener(SWT.MouseExit, new LabelMouseEnterExitListener());
		dcInfo.addListener(SWT.MouseDown , new LabelMouseClickListener());

		Label dummyLabel1=new Label(searchOptionsPanel, SWT.NONE);
		
		
		conditionLabel = new Label(searchOptionsPanel, SWT.NONE);
		conditionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		conditionLabel.setText("Search condition");
		
		conditionCombo = new Combo(searchOptionsPanel, SWT.READ_ONLY);
		conditionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		conditionCombo.setToolTipText("Chose the condition you want to base your search");
		
		Label dummyLabel3=new Label(searchOptionsPanel, SWT.NONE);
		Label dummyLabel4=new Label(searchOptionsPanel, SWT.NONE);
		
		
		negationButton = new Button(searchOptionsPanel, SWT.CHECK);
		negationButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		negationButton.setText("is negated");
		negationButton.setToolTipText("Check this box to retrive the results which DO NOT match your search request");
		
		// Index 0 makes this the bar's first item. It starts collapsed, with its height set to the
		// options panel's preferred height, which is computed now that the panel holds all its
		// children.
		expandItem = new ExpandItem(expandBar, SWT.NONE, 0);
		expandItem.setExpanded(false);
		expandItem.setText("Advanced search options");
		expandItem.setHeight(searchOptionsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandItem.setControl(searchOptionsPanel);
		expandBar.addExpandListener(new TreeExpandListener());
		
		// addResult adds results tabs here; the folder takes all remaining vertical space.
		folder = new CTabFolder(parentComp, SWT.BORDER);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		folder.setSimple(false);
		parentComp.pack();
		
		// Disables the options and starts the background initialization; it must come after all
		// widgets exist, because the job's syncExec blocks use them.
		initializeData();
		
		// Created here so that hideInfo and the F2 filter have a control before the first hover;
		// showInfo replaces it.
		infoIControl=new BrowserInformationControl(
				lexiconInfo.getShell(),
				JFaceResources.DIALOG_FONT, 
				"Press 'F2' or click to focus");
		infoIControl.addFocusListener(new InfoControlFocusListener());
		
		// Display-wide filter: releasing F2 anywhere in the application focuses the popup, so the
		// filter has to be removed when the view is disposed.
		final Listener f2Filter = new Listener(){

			@Override
			public void handleEvent(Event e) {
				if(e.keyCode == SWT.F2){
					infoIControl.setFocus();
			             }				
			}
	     };
		Display.getDefault().addFilter( SWT.KeyUp, f2Filter);
		// On disposal of the view's parent, removes the filter and frees the two icon images.
		parentComp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Display.getDefault().removeFilter(SWT.KeyUp, f2Filter);
				lexiconInfo.getImage().dispose();
				dcInfo.getImage().dispose();
			}
		});
	}
	
	private class SearchDefaultSelectionListener implements Listener
    {
        public void handleEvent( Event e )
        {
        	doSearch();
        }
    }
	
	private class searchButtonClickedListener extends SelectionAdapter{

		@Override
		public void widgetSelected(SelectionEvent e) {
			doSearch();
		}
		
	}
	
	/**
	 * Re-evaluates the Search button after each key release. Enter is skipped because it has
	 * already started a search through DefaultSelection. Nothing changes while the condition combo
	 * is disabled, that is while the options load, so typing cannot enable the button before the
	 * jobs finish.
	 */
	private class SearchButtonEnablerListener extends KeyAdapter{
		
		@Override
		public void keyReleased(KeyEvent e) {
			super.keyReleased(e);
			if(e.character!=SWT.CR && conditionCombo.isEnabled()){
				String s = termCombo.getText().trim();
				searchButton.setEnabled(s.length()>0);
			}
		}
		
	}
	
	/**
	 * Single and default selection of a lexicon both lead to the same refetch.
	 */
	private class LexiconChangedListener extends SelectionAdapter{
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			updateDataOnLexiconChange();			
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			updateDataOnLexiconChange();	
		}
		
		/**
		 * Schedules a new job for each change.
		 */
		private void updateDataOnLexiconChange(){
			UpdateSearchOptionsDataJob updateSearchOptionsDataJob =
					new UpdateSearchOptionsDataJob();
			updateSearchOptionsDataJob.schedule();	
		}
	}
	
	/**
	 * Shows the description popup on mouse enter and hides it on mouse exit.
	 */
	private class LabelMouseEnterExitListener implements Listener {

		@Override
		public void handleEvent(Event e) {
			
			Widget infoWidget = e.widget;
					
			switch (e.type) {
			
			case SWT.MouseEnter:
				showInfo(infoWidget);
				break;
			case SWT.MouseExit:
				hideInfo();				
				break;
			case SWT.MouseHover :
				showInfo(infoWidget);	
			}
		}
		
		/**
		 * A focused popup stays visible; InfoControlFocusListener hides it once it loses focus.
		 */
		private void hideInfo(){
			if(!infoIControl.isFocusControl()){
				infoIControl.setVisible(false);		
			}
			parentComp.layout();
		}
		
				
		/**
		 * Rebuilds the popup, fills it with the description of the item currently selected in the
		 * matching combo, sizes it and places it under the cursor.
		 */
		private void showInfo(Widget a_callerWidget){
			
			// Recreating the control on every hover means no content or size from the previous
			// popup carries over.
			infoIControl.dispose();
			infoIControl=new BrowserInformationControl(
					lexiconInfo.getShell(),
					JFaceResources.DIALOG_FONT, 
					"Press 'F2' or click to focus");
			infoIControl.addFocusListener(new InfoControlFocusListener());
			
			if(!infoIControl.isVisible()){
				String description;
				// The icon's 'name' data picks the source: lexiconInfo reads the selected
				// lexicon's Resource, and any other icon reads the selected DataCategory; both are
				// looked up by the combo's current text.
				if(a_callerWidget.getData("name").equals("lexiconInfo")){
					description = 
							((Resource) lexCombo.getData(lexCombo.getText()))
							.getLexiconInformation().getDescription();
				} else {
					description = 
							((DataCategory) dcCombo.getData(dcCombo.getText()))
							.getDescription();
				}
				// A null or empty description shows a fixed plain message instead of HTML.
				if(description == null || description.equals("")){
					infoIControl.setInput("No description available!");
				} else {
					infoIControl.setInput(createHTMLInfo(description));
				}
				// Limits the popup to the size of 128 by 512 characters in the dialog font; the
				// size hint then gets 20 extra pixels of height.
				infoIControl.setSizeConstraints(
						infoIControl.computeSizeConstraints(128,512).x,
						infoIControl.computeSizeConstraints(128,512).y);
				infoIControl.setSize(
						infoIControl.computeSizeHint().x,
						infoIControl.computeSizeHint().y+20);
				
				// place the popup centered horizontally just below the cursor
				Point infoLocation = new Point(
						lexiconInfo.getDisplay().getCursorLocation().x-(infoIControl.computeSizeHint().x/2),
						lexiconInfo.getDisplay().getCursorLocation().y+5);
				infoIControl.setLocation(infoLocation);
				parentComp.layout();
				infoIControl.setVisible(true);			
			}
		}		
	}
	
	
	/**
	 * A click on an info icon focuses the popup, and with focus the popup survives MouseExit.
	 */
	private class LabelMouseClickListener implements Listener{

		@Override
		public void handleEvent(Event event) {
			infoIControl.setFocus();		
		}
        
	}
	
	/**
	 * Switches the bar's tooltip to match the expanded state and lays the view out again.
	 */
	private class TreeExpandListener extends ExpandAdapter{

		@Override
		public void itemExpanded(ExpandEvent e) {
			expandBar.setToolTipText("Hide advanced search options");
			asyncLayout();	
		}

		@Override
		public void itemCollapsed(ExpandEvent e) {
			expandBar.setToolTipText("Show advanced search options");
			asyncLayout();
		}
		
		/**
		 * Posts the layout to run after the current expand event finishes, so the parent lays out
		 * with the item's new state.
		 */
		private void asyncLayout(){
			Display.getCurrent().asyncExec(
					new Runnable(){

						@Override
						public void run() {
							parentComp.layout();							
						}		
					});			
		}
	}
	
	/**
	 * Hides the popup when it loses focus; hideInfo leaves a focused popup alone, so this listener
	 * is what closes it.
	 */
	private class InfoControlFocusListener implements FocusListener{

		@Override
		public void focusLost(FocusEvent e) {
			infoIControl.setVisible(false);			
		}

		@Override
		public void focusGained(FocusEvent e) {
		}
		
	}
	
	/**
	 * Wraps the escaped description in a minimal HTML 4.01 document with a fixed background
	 * colour. Carriage returns become <br> only after escaping, so those tags are not escaped
	 * themselves; for example a<b followed by \r and c becomes a&lt;b<br>c. A lone \n passes
	 * through unchanged.
	 */
	private String createHTMLInfo(String a_informationString){
		
		StringBuilder infoString = new StringBuilder("<!DOCTYPE HTML PUBLIC " +
				
				"\"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
				"\"http://www.w3.org/TR/html4/loose.dtd\">" +
				"<BODY BGCOLOR=\"#FFFACD\">");
		
		a_informationString = escapeHtml(a_informationString).replace("\r", "<br>");
		infoString.append(a_informationString);		
		infoString.append("</BODY>");
		
		return infoString.toString();		
	}
	
	/**
	 * Replaces the five HTML-special characters with entities in one pass and copies every other
	 * character unchanged; for example Tom's <b> becomes Tom&#39;s &lt;b&gt;.
	 */
	private static String escapeHtml(String a_text){
		StringBuilder escaped = new StringBuilder(a_text.length());
		for (int i = 0; i < a_text.length(); i++) {
			char c = a_text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Runs a search with the current term and option selections. Checking that the button is
	 * enabled holds the Enter key to the same rule as the button, so nothing runs while the
	 * options load or while the term is blank. A new term is added to the combo history once.
	 */
	public void doSearch(){
		String searchString = termCombo.getText().trim();
		if(searchString.length()>0 && searchButton.isEnabled()){
			if(termCombo.indexOf(searchString)==-1){
				termCombo.add(searchString);
			}
	
			// Lexicon, data category and condition are read back from each combo's data, keyed by
			// its visible text.
			Resource resource = 
					(Resource) lexCombo.getData(lexCombo.getText());
			DataCategory datacategory = 
					(DataCategory) dcCombo.getData(dcCombo.getText());
			SearchCondition searchCondition = 
					(SearchCondition) conditionCombo.getData(conditionCombo.getText());
	
			// The searcher carries display names along with the ids, so addResult can build a
			// readable tab title from it.
			LexusSearcher lexusSearcher = new LexusSearcher(
					searchSession,
					resource.getId(), resource.getLexiconInformation().getName(),
					datacategory.getId(), datacategory.getName(),
					searchString, searchCondition, negationButton.getSelection());
	
			lexusSearcher.search();
		}
	}

	/**
	 * Adds a results tab titled from the searcher's condition, negation, term, data category and
	 * lexicon names, and selects it when activate is true. The term is added to the combo history
	 * if it is not there yet.
	 */
	public void addResult(LexusSearchResult searchResult,
			LexusSearcher a_lexusSearcher, boolean activate) {
		String searchString = a_lexusSearcher.getSearchString();
		if(termCombo.indexOf(searchString)==-1){
			termCombo.add(searchString);
		}
		
		String tabTitle =
				a_lexusSearcher.getCondition().getConditionString();
		// Negation inserts 'not': a one-word condition gets ' not ' appended, and a multi-word one
		// has each space replaced by ' not ', so a condition like 'begins with' becomes 'begins
		// not with'.
		if(a_lexusSearcher.getNegation()){
			if(!tabTitle.contains(" ")){
				tabTitle += " not ";
			} else {
				tabTitle = tabTitle.replace(" ", " not ");
			}
		}
		
		// Example without negation: condition contains, term Haus, category lexeme and lexicon
		// Deutsch give the title contains 'Haus' in 'lexeme' of 'Deutsch'.
		tabTitle += " '"+searchString+"' in '"+
				a_lexusSearcher.getDataCategoryDisplayName()+"' of '"
				+a_lexusSearcher.getResourceDisplayName()+"'";
				
		ResultsTab tab = new ResultsTab(folder, tabTitle,
				searchResult,
				a_lexusSearcher);
		if(activate)folder.setSelection(tab.getTab());
		parentComp.layout();
	}

	/**
	 * Disables every options control before the job starts, so no lexicon change or search runs
	 * against empty combos; the job enables them again.
	 */
	private void initializeData() {

		for (Control child : searchOptionsPanel.getChildren()) {
			child.setEnabled(false);
		}
		
		InitializeContextJob initializeContextJob = new InitializeContextJob();
		initializeContextJob.schedule();
	}

	/**
	 * Runs once per view creation: logs in, fetches the lexica and then the selected lexicon's
	 * data categories, and fills all option controls. Any fetch error is logged and returned as
	 * the job's status, and the options then stay disabled.
	 */
	private class InitializeContextJob extends Job {

		/**
		 * Selected lexicon, passed from the UI thread to the job thread through the first syncExec
		 * block.
		 */
		private Resource lexicon;

		public InitializeContextJob() {
			super("Initializing...");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// Progress units: 10 for login, 50 for the lexica, 38 for the data categories and 2
			// for filling the controls, 100 in total.
			monitor.beginTask("Quering server...", 100);
			monitor.subTask("connecting...");
			// The inner catches turn each checked exception into a LexusPluginException with an
			// ERROR status; the outer catch logs it and ends the job with that status.
			try {
				try {
					// Login has to succeed before any fetch on the session.
					searchSession.login(
							"LEXUS_USERNAME",
							"LEXUS_PASSWORD");
				} catch (nl.mpi.lexicon.service.client.SecurityException secEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", secEx.getMessage(), secEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (RemoteException remEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", remEx.getMessage(), remEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				}
				monitor.worked(10);
				monitor.subTask("fetching lexica");
				try {
					lexica = searchSession.getResourcesResult().getResources();
				} catch (JAXBException jaxbEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", jaxbEx.getMessage(), jaxbEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (nl.mpi.lexicon.service.client.SecurityException secEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", secEx.getMessage(), secEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (RemoteException remEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", remEx.getMessage(), remEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (UnsupportedEncodingException uee) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", uee.getMessage(),
							uee);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				}
			} catch (LexusPluginException leEx) {
				Logger.logException(leEx);
				return leEx.getStatus();
			}
			monitor.worked(50);
			monitor.subTask("fetching data categories");
			// Combos may only be used on the UI thread. Filling the lexicon list and reading its
			// selection run there synchronously, before the data-category fetch needs the lexicon
			// id.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					initializeLexicaCombo();
					lexicon = (Resource) lexCombo.getData(lexCombo
							.getText());
				}
			});
			try {
				try {
					dataCategories = searchSession.getDataCategoriesResult(
							lexicon.getId()).getDataCategories();
				} catch (JAXBException jaxbEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", jaxbEx.getMessage(), jaxbEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (nl.mpi.lexicon.service.client.SecurityException secEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", secEx.getMessage(), secEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (RemoteException remEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", remEx.getMessage(), remEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (UnsupportedEncodingException uee) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", uee.getMessage(),
							uee);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				}
			} catch (LexusPluginException leEx) {
				Logger.logException(leEx);
				return leEx.getStatus();
			}
			monitor.worked(38);
			monitor.subTask("ready!");
			// Back on the UI thread: fills the remaining controls, enables the options again,
			// enables Search if text was typed in the meantime, and marks the view ready.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					initializeDataCategoryCombo();
					initializeConditionCombo();
					initializeNegationButton();
					for (Control child : searchOptionsPanel
							.getChildren()) {
						child.setEnabled(true);
					}
					if(termCombo.getText()!=null && termCombo.getText().length()>0){
						searchButton.setEnabled(true);
					}
					
					setReady(true);
				}
			});
			monitor.worked(2);
			monitor.done();
			return Status.OK_STATUS;
		}
	}
	/**
	 * Refetches data categories after a lexicon change, keeping the options disabled and showing a
	 * Loading... placeholder until the fetch ends.
	 */
	private class UpdateSearchOptionsDataJob extends Job{
		
		/**
		 * Id of the newly selected lexicon, read on the UI thread and used by the fetch on the job
		 * thread.
		 */
		private String lexiconId;
		public UpdateSearchOptionsDataJob() {
			super("Updating datacategories...");
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			
			// setReady only writes a field, so it is called directly from the job thread.
			setReady(false);
			
			monitor.beginTask("Quering server...", IProgressMonitor.UNKNOWN);
			
			// Disables Search and every option, including the lexicon combo, so no further change
			// or search can start until this job ends.
			Display.getDefault().syncExec(new Runnable(){
					public void run() {
						searchButton.setEnabled(false);
						for (Control child : searchOptionsPanel.getChildren()) {
							child.setEnabled(false);
						}
						dcCombo.removeAll();
						dcCombo.add("Loading...");
						dcCombo.select(0);
						parentComp.layout();
						lexiconId = ((Resource) lexCombo.getData(lexCombo
								.getText())).getId();
					}
				});
				
			try {
				try {
					dataCategories = searchSession.getDataCategoriesResult(
							lexiconId).getDataCategories();
				} catch (JAXBException jaxbEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", jaxbEx.getMessage(), jaxbEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (nl.mpi.lexicon.service.client.SecurityException secEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", secEx.getMessage(), secEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (RemoteException remEx) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", remEx.getMessage(), remEx);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				} catch (UnsupportedEncodingException uee) {
					Status status = new Status(IStatus.ERROR,
							"info.textgrid.lab.lexus", uee.getMessage(),
							uee);
					throw new LexusPluginException(status,
							"LEXUS search session error");
				}
			} catch (LexusPluginException leEx) {
				// On failure the data-category combo is emptied and only the lexicon combo is
				// enabled again, so another lexicon can be picked; the other options and Search
				// stay disabled and ready stays false.
				Logger.logException(leEx);
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						dcCombo.removeAll();
						lexCombo.setEnabled(true);
					}
				});
				return leEx.getStatus();
			}

			// On success the new categories fill the combo and the controls are enabled again.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					initializeDataCategoryCombo();
					for (Control child : searchOptionsPanel
							.getChildren()) {
						child.setEnabled(true);
					}
					if(termCombo.getText()!=null && termCombo.getText().length()>0){
						searchButton.setEnabled(true);
					}
				}
			});

			monitor.done();
			setReady(true);

			return Status.OK_STATUS;
		}
	}

	/**
	 * Sorts the lexica in place by Resource's natural order, then adds each name to the combo and
	 * maps it to its Resource.
	 */
	private void initializeLexicaCombo() {
		lexCombo.removeAll();
		Collections.sort(lexica);
		for (Iterator<Resource> it = lexica.iterator(); it.hasNext();) {
			Resource lexicon = it.next();
			String name = lexicon.getLexiconInformation().getName();
			lexCombo.add(name);
			lexCombo.setData(name, lexicon);
		}

		if (lexCombo.indexOf(DEFAULT_LEXICON) != -1) {
			lexCombo.select(lexCombo.indexOf(DEFAULT_LEXICON));
		} else {
			lexCombo.select(0);
		}
	}

	/**
	 * Sorts and lists the data categories, making the display names unique because each name is
	 * also the data key.
	 */
	private void initializeDataCategoryCombo() {
		dcCombo.removeAll();
		Collections.sort(dataCategories);

		for (Iterator<DataCategory> it = dataCategories.iterator(); it
				.hasNext();) {
			DataCategory dc = it.next();
			String name = dc.getName();
			// Example with three categories named form: they become form, form 1 and form 2. For
			// the third, form is taken, so ' 1' is appended; form 1 is also taken, so the 1 is
			// deleted and 2 appended.
			if (dcCombo.indexOf(name) != -1) {
				// duplicate name: append a running number until it is unique
				StringBuffer buf = new StringBuffer(dc.getName());

				int i = 1;
				while (dcCombo.indexOf(buf.toString()) != -1) {
					if (i > 1) {
						buf.deleteCharAt(buf.lastIndexOf(String.valueOf(i - 1)));
					} else {
						buf.append(" ");
					}
					buf.append(String.valueOf(i++));
				}
				name = buf.toString();
				dcCombo.add(name);
			} else {
				dcCombo.add(name);
			}
			dcCombo.setData(name, dc);
		}

		// Preference order: DEFAULT_DATACATEGORY, then headmorph, then lexeme, otherwise the first
		// entry.
		if (dcCombo.indexOf(DEFAULT_DATACATEGORY) != -1) {
			dcCombo.select(dcCombo.indexOf(DEFAULT_DATACATEGORY));
		} else if (dcCombo.indexOf("headmorph") != -1) {
			dcCombo.select(dcCombo.indexOf("headmorph"));
		} else if (dcCombo.indexOf("lexeme") != -1) {
			dcCombo.select(dcCombo.indexOf("lexeme"));
		} else {
			dcCombo.select(0);
		}
	}

	/**
	 * Lists every SearchCondition by its condition string, keys the enum constant by that string,
	 * and preselects the session's default condition.
	 */
	private void initializeConditionCombo() {
		conditionCombo.removeAll();
		for (SearchCondition searchCondition : SearchCondition.values()) {
			conditionCombo.add(searchCondition.getConditionString());
			conditionCombo.setData(searchCondition.getConditionString(),
					searchCondition);
		}
		conditionCombo.select(conditionCombo
				.indexOf(SearchSession.DEFAULT_CONDITION.getConditionString()));
	}
	
	/**
	 * Resets negation to the session's default.
	 */
	private void initializeNegationButton(){
		negationButton.setSelection(SearchSession.DEFAULT_NEGATION);
	}

	/**
	 * Focus goes to the results folder, not to the term box.
	 */
	@Override
	public void setFocus() {
		folder.setFocus();
	}

	public String getSearchTerm() {
		return termCombo.getText();
	}
	
	/**
	 * Only sets the text; the Search button state does not change here, because the key listener
	 * reacts only to typing.
	 */
	public void setSearchTerm(String a_searchTerm){
		termCombo.setText(a_searchTerm);
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
}
