package com.quarilix.rmaserver.search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the lock of a search index and changes its documents; changes are written by commit and
 * the lock is given back by close.
 */
public class NdIndexWriter {

    private NdIndexManager manager;
    private File lock;
    private List<Map<String,Object>> documents;
    private boolean pending = false;

    NdIndexWriter(NdIndexManager manager, File lock, List<Map<String,Object>> documents) {
        this.manager = manager;
        this.lock = lock;
        this.documents = documents;
    }

    public void addDocument(Map<String,Object> document) throws IOException {
        // A copy is stored, so later changes to the caller's map do not reach the index.
        documents.add(new HashMap<String,Object>(document));
        pending = true;
    }

    /**
     * Replaces every document whose field has the value by the given one (or adds it).
     */
    public void updateDocument(String fieldName, String fieldValue, Map<String,Object> document) throws IOException {
        // Deleting first removes every match, not only one, and the document is added even when
        // nothing matched.
        deleteDocument(fieldName, fieldValue);
        addDocument(document);
    }

    public void deleteDocument(String fieldName, String fieldValue) throws IOException {
        for (Iterator<Map<String,Object>> it = documents.iterator(); it.hasNext();) {
            Object value = it.next().get(fieldName);
            if (value != null && String.valueOf(value).equals(fieldValue)) {
                it.remove();
                pending = true;
            }
        }
    }

    public void commit() throws IOException {
        if (lock == null)
            throw new IOException("The index writer is closed.");
        if (pending)
            manager.commit(new ArrayList<Map<String,Object>>(documents));
        pending = false;
    }

    /**
     * Writes changes not yet committed; a failure is reported as an unchecked exception.
     */
    public void flush() {
        // Unlike commit, a closed writer is skipped without an error.
        if (lock == null)
            return;
        try {
            commit();
        } catch (IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    void discard() {
        // Every document the writer holds is dropped, not only the changes; with pending cleared,
        // a commit right after writes nothing.
        documents.clear();
        pending = false;
    }

    /**
     * Gives back the lock; changes not committed are dropped.
     */
    public void close() {
        // Closing does not commit; calling it again does nothing more.
        if (lock != null)
            lock.delete();
        lock = null;
    }
}
