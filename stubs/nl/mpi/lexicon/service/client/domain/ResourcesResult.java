/*
 * Stand-in for the LEXUS web service client library, which can't be had here.
 */
package nl.mpi.lexicon.service.client.domain;

import java.util.List;

public class ResourcesResult {

	private final List<Resource> resources;

	public ResourcesResult(List<Resource> resources) {
		this.resources = resources;
	}

	public List<Resource> getResources() {
		return resources;
	}
}
