/*
 * Stand-in for the Eclipse workbench's PlatformUI: the workbench needs OSGi and
 * does not run here. One object stands for the workbench, its active window and
 * that window's active page, which holds the views that the start put there.
 */
package org.eclipse.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.part.ViewPart;

public final class PlatformUI {

	private static final PlatformUI WORKBENCH = new PlatformUI();

	private final Map<String, ViewPart> views = new HashMap<String, ViewPart>();

	public static PlatformUI getWorkbench() {
		return WORKBENCH;
	}

	public PlatformUI getActiveWorkbenchWindow() {
		return this;
	}

	public PlatformUI getActivePage() {
		return this;
	}

	public void putView(String id, ViewPart view) {
		views.put(id, view);
	}

	public ViewPart findView(String id) {
		return views.get(id);
	}
}
