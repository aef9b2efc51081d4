/*
 * Holds one snapshot of function descriptors and their interface descriptors, keyed by function
 * id, together with the wall-clock time of the last store. Callers fill it with store and read it
 * through getFunctionDescriptors and getFunctionInterfaceDescriptor. isStale compares the stored
 * time with the workspace versioning timestamp, and clear resets all three fields together. Every
 * method that touches the shared fields holds this object's monitor.
 */
package com.quarilix.rmaserver.server.java.dmp.functions.endpoints;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdWorkspaceMetadataManager;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.functions.descriptor.FunctionDescriptor;
import com.fico.dmp.functions.descriptor.FunctionInterfaceDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the function descriptors and their interface descriptors by function id, stamped with the
 * time they were stored. Store, clear and the readers are synchronized.
 */
class NdRmaFunctionsCacheManager
{
	private NdLogger logger = NdLog4JConsoleFactory.getLogger(this.getClass().getName());

	/**
	 * Null before the first store and after clear; isStale treats null as an empty cache.
	 */
	private FunctionDescriptor[] functions;
	private Map<String, FunctionInterfaceDescriptor> descriptorsById = new HashMap<String, FunctionInterfaceDescriptor>();
	/**
	 * Milliseconds from System.currentTimeMillis at the last store, 0 after clear.
	 */
	private long cacheTime;

	boolean isStale(NdRmaSession rmaSession) throws NdRepositoryException
	{
		long cacheTimestamp;
		// Only the cached timestamp is read under the lock, so the repository lookup below runs
		// without holding this object's monitor and does not block store or clear.
		synchronized (this)
		{
			// An empty or cleared cache is never reported stale, so this check cannot tell a
			// caller that the cache still needs filling.
			if (cacheTime <= 0 || functions == null)
				return false;

			cacheTimestamp = cacheTime;
		}

		// True only if the workspace timestamp can be retrieved and is earlier than the cache timestamp.
		long wsTimestamp = getRepositoryTimestamp(rmaSession);
		// Example: with the cache stored at 5000, a workspace timestamp of 4000 gives true; 5000,
		// 6000 or -1 all give false.
		if (wsTimestamp == -1 || wsTimestamp >= cacheTimestamp)
			return false;

		return true;
	}

	synchronized FunctionDescriptor[] getFunctionDescriptors(NdRmaSession rmaSession) throws NdRepositoryException
	{
		// Returns the stored array itself, not a copy.
		return functions;
	}

	synchronized FunctionInterfaceDescriptor getFunctionInterfaceDescriptor(String id)
	{
		// Null for an unknown id, or for an id that was stored with a null interface descriptor.
		return (FunctionInterfaceDescriptor) descriptorsById.get(id);
	}

	synchronized void store(FunctionDescriptor[] functions, FunctionInterfaceDescriptor[] interfaceDescriptors)
	{
		// Clearing first drops ids from an earlier store that are absent from this one.
		clear();

		this.functions = functions;
		if (functions != null && functions.length > 0)
		{
			for (int functionIndex = 0; functionIndex < functions.length; ++functionIndex)
			{
				// The two arrays are matched by index, so interfaceDescriptors needs at least as
				// many entries as functions, or ArrayIndexOutOfBoundsException is thrown. A
				// repeated id keeps the descriptor from its last occurrence.
				descriptorsById.put(functions[functionIndex].getId(), interfaceDescriptors[functionIndex]);
			}
		}

		// The cache is stamped even when functions is null or empty.
		cacheTime = System.currentTimeMillis();
	}

	synchronized void clear()
	{
		functions = null;
		descriptorsById.clear();
		cacheTime = 0;
	}

	/**
	 * Walks from the session to the repository, its connection context, the workspace and its
	 * versioning metadata manager. Returns -1 when the session has no repository, the context is
	 * null or the manager is null. The casts require an NdRmaRepository2 and an
	 * NdInternalWorkspace; any other type throws ClassCastException.
	 */
	private long getRepositoryTimestamp(NdRmaSession rmaSession) throws NdRepositoryException
	{
		if (rmaSession.hasRepository())
		{
			NdRmaRepository2 rmaRepository2 = (NdRmaRepository2) rmaSession.getRepository();
			NdRomConnectionContext connectionContext = rmaRepository2.getConnectionContext();
			if (connectionContext != null)
			{
				NdInternalWorkspace workspace = (NdInternalWorkspace) connectionContext.getWorkspace();

				NdWorkspaceMetadataManager workspaceMetadataManager = workspace.getVersioningMetadataManager();
				if (workspaceMetadataManager != null)
					return workspaceMetadataManager.getTimestamp();
			}
		}

		return -1;
	}
}
