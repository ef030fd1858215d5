package info.textgrid.lab.lexus;

import org.eclipse.jface.resource.ImageDescriptor;

public class Activator {

	/**
	 * Returns an image descriptor for the image file at the given path,
	 * relative to the plug-in's root.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return ImageDescriptor.createFromURL(Activator.class.getResource("/" + path));
	}
}
