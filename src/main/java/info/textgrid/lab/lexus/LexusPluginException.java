/*
 * A checked exception that keeps an IStatus and takes that status's own exception as its cause, so
 * it can be logged and its status returned.
 */
package info.textgrid.lab.lexus;

import org.eclipse.core.runtime.IStatus;

public class LexusPluginException extends Exception {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public LexusPluginException(IStatus status, String message) {
		super(message, status.getException());
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
