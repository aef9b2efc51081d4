package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.rmaserver.server.java.rest.NdRmaRestAPIAsyncBackgroundStatus;
import com.quarilix.rmaserver.server.java.rest.NdRmaRestAPIBackgroundStatusListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the project background status records by operation id, so that the operations endpoint
 * can answer a status for an id that a project or lifecycle request returned: all listeners share
 * the records.
 */
public class NdRmaProjectBackgroundStatusListener implements NdRmaRestAPIBackgroundStatusListener
{
    /**
     * Static, so records added through one listener are read through any other. The methods lock
     * only their own listener; the concurrent map keeps calls through different listeners apart.
     */
    private static final Map<String, NdProjectStatusV1> statuses = new ConcurrentHashMap<String, NdProjectStatusV1>();

    /**
     * A registered record is stored again under its id; records never added are ignored.
     */
    public synchronized void onUpdate(NdRmaRestAPIAsyncBackgroundStatus updatedTask)
    {
        String id = updatedTask.getOperationId();
        // An update never registers a record, and one of another type is ignored rather than cast.
        if (id != null && statuses.containsKey(id) && updatedTask instanceof NdProjectStatusV1)
        {
            statuses.put(id, (NdProjectStatusV1) updatedTask);
        }
    }

    public String generateOperationId()
    {
        return UUID.randomUUID().toString();
    }

    public synchronized NdRmaRestAPIAsyncBackgroundStatus getRmaRestAPIBackgrounStatus(String operationId)
    {
        return operationId == null ? null : statuses.get(operationId);
    }

    /**
     * Drops the records that are done.
     */
    public synchronized void cleanupRmaRestAPIBackgrounStatus()
    {
        for (Iterator<Map.Entry<String, NdProjectStatusV1>> it = statuses.entrySet().iterator(); it.hasNext();)
        {
            // Records not done stay so they can still be polled; after this a done record's id
            // reads as null.
            if (it.next().getValue().isDone())
            {
                it.remove();
            }
        }
    }

    /**
     * Registers the record under its operation id, giving it one first if it has none.
     */
    public synchronized void addRmaRestAPIAsyncBackgroundStatus(NdRmaRestAPIAsyncBackgroundStatus progress)
    {
        // A caller-set id is kept, so adding again under it replaces the earlier record.
        if (progress.getOperationId() == null)
        {
            progress.setOperationId(generateOperationId());
        }
        progress.setListener(this);
        // A record that is not NdProjectStatusV1 fails this cast after it was given its id and
        // listener, and is not stored.
        statuses.put(progress.getOperationId(), (NdProjectStatusV1) progress);
    }

    /**
     * Gives the record an operation id and this listener and registers it, so the id handed out
     * (an import's Location, a lifecycle task) can be read while the work runs.
     */
    public NdRmaRestAPIAsyncBackgroundStatus createRmaAPIBackgroudStatusTracker(NdRmaRestAPIAsyncBackgroundStatus parentProgress)
    {
        addRmaRestAPIAsyncBackgroundStatus(parentProgress);
        return parentProgress;
    }

    /**
     * A copy of the registered records by operation id.
     */
    public synchronized HashMap<String, NdProjectStatusV1> getProjectStatusTracker()
    {
        // A copy, so callers neither see later changes nor change the records kept.
        return new HashMap<String, NdProjectStatusV1>(statuses);
    }
}
