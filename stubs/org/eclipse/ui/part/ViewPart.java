/*
 * Stand-in for the Eclipse workbench's ViewPart: the workbench needs OSGi and
 * does not run here, so this holds only what a view must implement.
 */
package org.eclipse.ui.part;

import org.eclipse.swt.widgets.Composite;

public abstract class ViewPart {

	public abstract void createPartControl(Composite parent);

	public abstract void setFocus();
}
