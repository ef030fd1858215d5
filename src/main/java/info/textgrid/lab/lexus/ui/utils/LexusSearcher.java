/*
 * Holds the fixed parameters of one LEXUS search and runs it as a background Eclipse job. search()
 * schedules the job, whose run calls the search session off the UI thread. On success it hands the
 * result and this searcher to the LexusSearchView on the UI thread. On failure it wraps the error
 * in a LexusPluginException, logs it and ends the job with its ERROR status, so no result reaches
 * the view. The getters give back the parameters, with display names kept alongside the ids that
 * the search itself uses.
 */
package info.textgrid.lab.lexus.ui.utils;

import info.textgrid.lab.lexus.LexusPluginException;
import info.textgrid.lab.lexus.ui.LexusSearchView;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

import javax.xml.bind.JAXBException;

import nl.mpi.lexicon.service.client.domain.LexusSearchResult;
import nl.mpi.lexicon.service.client.domain.SearchCondition;
import nl.mpi.lexicon.service.client.utils.SearchSession;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.xml.ui.internal.Logger;

public class LexusSearcher {

	private final SearchSession searchSession;
	private final String resourceId;
	private final String resourceDisplayName;
	private final String dataCategoryId;
	private final String dataCategoryDisplayName;
	private final String searchString;
	private final SearchCondition condition;
	private final boolean negation;

	public LexusSearcher(SearchSession a_searchSession, String a_resourceId,
			String a_resourceDisplayName, String a_dataCategoryId,
			String a_dataCategoryDisplayName, String a_searchString,
			SearchCondition a_condition, boolean a_negation) {
		searchSession = a_searchSession;
		resourceId = a_resourceId;
		resourceDisplayName = a_resourceDisplayName;
		dataCategoryId = a_dataCategoryId;
		dataCategoryDisplayName = a_dataCategoryDisplayName;
		searchString = a_searchString;
		condition = a_condition;
		negation = a_negation;
	}

	/**
	 * Returns at once; the result reaches the view later from the job, not as a return value.
	 */
	public void search() {
		new SearchJob().schedule();
	}

	private class SearchJob extends Job {

		public SearchJob() {
			super("Searching LEXUS...");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			final LexusSearchResult result;
			try {
				result = searchSession.search(resourceId, dataCategoryId,
						searchString, condition, negation);
			} catch (JAXBException | nl.mpi.lexicon.service.client.SecurityException
					| RemoteException | UnsupportedEncodingException ex) {
				Status status = new Status(IStatus.ERROR,
						"info.textgrid.lab.lexus", ex.getMessage(), ex);
				LexusPluginException leEx = new LexusPluginException(status,
						"LEXUS search error");
				Logger.logException(leEx);
				// Returning the status instead of throwing ends the job with severity ERROR, which
				// the job manager passes to its change listeners.
				return leEx.getStatus();
			}
			// Widgets may be touched only on the UI thread, so the view lookup and update run
			// there. syncExec blocks the job until they finish, so the job ends only after the
			// result is in the view.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					LexusSearchView view = (LexusSearchView) PlatformUI
							.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().findView(LexusSearchView.ID_VIEW);
					// With true the new tab becomes the selected one, as SearchTest sees;
					// OtherPartsTest passes false and the earlier tab stays selected.
					view.addResult(result, LexusSearcher.this, true);
				}
			});
			return Status.OK_STATUS;
		}
	}

	public String getSearchString() {
		return searchString;
	}

	public SearchCondition getCondition() {
		return condition;
	}

	public boolean getNegation() {
		return negation;
	}

	public String getDataCategoryDisplayName() {
		return dataCategoryDisplayName;
	}

	public String getResourceDisplayName() {
		return resourceDisplayName;
	}
}
