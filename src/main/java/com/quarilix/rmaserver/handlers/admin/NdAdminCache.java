package com.quarilix.rmaserver.handlers.admin;

import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.bean.NdSecrtyFeature;
import com.quarilix.rmaserver.data.bean.NdSecrtyRoleFeatureMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class encapsulates admin entities cache.
 *
 */
public class NdAdminCache {
    private static Map featureNamesById = new HashMap();
    private static Map featureIdsByName = new HashMap();
    private static Map roleFeatureIds = new HashMap();
    private static Map roleNamesById = new HashMap();

    /**
     * Set only inside the synchronized initialize(). The getters read it without the lock, so a
     * stale false just causes one more call, which re-checks under the lock.
     */
    private static boolean initialized = false;

    /**
     * Initialize the admin cache.
     */
    public static synchronized void initialize() {
        // Loads run at most once. Later calls only reassign the flag. Nothing reloads the cache
        // afterwards.
        if (!initialized) {
            loadFeatures();
            loadRoleFeatureMappings();
            loadRoles();
        }

        // The flag is set even when every DAO list came back null or empty. The maps then stay
        // empty for the life of the class.
        initialized = true;
    }

    private static void loadRoles() {
        List roles = NdDataAccessorFactory.getAuthorizationDao().getRoles();
        // A null or empty result keeps the previous contents. The map is cleared only when
        // replacement data exists.
        if (roles != null && !roles.isEmpty()) {
            roleNamesById.clear();
            for (int i = 0; i < roles.size(); i++) {
                NdSecrtyUserRole role = (NdSecrtyUserRole) roles.get(i);
                roleNamesById.put(role.getUserRoleId(), role.getRoleUniqueName());
            }
        }
    }

    private static void loadFeatures() {
        List features = NdDataAccessorFactory.getAuthorizationDao().getFeatures();
        if (features != null && !features.isEmpty()) {
            featureNamesById.clear();
            featureIdsByName.clear();
            for (int i = 0; i < features.size(); i++) {
                NdSecrtyFeature feature = (NdSecrtyFeature) features.get(i);
                featureNamesById.put(feature.getFeatureId(), feature.getFeatureName());
                // Duplicate names or ids overwrite earlier entries, so the last row read wins in
                // each direction.
                featureIdsByName.put(feature.getFeatureName(), feature.getFeatureId());
            }
        }
    }

    private static void loadRoleFeatureMappings() {
        List roleFeatureMappings = NdDataAccessorFactory.getAuthorizationDao().getRoleFeatureMappings();
        if (roleFeatureMappings != null && !roleFeatureMappings.isEmpty()) {
            roleFeatureIds.clear();
            for (int i = 0; i < roleFeatureMappings.size(); i++) {
                NdSecrtyRoleFeatureMap map = (NdSecrtyRoleFeatureMap) roleFeatureMappings.get(i);
                // A role's set is created on its first mapping row. Repeated role/feature pairs
                // collapse in the set.
                if (roleFeatureIds.get(map.getRoleId()) == null) {
                    Set featureIds = new HashSet();
                    roleFeatureIds.put(map.getRoleId(), featureIds);
                }
                ((Set) roleFeatureIds.get(map.getRoleId())).add(map.getFeatureId());
            }
        }
    }

    /**
     * Get the feature id corresponding to the given feature name
     * @param aFeatureName Name of the feature.
     * @return Id of the feature. <code>Null</code> if an id corresponding to the given feature name does not exist.
     */
    public static Long getFeatureIdByName(String aFeatureName) {
        if (!initialized) {
            initialize();
        }

        return featureIdsByName.get(aFeatureName) != null ? (Long) featureIdsByName.get(aFeatureName) : null;
    }

    /**
     * Get a mapping of role id to the set of associated feature ids.
     * @return Map of role id to feature id set.
     */
    public static Map getRoleFeaturesMap() {
        if (!initialized) {
            initialize();
        }

        // Returns the cached map itself, so any change a caller makes alters the shared cache.
        return roleFeatureIds;
    }

    /**
     * Get the role name corresponding to the given role id.
     * @param aRoleId Id of the role.
     * @return Name of the role.
     */
    public static String getRoleNameById(Long aRoleId) {
        if (!initialized) {
            initialize();
        }
        return (String) roleNamesById.get(aRoleId);
    }

    /**
     * Get the feature name corresponding ot the given feature id.
     * @param aFeatureId Id of the feature.
     * @return Name of the feature. <code>Null</code> if a feature name corresponding to the given feature id does not exist.
     */
    public static String getFeatureNameById(Long aFeatureId) {
        if (!initialized) {
            initialize();
        }

        return featureNamesById.get(aFeatureId) != null ? (String) featureNamesById.get(aFeatureId) : null;
    }
}
