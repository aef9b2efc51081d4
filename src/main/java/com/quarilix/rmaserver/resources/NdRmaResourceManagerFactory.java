/*
 * Builds and owns the server's set of resource managers, each loaded by class name for one fixed
 * type key and kept in a table under that key. init registers the eight known types and gives
 * every manager the factory's session before starting it, and cleanup stops them and drops the
 * session. The typed getters look managers up by the same keys, so they return null for a type
 * whose class could not be loaded, or before init has run.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdRmaSession;

import java.util.Enumeration;
import java.util.Hashtable;

public class NdRmaResourceManagerFactory {
    private NdRmaSession session;
    /**
     * Maps a type key string to its manager; a second registration under the same key replaces the
     * first.
     */
    private Hashtable managers = new Hashtable();

    public NdRmaResourceManagerFactory(NdRmaSession session) {
        this.session = session;
    }

    /**
     * All managers are created first and started afterwards, so each one already holds the session
     * when its own init runs.
     */
    public void init() {
        this.createResourceManager("projectjar");
        this.createResourceManager("projectszip");
        this.createResourceManager("fsml");
        this.createResourceManager("sasprogram");
        this.createResourceManager("miningmodel");
        this.createResourceManager("scorecard");
        this.createResourceManager("csv");
        this.createResourceManager("jpmml");
        // Hashtable key order is unspecified, so managers start in no fixed order and none may
        // rely on another being initialised first.
        Enumeration enumeration = this.managers.keys();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                NdIRmaResourceManager manager = (NdIRmaResourceManager)this.managers.get(enumeration.nextElement());
                manager.init();
            }
        }

    }

    /**
     * Only the managers are stopped; their entries stay in the table, so the getters still return
     * them after cleanup.
     */
    public void cleanup() {
        Enumeration enumeration = this.managers.keys();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                NdIRmaResourceManager manager = (NdIRmaResourceManager)this.managers.get(enumeration.nextElement());
                manager.cleanup();
            }
        }

        this.session = null;
    }

    /**
     * Returns null and registers nothing when the type key is not one of the eight known ones, or
     * when loading or instantiating the class throws, because each exception is caught and
     * dropped. For example, "csv" loads the CSV import manager, gives it the current session and
     * stores it under "csv".
     */
    public NdIRmaResourceManager createResourceManager(String type) {
        NdIRmaResourceManager manager = null;
        if ("projectjar".equals(type)) {
            try {
                manager = (NdIRmaResourceManager)Class.forName("com.quarilix.rmaserver.resources.NdRmaProjectJarsResourceManager").newInstance();
            } catch (Exception e) {
            }
        }

        if ("projectszip".equals(type)) {
            try {
                manager = (NdIRmaResourceManager)Class.forName("com.quarilix.rmaserver.resources.NdRmaProjectsZipResourceManager").newInstance();
            } catch (Exception e) {
            }
        } else if ("fsml".equals(type)) {
            try {
                manager = (NdIRmaResourceManager)Class.forName("com.quarilix.rmaserver.resources.NdFSMLTreeImportManager").newInstance();
            } catch (Exception e) {
            }
        } else if ("sasprogram".equals(type)) {
            try {
                manager = (NdIRmaResourceManager)Class.forName("com.quarilix.rmaserver.resources.NdSASProgramImportManager").newInstance();
            } catch (Exception e) {
            }
        } else if ("miningmodel".equals(type)) {
            try {
                manager = (NdIRmaResourceManager)Class.forName("com.quarilix.rmaserver.resources.NdPMMLMiningModelImportManager").newInstance();
            } catch (Exception e) {
            }
        } else if ("scorecard".equals(type)) {
            try {
                manager = (NdIRmaResourceManager)Class.forName("com.quarilix.rmaserver.resources.NdPMMLScorecardImportManager").newInstance();
            } catch (Exception e) {
            }
        } else if ("csv".equals(type)) {
            try {
                manager = (NdIRmaResourceManager)Class.forName("com.quarilix.rmaserver.resources.NdCsvModelImportManager").newInstance();
            } catch (Exception e) {
            }
        } else if ("jpmml".equals(type)) {
            try {
                manager = (NdIRmaResourceManager)Class.forName("com.quarilix.rmaserver.resources.NdJPMMLImportManager").newInstance();
            } catch (Exception e) {
            }
        }

        // The session handed over here is null if cleanup has already run.
        if (manager != null) {
            manager.setSession(this.session);
            this.managers.put(type, manager);
        }

        return manager;
    }

    /**
     * The keys in these getters must match the strings passed to createResourceManager in init.
     */
    public NdIRmaResourceManager getProjectJarsResourceManager() {
        return (NdIRmaResourceManager)this.managers.get("projectjar");
    }

    public NdIRmaResourceManager getProjectsZipResourceManager() {
        return (NdIRmaResourceManager)this.managers.get("projectszip");
    }

    public NdIRmaResourceManager getCSVResourceManager() {
        return (NdIRmaResourceManager)this.managers.get("csv");
    }

    public NdIRmaResourceManager getFSMLTreeImportManager() {
        return (NdIRmaResourceManager)this.managers.get("fsml");
    }

    public NdIRmaResourceManager getSASProgramImportManager() {
        return (NdIRmaResourceManager)this.managers.get("sasprogram");
    }

    public NdIRmaResourceManager getPMMLMiningModelImportManager() {
        return (NdIRmaResourceManager)this.managers.get("miningmodel");
    }

    public NdIRmaResourceManager getPMMLScorecardImportManager() {
        return (NdIRmaResourceManager)this.managers.get("scorecard");
    }

    public NdIRmaResourceManager getJPMMLImportManager() {
        return (NdIRmaResourceManager)this.managers.get("jpmml");
    }
}
