/*
 * Holds lazily loaded, process-wide lookups of LCM data read through the LCM DAO: process status
 * codes by id and name, role-to-state mappings with the allowed next states, and known RMA
 * projects. initialize loads statuses, then role mappings, then projects, just once. Every lookup
 * method calls initialize first while the flag is still false. Project lookups are synchronized on
 * the class, while the other getters read the static maps without locking.
 */
package com.quarilix.rmaserver.handlers.lcm;

import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.bean.NdLcmProcessStatusCode;
import com.quarilix.rmaserver.data.bean.NdLcmRoleStateMapping;
import com.quarilix.rmaserver.data.bean.NdRmaDBProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NdLcmCache {
   private static Map statusNamesById = new HashMap();
   private static Map statusIdsByName = new HashMap();
   private static Map statusCodesByName = new HashMap();
   private static Map roleStateMappingsByRoleId = new HashMap();
   private static List allStateNames = new ArrayList();
   private static Map nextStatesByCurrentState = new HashMap();
   private static Map rmaProjectCache = new HashMap();
   private static boolean initialized = false;

   public static synchronized void initialize() {
      if (!initialized) {
         loadProcessStatuses();
         loadRoleStateMappings();
         loadRmaProjects2();
      }

      // Set even when the DAO returned nothing, so an empty load is not retried.
      initialized = true;
   }

   private static void loadRoleStateMappings() {
      List lcmRoleMappings = NdDataAccessorFactory.getLCMDao().getRoleStateMappings();
      if (lcmRoleMappings != null && !lcmRoleMappings.isEmpty()) {
         roleStateMappingsByRoleId.clear();

         for(int index = 0; index < lcmRoleMappings.size(); ++index) {
            NdLcmRoleStateMapping mapping = (NdLcmRoleStateMapping)lcmRoleMappings.get(index);
            // Role ids are keyed by their string form, which is what getLcmRoleMappingsForRoleId
            // expects; for example, role id 5 is stored under "5".
            List roleList = (List)roleStateMappingsByRoleId.get(String.valueOf(mapping.getRoleId()));
            if (roleList == null) {
               roleList = new ArrayList();
               roleStateMappingsByRoleId.put(String.valueOf(mapping.getRoleId()), roleList);
            }

            ((List)roleList).add(mapping);
            // Builds the transition graph. Mappings A->B, A->C and B->C give A:{B,C} and B:{C},
            // and duplicate transitions collapse in the set.
            Set nextStates = (Set)nextStatesByCurrentState.get(mapping.getCurrentState());
            if (nextStates == null) {
               nextStates = new HashSet();
               nextStatesByCurrentState.put(mapping.getCurrentState(), nextStates);
            }

            ((Set)nextStates).add(mapping.getNextState());
         }

         // Only states that appear as a current state are listed, in HashMap key order. In the
         // example above, C is missing unless it also has an outgoing mapping.
         allStateNames.addAll(nextStatesByCurrentState.keySet());
      }
   }

   private static void loadProcessStatuses() {
      List processStatuses = NdDataAccessorFactory.getLCMDao().loadLcmProcessStatus();
      if (processStatuses != null && !processStatuses.isEmpty()) {
         statusNamesById.clear();

         for(int index = 0; index < processStatuses.size(); ++index) {
            NdLcmProcessStatusCode processStatus = (NdLcmProcessStatusCode)processStatuses.get(index);
            // A repeated state name or id overwrites the earlier entry in the matching map.
            statusNamesById.put(processStatus.getStatusCodeId(), processStatus.getState());
            statusIdsByName.put(processStatus.getState(), processStatus.getStatusCodeId());
            statusCodesByName.put(processStatus.getState(), processStatus);
         }
      }

   }

   private static void loadRmaProjects2() {
      List rmaProjects = NdDataAccessorFactory.getLCMDao().loadRmaProjects();
      // Filled separately and swapped in whole; a null or empty DAO result keeps the previous
      // cache.
      Map newCache = new HashMap();
      if (rmaProjects != null && !rmaProjects.isEmpty()) {
         for(int index = 0; index < rmaProjects.size(); ++index) {
            NdRmaDBProject project = (NdRmaDBProject)rmaProjects.get(index);
            // Keyed by the project itself, so hits depend on NdRmaDBProject equals and hashCode,
            // and getRmaProject returns the cached instance equal to the probe.
            newCache.put(project, project);
         }

         synchronized(NdLcmCache.class) {
            rmaProjectCache = newCache;
         }
      }

   }

   /**
    * Does not trigger initialize. An entry added before the first load is lost if that load finds
    * projects and swaps in a new map.
    */
   public static synchronized void updateRmaProjectCache(NdRmaDBProject project) {
      rmaProjectCache.put(project, project);
   }

   public static synchronized boolean existsRmaProject(NdRmaDBProject project) {
      if (!initialized) {
         initialize();
      }

      return rmaProjectCache.containsKey(project);
   }

   public static synchronized NdRmaDBProject getRmaProject(NdRmaDBProject project) {
      if (!initialized) {
         initialize();
      }

      return (NdRmaDBProject)rmaProjectCache.get(project);
   }

   public static List getAllLcmStateNames() {
      if (!initialized) {
         initialize();
      }

      // Returns the cached list itself, so callers share it and can alter it.
      return allStateNames;
   }

   public static Set getNextStatesForCurrentState(String currentState) {
      if (!initialized) {
         initialize();
      }

      // Null for a state with no outgoing mapping or for an unknown name.
      return (Set)nextStatesByCurrentState.get(currentState);
   }

   public static NdLcmProcessStatusCode getLcmStatusObjectByName(String statusName) {
      if (!initialized) {
         initialize();
      }

      return statusCodesByName.get(statusName) != null ? (NdLcmProcessStatusCode)statusCodesByName.get(statusName) : null;
   }

   public static NdLcmProcessStatusCode getLcmStatusObjectById(Long statusId) {
      if (!initialized) {
         initialize();
      }

      // Resolves the id to a name, then the name to a status object; an unknown id gives null.
      return getLcmStatusObjectByName(getLcmStatusNameById(statusId));
   }

   public static String getLcmStatusNameById(Long id) {
      if (!initialized) {
         initialize();
      }

      return statusNamesById.get(id) != null ? (String)statusNamesById.get(id) : null;
   }

   public static Long getLcmStatusIdByName(String name) {
      if (!initialized) {
         initialize();
      }

      return statusIdsByName.get(name) != null ? (Long)statusIdsByName.get(name) : null;
   }

   public static List getLcmRoleMappingsForRoleId(String roleId) {
      if (!initialized) {
         initialize();
      }

      // Null when the role id has no mappings.
      return roleStateMappingsByRoleId.get(roleId) != null ? (List)roleStateMappingsByRoleId.get(roleId) : null;
   }
}
