/*
 * Keeps a search index of workspace instance files in step with repository events such as save,
 * delete, check-in, paste and folder changes. Each event handler normalizes the path and chooses
 * whether to remove index documents or rewrite them. It then wraps the index work in a Runnable
 * and offers it to a static bounded queue. A single static worker thread drains that queue in
 * order, so queued index changes run one after another, while loadAndIndexFiles,
 * reIndexAllDocuments and deleteDocumentsSync also run directly on the caller's thread. Writers
 * retry while the index reports NdIndexLockedException, and several keep a position so a retry
 * resumes where it stopped. If the session constructor fails, every public operation except the
 * two getters returns without doing anything.
 */
package com.quarilix.rmaserver.handlers.search;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.search.NdIndexLockedException;
import com.quarilix.rmaserver.search.NdIndexManager;
import com.quarilix.rmaserver.search.NdIndexQuery;
import com.quarilix.rmaserver.search.NdIndexReader;
import com.quarilix.rmaserver.search.NdIndexWriter;
import com.quarilix.rmaserver.search.NdSearchFactory;
import com.quarilix.rmaserver.search.NdSearchUtils;
import com.quarilix.rmaserver.search.loader.NdIFileLoader;
import com.quarilix.rmaserver.search.loader.NdInstanceFileLoaderFactory;
import com.quarilix.rmaserver.search.loader.NdInstanceFileParser;
import com.quarilix.util.logging.NdLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class NdRmaSearchHelper {

    private static final String maxRetriesText = "5";
    private static final int maxRetries = 40;

    private static final String trueText = "true";
    private static final String falseText = "false";

    /**
     * Workspace root. It serves as a file-loader base, with "/" and a relative folder appended,
     * and as the prefix cut from absolute file paths to form index ids.
     */
    private String workspacePath = null;
    /**
     * Whether the repository is version controlled; it steers the choices in handleDelete,
     * _handleDeleteUpdate, handleSave, handlePromote and handleReleaseLock.
     */
    private boolean versioned = false;
    /**
     * Passed with indexLocation to NdSearchFactory.getIndexManager on every operation, so the
     * manager is looked up each time rather than held by this object.
     */
    private String indexType = null;
    private String indexLocation = null;
    /**
     * Gate checked first by each public index operation; it stays false when the session's
     * workspace is not file based or setup throws.
     */
    private boolean repoSupported = false;

    /**
     * Stamped into the "owner" field of documents written as new or locally deleted. It is "" when
     * the connection reports no user, and remains null with the path-based constructor.
     */
    private String user = null;
    private NdRmaSession session = null;

    /**
     * Shared by all instances: fine level for traces and lock waits, severe for failures.
     */
    private static NdLogger logger = NdSearchUtils.getConsoleLogger(NdRmaSearchHelper.class.getName());

    /**
     * Shared by every instance and drained by one worker. With capacity 9999, offer returns false
     * and the task is dropped once the queue is full; callers never block.
     */
    private static BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(9999);
    /**
     * Started lazily by _initExecutor and replaced whenever it is found not alive.
     */
    private static Thread executorThread = null;

    /**
     * Session-based setup. Support needs a file-based workspace with isBKMHostEnabled false. Any
     * exception while reading the workspace path, versioning or index settings, or starting the
     * worker, turns support off so later calls do nothing.
     */
    public NdRmaSearchHelper(NdRmaSession rmaSession) {
        session = rmaSession;
        if (session != null) {
            user = session.getRepository().getRepositoryConnection().getUser();

            if (user == null)
                user = "";

            repoSupported = session.getRepository().isFileBasedWorkspace() && !session.getSessionProperties().isBKMHostEnabled();
            logger.fine("************************** Repo file based ws: " + repoSupported);
            if (repoSupported) {
                try {
                    workspacePath = NdSearchUtils.getWorkSpacePath(session);
                    logger.fine("************************** WS PATH: " + workspacePath);

                    // The queue is static and shared; it is created once when the class is
                    // initialized, so this null check never creates a second one.
                    if (taskQueue == null)
                        taskQueue = new ArrayBlockingQueue<Runnable>(9999);

                    versioned = _isVersioned(session);

                    indexType = NdSearchUtils.getIndexType(session);
                    indexLocation = NdSearchUtils.getIndexLocation(session);

                    // Starting the worker last means it is only started after every setting above
                    // was read without an exception.
                    _initExecutor();
                } catch(Exception ex) {
                    ex.printStackTrace();
                    repoSupported = false;
                }
            }
        }
    }

    /**
     * Path-based setup with no session: the index type is fixed to "LUCENE_DISK_INDEX", support is
     * forced on, and user stays null, so owner stamps from this instance carry null.
     */
    public NdRmaSearchHelper(String wsPath, boolean versionControl, String rmaIndexLocation) {
        workspacePath = wsPath;
        indexLocation = rmaIndexLocation;
        versioned = versionControl;

        if (taskQueue == null)
            taskQueue = new ArrayBlockingQueue<Runnable>(9999);

        indexType = "LUCENE_DISK_INDEX";

        _initExecutor();
        repoSupported = true;
    }

    public String getIndexDirLocation() {
        return indexLocation;
    }

    public String getIndexType() {
        return indexType;
    }

    /**
     * The key is lowercased before lookup, so "id" and "ID" both read the map entry "id"; an entry
     * stored under a key with uppercase letters is never found.
     */
    private Object getValueByKey(Map<String,Object> map, String key) {
        Object objectValue = null;
        objectValue = map.get(key.toLowerCase());

        return objectValue;
    }

    /**
     * Only the session constructor calls this; it is protected so a subclass can supply versioning
     * another way.
     */
    protected boolean _isVersioned(NdRmaSession rmaSession) {
        return rmaSession.getRepository().isVersionControlled();
    }

    /**
     * Passes false for the reindex flag, so an index that already holds documents is left
     * unchanged.
     */
    public void loadAndIndexFiles(String instanceFilesLocation, int repositoryType) {
        loadAndIndexFiles(instanceFilesLocation, repositoryType, false);
    }

    /**
     * Builds only when the index is empty or a rebuild is forced. With 120 documents and the flag
     * false nothing happens; with 0 documents, or the flag true, every instance file under
     * instanceFilesLocation is parsed and added.
     */
    public void loadAndIndexFiles(String instanceFilesLocation, int repositoryType, boolean reIndexAllDocuments) {
        if (!repoSupported)
            return;

        NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);
        int numOfDocs = indexManager.getTotalNumOfDocs(indexLocation);
        logger.fine("**************** Total no. of docs in index: " + numOfDocs);

        if (numOfDocs == 0 || reIndexAllDocuments) {
            NdIFileLoader fileLoader = NdInstanceFileLoaderFactory.getFileLoader(repositoryType, instanceFilesLocation);
            NdInstanceFileParser fileParser  = new NdInstanceFileParser(fileLoader, instanceFilesLocation);

            fileParser.parseInstanceFiles();
            List jsonDocs = fileParser.getJsonDocs();

            NdIndexWriter indexWriter = null;
            try {
                // createIndex runs before the writer is requested, so the writer works against the
                // index location just prepared.
                indexManager.createIndex(indexLocation);
                indexWriter = indexManager.getIndexWriter();

                // Each document is committed on its own, so an exception midway leaves the earlier
                // documents already in the index.
                for (Map<String,Object> jsonDoc : (List<Map<String,Object>>) jsonDocs) {
                    indexWriter.addDocument(jsonDoc);
                    indexWriter.commit();
                }
            } catch (IOException ex) {
                logger.severe(NdSearchUtils.convertTraceToStr(ex));
            } catch ( NdIndexLockedException ex) {
                logger.fine(NdSearchUtils.convertTraceToStr(ex));
            } catch (Exception ex) {
                logger.severe(NdSearchUtils.convertTraceToStr(ex));
            } finally {
                try {
                    if (indexWriter != null)
                        indexWriter.close();

                    indexManager.refreshIndex();
                } catch (Exception ex) {
                    logger.fine(NdSearchUtils.convertTraceToStr(ex));
                }
            }

            // run a query against the freshly built index; any failure is ignored
            try {
                indexManager.getIndexSearcher().runQueryString("a*");
            } catch(IOException ex) {
            }

        }
    }

    /**
     * Rebuilds from workspacePath rather than a caller-supplied location and runs on the caller's
     * thread, blocking it through any lock waits.
     */
    public void reIndexAllDocuments(int repositoryType) {
        if (!repoSupported)
            return;

        NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);
        NdIFileLoader fileLoader = NdInstanceFileLoaderFactory.getFileLoader(repositoryType, workspacePath);
        NdInstanceFileParser fileParser  = new NdInstanceFileParser(fileLoader, workspacePath);

        fileParser.parseInstanceFiles();
        List jsonDocs = fileParser.getJsonDocs();

        NdIndexWriter indexWriter = null;
        try {
            // Up to 200 attempts one second apart, about 200 seconds in the worst case. Each
            // attempt calls createIndex again and starts again from the first document.
            int maxRetries = 200;
            while(maxRetries> 0) {
                try {
                    indexManager.createIndex(indexLocation);
                    indexWriter = indexManager.getIndexWriter();

                    for (Map<String,Object> jsonDoc : (List<Map<String,Object>>) jsonDocs) {
                        // Documents are keyed on the "id" field read through getValueByKey; the
                        // cast requires that value to be a String.
                        indexWriter.updateDocument("id", (String)getValueByKey(jsonDoc,"id"), jsonDoc);
                        indexWriter.commit();
                    }
                    // Zeroing the counter is what ends the loop after every document was written.
                    maxRetries = 0;
                } catch (NdIndexLockedException ex) {
                    // Lock waits here go to standard error instead of the logger.
                    System.err.println(NdSearchUtils.convertTraceToStr(ex));
                    maxRetries--;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {}
                }
            }
        } catch (IOException ex) {
            logger.severe(NdSearchUtils.convertTraceToStr(ex));
        } catch (Exception ex) {
            logger.severe(NdSearchUtils.convertTraceToStr(ex));
        } finally {
            try {
                if (indexWriter != null)
                    indexWriter.close();
            } catch (Exception ex) {
                logger.fine(NdSearchUtils.convertTraceToStr(ex));
            }
        }
    }

    /**
     * Returns at once; the worker later calls deleteDocumentsSync with the same field and value.
     */
    public void deleteDocuments(final String fieldName, final String fieldValue) {
        if (!repoSupported)
            return;

        Runnable deleteDocRunnable = new Runnable() {
            @Override
            public void run() {
                deleteDocumentsSync(fieldName, fieldValue);
            }
        };

        taskQueue.offer(deleteDocRunnable);
    }

    /**
     * Runs on the calling thread, unlike deleteDocuments. It retries a locked index up to 500
     * times at one-second intervals, about 8 minutes 20 seconds, before giving up without an
     * error.
     */
    public void deleteDocumentsSync(final String fieldName, final String fieldValue) {
        if (!repoSupported)
            return;

        int maxRetries = 500;
        NdIndexWriter indexWriter = null;
        NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);

        try {
            while(maxRetries > 0) {
                try {
                    indexWriter = indexManager.getIndexWriter();

                    indexWriter.deleteDocument(fieldName, fieldValue);
                    indexWriter.commit();

                    maxRetries = 0;
                } catch(NdIndexLockedException ex) {
                    logger.fine(NdSearchUtils.convertTraceToStr(ex));
                    maxRetries--;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {}
                }
            }
        } catch (Exception ex) {
            logger.severe(NdSearchUtils.convertTraceToStr(ex));
        } finally {
            // Closed once, after the loop, whether the delete succeeded, was abandoned or threw.
            if (indexWriter != null)
                indexWriter.close();
        }
    }


    /**
     * Queues removal of the whole index. Up to 999 lock retries one second apart, about 16.6
     * minutes, hold the worker and every task queued behind it.
     */
    public void deleteSearchIndex() {
        logger.fine ("************************** repoSupported: " + repoSupported);
        if (!repoSupported)
            return;

        logger.fine ("************************** delete search index");

        Runnable deleteIndexRunnable = new Runnable() {
            // Kept as a field of the Runnable so the finally block can close whichever writer the
            // last attempt obtained.
            NdIndexWriter indexWriter = null;
            @Override
            public void run() {
                NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);

                try {
                    int maxRetries = 999;
                    while(maxRetries > 0) {
                        try {
                            indexWriter = indexManager.getIndexWriter();
                            // deleteIndex receives the writer just obtained along with the
                            // location.
                            indexManager.deleteIndex(indexLocation, indexWriter);
                            maxRetries = 0;
                        } catch(NdIndexLockedException ex) {
                            logger.fine(NdSearchUtils.convertTraceToStr(ex));
                            maxRetries--;
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {}
                        }
                    }
                } catch(Exception ex) {
                    logger.severe(NdSearchUtils.convertTraceToStr(ex));
                } finally {
                    if (indexWriter != null)
                        indexWriter.close();
                }
            }
        };

        taskQueue.offer(deleteIndexRunnable);
    }

    /**
     * Queues loadAndIndexFiles without the reindex flag, so the background run builds only when
     * the index is empty.
     */
    public void executeIndexingTask(final String instanceFilesLocation, final int repositoryType) {
        if (!repoSupported)
            return;

        Runnable indexFilesRunnable = new Runnable() {
            @Override
            public void run() {
                loadAndIndexFiles(instanceFilesLocation, repositoryType);
            }
        };

        taskQueue.offer(indexFilesRunnable);
    }

    /**
     * Looks up every indexed document whose "path" begins with the sub-instance directory of
     * filePath. It returns null when reading fails, and the caller must allow for that.
     */
    protected List _getSubInstanceDocs(String filePath) {
        String subInstanceFilesDir = NdSearchUtils.getSSSDirectory(filePath, workspacePath);
        NdIndexQuery query = NdSearchFactory.createPrefixQuery(indexType,"path",subInstanceFilesDir);

        NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);
        NdIndexReader reader = null;
        List list = null;

        try {
            reader = indexManager.getIndexReader();
            list = reader.runQuery(query);
        } catch (IOException ex) {
            logger.severe(NdSearchUtils.convertTraceToStr(ex));
        } finally {
            try {
                reader.close();
            } catch(Exception ex) {}
        }
        return list;
    }

    public void handleDelete(String filePath) {
        handleDelete(filePath, false);
    }

    /**
     * With versioning, removeFile chooses between removing documents and marking them locally
     * deleted. Without versioning, paths containing "__Items for__" are marked and all others are
     * removed.
     */
    public void handleDelete(String filePath, boolean removeFile) {
        if (!repoSupported)
            return;

        // The path is normalized before the "__Items for__" test, so the test sees the same form
        // the index ids use.
        filePath = NdSearchUtils.normalizePath(filePath);
        boolean chkOutFile = filePath.contains("__Items for__");

        if (versioned) {
            if (removeFile) {
                _handleDeleteRemove(filePath);
            } else {
                _handleDeleteUpdate(filePath);
            }
        } else {
            if (chkOutFile) {
                _handleDeleteUpdate(filePath);
            } else {
                _handleDeleteRemove(filePath); //remove document
            }
        }
    }

    /**
     * Removes the file's own document and, when getSSSDirectory reports a sub-instance folder, the
     * documents of every file in that folder.
     */
    protected void _handleDeleteRemove(String filePath) {
        if (!repoSupported)
            return;

        final String normFilePath = NdSearchUtils.normalizePath(filePath);
        final String subInstanceFolderPath = NdSearchUtils.getSSSDirectory(normFilePath, workspacePath);
        final boolean requiresSSSMods = subInstanceFolderPath != null;

        Runnable updateEntryRunnable = new Runnable() {
            NdIndexWriter indexWriter = null;
            NdIndexReader indexReader = null;
            List<String> filePathList = new ArrayList<String>();

            @Override
            public void run() {
                NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);
                try {
                    indexReader = indexManager.getIndexReader();

                    filePathList.add(normFilePath);

                    if (requiresSSSMods) {
                        NdIFileLoader fileLoader = null;
                        fileLoader = NdInstanceFileLoaderFactory.getFileLoader(1, workspacePath + "/" + subInstanceFolderPath);

                        while(fileLoader.hasMoreFiles()) {
                            String filePath = NdSearchUtils.normalizePath(fileLoader.getNextInstanceFile().getAbsolutePath());
                            // The id is the absolute path with the first workspacePath.length()
                            // characters removed; for workspace "/ws", "/ws/a/b.xml" becomes
                            // "/a/b.xml".
                            filePath = filePath.substring(workspacePath.length());
                            filePathList.add(filePath);
                        }
                    }
                } catch (IOException ex) {
                    logger.severe(NdSearchUtils.convertTraceToStr(ex));
                }

                try {
                    // i lives outside the retry loop, so after a lock the next attempt resumes at
                    // the failed path. With 5 paths and a lock on the third, the retry starts at
                    // index 2.
                    int i = 0;
                    // 40 attempts two seconds apart, about 80 seconds before the task gives up.
                    int maxRetries = 40;
                    while(maxRetries > 0) {
                        try {
                            indexWriter = indexManager.getIndexWriter();

                            for (; i < filePathList.size(); i++) {
                                indexWriter.deleteDocument("id", filePathList.get(i));
                                indexWriter.commit();
                            }

                            maxRetries = 0;
                        } catch(NdIndexLockedException ex) {
                            logger.fine(NdSearchUtils.convertTraceToStr(ex));
                            maxRetries--;
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {}
                        }
                    }
                } catch(Exception ex) {
                    logger.severe(NdSearchUtils.convertTraceToStr(ex));
                } finally {
                    if (indexWriter != null)
                        indexWriter.close();

                    if (indexReader != null)
                        indexReader.close();

                    // Refreshed in the finally block so searches drop the removed documents even
                    // after a partial run.
                    indexManager.refreshIndex();
                }
            }
        };
        taskQueue.offer(updateEntryRunnable);
    }

    /**
     * Instead of removing the document, writes it back flagged "islocallydeleted" and owned by the
     * current user. Nothing is queued unless the repository is versioned or the path contains
     * "__Items for__".
     */
    protected void _handleDeleteUpdate(String filePath) {
        if (!repoSupported)
            return;

        final String normFilePath = NdSearchUtils.normalizePath(filePath);
        final boolean checkedOutFile = normFilePath.contains("__Items for__");
        final String subInstanceFolderPath = NdSearchUtils.getSSSDirectory(normFilePath, workspacePath);
        final boolean requiresSSSMods = subInstanceFolderPath != null;

        if ( versioned || checkedOutFile) {
            Runnable updateEntryRunnable = new Runnable() {
                NdIndexWriter indexWriter = null;
                NdIndexReader indexReader = null;
                List<Map<String,Object>> jsonDocList = new ArrayList<Map<String,Object>>();
                Map<String,Object> jsonDoc = null;

                @Override
                public void run() {
                    NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);
                    try {
                        indexReader = indexManager.getIndexReader();
                        // Prefers the indexed document. Failing that, it parses the file itself,
                        // and failing that, the same file name under the
                        // "com_quarilix_deleted_folder" sibling folder.
                        jsonDoc = indexReader.fetchDocument("id", normFilePath);

                        if (jsonDoc == null) {
                            NdInstanceFileParser parser = new NdInstanceFileParser(null, workspacePath);
                            jsonDoc = parser.parseInstance(normFilePath);
                            if (jsonDoc == null) {
                                // For "/a/b/item.xml" this builds
                                // "/a/b/com_quarilix_deleted_folder/item.xml". A path without "/"
                                // makes substring throw, which the generic catch absorbs, leaving
                                // jsonDoc null so nothing is written.
                                String parentPath = normFilePath.substring(0,normFilePath.lastIndexOf("/"));
                                String instanceFile = normFilePath.substring(normFilePath.lastIndexOf("/")+1);
                                String deletedInstnacefilePath = parentPath + "/" + "com_quarilix_deleted_folder" + "/" + instanceFile;
                                jsonDoc = parser.parseInstance(deletedInstnacefilePath);
                            }
                        }

                        // With no document from the index or either file location, the task ends
                        // without writing anything.
                        if(jsonDoc == null)
                            return;

                        // The parent's content decides which sub-instance documents are also
                        // flagged; null content becomes "" so no guid can match.
                        String content = (String)getValueByKey(jsonDoc,"content");
                        if (content == null)
                            content = "";

                        jsonDoc.put("islocallydeleted", true);
                        jsonDoc.put("owner", user);

                        jsonDocList.add(jsonDoc);

                        if (requiresSSSMods) {
                            NdIFileLoader fileLoader = null;
                            fileLoader = NdInstanceFileLoaderFactory.getFileLoader(1, workspacePath + "/" + subInstanceFolderPath);
                            while(fileLoader.hasMoreFiles()) {
                                String filePath = NdSearchUtils.normalizePath(fileLoader.getNextInstanceFile().getAbsolutePath());
                                filePath = filePath.substring(workspacePath.length());

                                // A sub-instance file is flagged only if it already has an index
                                // document whose guid, lowercased, appears in the parent's
                                // content. Files without an indexed document are skipped.
                                Map<String,Object> subDoc = indexReader.fetchDocument("id", filePath);
                                String guid = subDoc != null ? (String)getValueByKey(subDoc,"guid") : null;

                                if ((subDoc != null) && (guid != null) && content.contains(guid.toLowerCase())) {
                                    subDoc.put("islocallydeleted", true);
                                    subDoc.put("owner", user);
                                    jsonDocList.add(subDoc);
                                }
                            }
                        }
                    } catch (IOException ex) {
                        logger.severe(NdSearchUtils.convertTraceToStr(ex));
                    } catch(Exception ex) {
                    }

                    try {
                        int i = 0;
                        int maxRetries = 40;
                        // The write loop runs only when a parent document was found, and i carries
                        // over across lock retries just as in _handleDeleteRemove.
                        while (jsonDoc != null && maxRetries > 0) {
                            try {
                                indexWriter = indexManager.getIndexWriter();

                                for (; i < jsonDocList.size(); i++) {
                                    Map<String,Object> jsonDoc = jsonDocList.get(i);
                                    indexWriter.updateDocument("id", (String)getValueByKey(jsonDoc,"id"), jsonDoc);
                                    indexWriter.commit();
                                }
                                maxRetries = 0;
                            } catch(NdIndexLockedException ex) {
                                logger.fine(NdSearchUtils.convertTraceToStr(ex));
                                maxRetries--;
                                try {
                                    Thread.sleep(2000);
                                } catch (Exception e) {}
                            }
                        }
                    } catch(Exception ex) {
                        logger.severe(NdSearchUtils.convertTraceToStr(ex));
                    } finally {
                        if (indexWriter != null)
                            indexWriter.close();

                        if (indexReader != null)
                            indexReader.close();

                        indexManager.refreshIndex();
                    }
                } //@overide::run
            }; //Runnable() definition
            taskQueue.offer(updateEntryRunnable);
        }
    }

    /**
     * An archived check-in removes the file's documents; otherwise the file is re-read from disk
     * and its document replaced.
     */
    public void handleCheckIn(String filePath, boolean archived) {
        if (!repoSupported)
            return;

        logger.fine ("************* In: handleCheckIn ");
        if (archived) {
            _handleDeleteRemove(filePath);
        } else {
            _updateEntry(filePath,false);
        }
    }

    /**
     * Re-reads the file from disk with combineContent false, so its indexed content is replaced
     * rather than merged.
     */
    public void handleCancelCheckOut(String filePath) {
        if (!repoSupported)
            return;

        logger.fine ("************* In: handleCancelCheckOut ");
        _updateEntry(filePath, false);
    }

    /**
     * Re-parses one file from disk and rewrites its document, then reconciles its sub-instance
     * documents: all indexed ones are deleted, and the sub-instance files the parent still
     * references are written back. A file that cannot be parsed ends the task before any write,
     * though the index is still refreshed.
     */
    protected void _updateEntry(String filePath, final boolean combineContent) {
        final String normFilePath = NdSearchUtils.normalizePath(filePath);
        final String subInstanceFolderPath = NdSearchUtils.getSSSDirectory(normFilePath, workspacePath);
        final boolean requiresSSSMods = subInstanceFolderPath != null;

        Runnable updateEntryRunnable  = new Runnable() {
            NdIndexWriter indexWriter = null;
            NdIndexReader indexReader = null;

            @Override
            public void run() {
                NdInstanceFileParser parser = new NdInstanceFileParser(null, workspacePath);
                NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);

                try {
                    List<Map<String,Object>> jsonDocList2Update = new ArrayList<Map<String,Object>>();
                    List<Map<String,Object>> jsonDocList2Delete = new ArrayList<Map<String,Object>>();
                    String parentContent = "";

                    Map<String,Object> jsonDoc = parser.parseInstance(normFilePath);
                    if (jsonDoc == null)
                        return;

                    parentContent = (String)getValueByKey(jsonDoc,"content");
                    parentContent = parentContent == null ? "" : parentContent;
                    String val2Append = "";

                    // When combining, the existing indexed content is appended after the freshly
                    // parsed content and stored compressed. The guid checks below then search this
                    // combined, uncompressed text.
                    if (combineContent) {
                        indexReader = indexManager.getIndexReader();
                        Map<String,Object> existingDocument = indexReader.fetchDocument("id", normFilePath);
                        if ( existingDocument != null) {
                            val2Append = String.valueOf(getValueByKey(existingDocument,"content"));
                            parentContent += val2Append;
                            jsonDoc.put("content", parser.compressContent(parentContent));
                        }
                    }

                    jsonDocList2Update.add(jsonDoc);

                    if (requiresSSSMods) {
                        // Every sub-instance document currently indexed under the folder goes on
                        // the delete list first, so stale entries disappear even if their files
                        // are gone.
                        List list = _getSubInstanceDocs(normFilePath);
                        if (list != null)
                            jsonDocList2Delete.addAll(list);

                        NdIFileLoader fileLoader = null;
                        fileLoader = NdInstanceFileLoaderFactory.getFileLoader(1, workspacePath + "/" + subInstanceFolderPath);
                        while(fileLoader.hasMoreFiles()) {
                            jsonDoc = parser.parseFile(fileLoader.getNextInstanceFile());
                            if (jsonDoc != null ) {
                                String guid = (String)getValueByKey(jsonDoc,"guid");
                                // A parsed sub-instance whose lowercased guid appears in the
                                // parent content is updated; one with a guid that does not appear
                                // is deleted; one without a guid is ignored.
                                if ((guid != null) && parentContent.contains(guid.toLowerCase())) {
                                    jsonDocList2Update.add(jsonDoc);
                                } else if (guid != null) { //needs deletion
                                    jsonDocList2Delete.add(jsonDoc);
                                }
                            }
                        }
                    }

                    int maxRetries = 40;
                    int updateListIndex = 0;
                    int deleteListIndex = 0;
                    while (maxRetries > 0) {
                        try {
                            indexWriter = indexManager.getIndexWriter();

                            // Deletes run before updates, so a sub-instance found both in the
                            // prefix query and still referenced is first deleted and then written
                            // again, ending up present.
                            for (; deleteListIndex< jsonDocList2Delete.size(); deleteListIndex++) {
                                indexWriter.deleteDocument("id", (String)jsonDocList2Delete.get(deleteListIndex).get("id"));
                            }

                            for (; updateListIndex < jsonDocList2Update.size(); updateListIndex++) {
                                jsonDoc = jsonDocList2Update.get(updateListIndex);
                                String isNew = (String)getValueByKey(jsonDoc,"isnew");
                                String locallyDeleted = (String)getValueByKey(jsonDoc,"islocallydeleted");
                                // Owner is stamped only when "isnew" or "islocallydeleted" holds
                                // the String "true".
                                if ((isNew != null && isNew.equals("true")) || (locallyDeleted != null && locallyDeleted.equals("true"))) {
                                    jsonDoc.put("owner", user);
                                }
                                indexWriter.updateDocument("id", (String)jsonDoc.get("id"), jsonDoc);
                            }
                            maxRetries = 0;
                            // One commit covers every delete and update of this attempt.
                            indexWriter.commit();
                        } catch(NdIndexLockedException ex) {
                            logger.fine(NdSearchUtils.convertTraceToStr(ex));
                            maxRetries--;
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {}
                        }
                    }
                } catch(Exception ex) {
                    logger.severe(NdSearchUtils.convertTraceToStr(ex));
                } finally {
                    // Flushed before closing so buffered changes are written out even when the
                    // loop ended on an exception.
                    if (indexWriter != null) {
                        indexWriter.flush();
                        indexWriter.close();
                    }

                    if (indexReader != null)
                        indexReader.close();

                    indexManager.refreshIndex();
                }
            }
        }; //runnable()
        taskQueue.offer(updateEntryRunnable);
    }

    /**
     * Re-indexes every instance file under folderPath, taken relative to the workspace, and stamps
     * owners as _updateEntry does. A null path or an unsupported repository queues nothing.
     */
    public void handleFolder(final String folderPath) {
        if (!repoSupported || folderPath == null)
            return;

        final String normDirPath = NdSearchUtils.normalizePath(folderPath);
        Runnable updateEntryRunnable = new Runnable() {
            NdIndexWriter indexWriter = null;
            NdIndexReader indexReader = null;

            @Override
            public void run() {
                NdIndexManager indexManager = NdSearchFactory.getIndexManager(indexType, indexLocation);

                try {
                    NdIFileLoader fileLoader = null;
                    fileLoader = NdInstanceFileLoaderFactory.getFileLoader(1, workspacePath + "/" + normDirPath);
                    NdInstanceFileParser fileParser = new NdInstanceFileParser(fileLoader, workspacePath);
                    fileParser.parseInstanceFiles();
                    List jsonDocList = fileParser.getJsonDocs();

                    int maxRetries = 40;
                    int index =0;
                    while(maxRetries > 0) {
                        try {
                            indexWriter = indexManager.getIndexWriter();
                            // index carries over across lock retries, so documents already
                            // committed are not written twice.
                            for(; index< jsonDocList.size(); index++) {
                                Map<String,Object> jsonDoc = (Map<String,Object>) jsonDocList.get(index);
                                String isNew = (String)getValueByKey(jsonDoc,"isnew");
                                String locallyDeleted = (String)getValueByKey(jsonDoc,"islocallydeleted");
                                if ((isNew != null && isNew.equals("true")) || (locallyDeleted != null && locallyDeleted.equals("true"))) {
                                    jsonDoc.put("owner", user);
                                }
                                indexWriter.updateDocument("id", (String)jsonDoc.get("id"), jsonDoc);
                                indexWriter.commit();
                            }
                            maxRetries = 0;
                            indexWriter.commit();
                        } catch(NdIndexLockedException ex) {
                            logger.fine(NdSearchUtils.convertTraceToStr(ex));
                            maxRetries--;
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {}
                        }
                    }
                } catch(Exception ex) {
                    logger.severe(NdSearchUtils.convertTraceToStr(ex));
                } finally {
                    if (indexWriter != null) {
                        indexWriter.flush();
                        indexWriter.close();
                    }

                    if (indexReader != null)
                        indexReader.close();

                    indexManager.refreshIndex();
                }
            }
        };
        taskQueue.offer(updateEntryRunnable);

    }

    /**
     * A pasted file is re-read from disk and replaces any indexed document, without merging
     * content.
     */
    public void handlePaste(String filePath) {
        if (!repoSupported)
            return;

        logger.fine("************* In: handlePaste ");
        _updateEntry(filePath,false);
    }

    /**
     * With versioning the saved content is merged with the existing indexed content; without it
     * the indexed document is simply replaced.
     */
    public void handleSave(String filePath) {
        if (!repoSupported)
            return;

        logger.fine("************* In: handleSave ");
        if (versioned) {
            _updateEntry(filePath, true);
        } else {
            _updateEntry(filePath, false);
        }
    }

    /**
     * Only a versioned repository is updated, merging content; otherwise the call does nothing.
     */
    public void handlePromote(String filePath) {
        if (!repoSupported)
            return;

        logger.fine("************* In: handlePromote ");
        if (versioned) {
            _updateEntry(filePath, true);
        }
    }

    /**
     * Only a versioned repository is updated, replacing content; otherwise the call does nothing.
     */
    public void handleReleaseLock(String filePath) {
        if (!repoSupported)
            return;

        logger.fine("************* In: handleReleaseLock ");
        if (versioned) {
            _updateEntry(filePath,false);
        }
    }

    /**
     * The outer check skips locking in the common case where the worker is alive. The inner check
     * under the class lock means two callers that both see a dead worker start just one
     * replacement.
     */
    protected static void _initExecutor() {
        if (executorThread == null || executorThread.isAlive() != true) {
            synchronized(NdRmaSearchHelper.class){
                if (executorThread == null || executorThread.isAlive() != true) {
                    executorThread =
                            new Thread(new TaskQueueWorker(taskQueue));
                    executorThread.start();
                }
            }
        }
    }

    /**
     * Runs forever on executorThread, taking queued tasks in FIFO order and running them one at a
     * time on that thread.
     */
    protected static class TaskQueueWorker implements Runnable {
        protected BlockingQueue<Runnable> queue = null;

        public TaskQueueWorker(BlockingQueue<Runnable> runQueue) {
            queue = runQueue;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // take blocks until a task is available, so the worker idles without polling.
                    Runnable task = queue.take();
                    if (task != null)
                        task.run();
                    // A one-second pause follows every task, so a burst of 10 queued saves takes
                    // at least 10 seconds beyond the tasks' own run time.
                    Thread.sleep(1000);
                } catch(IllegalStateException ex) {
                    logger.severe(NdSearchUtils.convertTraceToStr(ex));
                } catch(InterruptedException ex) {
                    logger.severe(NdSearchUtils.convertTraceToStr(ex));
                } catch(Exception ex) {
                    ex.printStackTrace();
                } catch(Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
