/*
 * Stand-in for the XML tooling's Logger of the host IDE, which writes to the
 * workbench's log: there is no workbench here, so it prints to standard error.
 */
package org.eclipse.wst.xml.ui.internal;

public class Logger {

	public static void logException(Throwable exception) {
		exception.printStackTrace();
	}
}
