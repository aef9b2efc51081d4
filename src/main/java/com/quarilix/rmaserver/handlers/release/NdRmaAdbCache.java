/*
 * Holds, for one project and its repository name, the map returned by the LCM data accessor's
 * getApprovedLcmProcessActions for the project's non-system directory locations. The constructor
 * gathers the locations, init runs the lookup, and clear drops the result; getLocationVersionMap
 * returns null before init and after clear.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NdRmaAdbCache {
	private String repositoryName;
	private NdLocation projectLocation;
	private Map locationVersionMap;

	private List directoryLocations = new ArrayList();

	public NdRmaAdbCache(NdPromProject project) {
		this.projectLocation = project.getLocation();
		this.repositoryName = NdLcmUtils.getRepositoryName(project.getRomConnectionContext().getWorkspace());
		try {
			NdPromDirectory[] allDir = project.getAllNonSystemDirectories();

			if (allDir != null && allDir.length > 0) {
				for (int i = 0; i < allDir.length; i++) {
					directoryLocations.add(allDir[i].getLocation().toString());
				}
			} else {
				// A project with no non-system directories is queried by its own location, so the
				// list is never empty.
				directoryLocations.add(projectLocation.toString());
			}

		} catch (NdRomException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	public void init() {
		locationVersionMap = NdDataAccessorFactory.getLCMDao().getApprovedLcmProcessActions(directoryLocations, repositoryName);
	}

	public Map getLocationVersionMap() {
		return locationVersionMap;
	}

	/**
	 * The map is emptied in place before the reference is dropped, so callers still holding it see
	 * it empty.
	 */
	public void clear() {
		if (this.locationVersionMap != null) {
			this.locationVersionMap.clear();
		}
		locationVersionMap = null;
	}
}
