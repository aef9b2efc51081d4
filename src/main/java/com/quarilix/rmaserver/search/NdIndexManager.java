package com.quarilix.rmaserver.search;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A search index kept in a folder: the documents (maps of field name to value) in one JSON file,
 * and a lock file while a writer holds the index. Writers of any process exclude each other;
 * readers and searchers read the last committed documents.
 */
public class NdIndexManager {

    static final String DOCUMENTS_FILE = "documents.json";
    static final String LOCK_FILE = "write.lock";

    private static final ObjectMapper mapper = new ObjectMapper();

    private File indexDir;

    NdIndexManager(String indexLocation) {
        indexDir = new File(indexLocation);
    }

    /**
     * exists, createIndex and getTotalNumOfDocs use the location passed in, not the folder given
     * at construction.
     */
    public boolean exists(String indexLocation) {
        return new File(indexLocation, DOCUMENTS_FILE).exists();
    }

    /**
     * Creates the index at the location if there is none; an existing index is kept.
     */
    public void createIndex(String indexLocation) throws IOException, NdIndexLockedException {
        File dir = new File(indexLocation);
        // The file is checked once without the lock for a quick return, then again under it, since
        // another writer may create the index in between.
        if (new File(dir, DOCUMENTS_FILE).exists())
            return;
        File lock = lock(dir);
        try {
            if (!new File(dir, DOCUMENTS_FILE).exists())
                store(dir, new ArrayList<Map<String,Object>>());
        } finally {
            // The lock is released even if writing the empty index fails.
            lock.delete();
        }
    }

    public int getTotalNumOfDocs(String indexLocation) {
        try {
            return load(new File(indexLocation)).size();
        } catch (IOException ex) {
            // An unreadable documents file counts as 0 documents; a missing one loads as empty.
            return 0;
        }
    }

    public NdIndexWriter getIndexWriter() throws IOException, NdIndexLockedException {
        File lock = lock(indexDir);
        try {
            return new NdIndexWriter(this, lock, load(indexDir));
        } catch (IOException ex) {
            // Without this the lock file would remain, and every later writer would get
            // NdIndexLockedException.
            lock.delete();
            throw ex;
        }
    }

    public NdIndexReader getIndexReader() throws IOException {
        return new NdIndexReader(load(indexDir));
    }

    public NdIndexSearcher getIndexSearcher() throws IOException {
        return new NdIndexSearcher(load(indexDir));
    }

    /**
     * Readers and searchers load the committed documents when they are opened, so there is
     * nothing held here to refresh.
     */
    public void refreshIndex() {
    }

    /**
     * Removes the index files; the writer passed in must hold the index, and is closed.
     */
    public void deleteIndex(String indexLocation, NdIndexWriter writer) throws IOException {
        File dir = new File(indexLocation);
        // The writer still holds the lock while the file is deleted, and is closed only
        // afterwards.
        writer.discard();
        Files.deleteIfExists(new File(dir, DOCUMENTS_FILE).toPath());
        writer.close();
    }

    void commit(List<Map<String,Object>> documents) throws IOException {
        store(indexDir, documents);
    }

    private static File lock(File dir) throws IOException, NdIndexLockedException {
        Files.createDirectories(dir.toPath());
        File lock = new File(dir, LOCK_FILE);
        try {
            // createFile fails if the file exists, so only one writer in any process holds the
            // lock, until the lock file is deleted.
            Files.createFile(lock.toPath());
        } catch (FileAlreadyExistsException ex) {
            throw new NdIndexLockedException("The search index " + dir + " is locked by another writer.");
        }
        return lock;
    }

    private static List<Map<String,Object>> load(File dir) throws IOException {
        File file = new File(dir, DOCUMENTS_FILE);
        if (!file.exists())
            return new ArrayList<Map<String,Object>>();
        return mapper.readValue(file, new TypeReference<List<LinkedHashMap<String,Object>>>() {})
                .stream().map(m -> (Map<String,Object>) m).collect(java.util.stream.Collectors.toList());
    }

    private static void store(File dir, List<Map<String,Object>> documents) throws IOException {
        Files.createDirectories(dir.toPath());
        File tmp = new File(dir, DOCUMENTS_FILE + ".tmp");
        // The documents go to a temporary file first, so a failed write leaves documents.json as
        // it was.
        mapper.writeValue(tmp, documents);
        Files.move(tmp.toPath(), new File(dir, DOCUMENTS_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
