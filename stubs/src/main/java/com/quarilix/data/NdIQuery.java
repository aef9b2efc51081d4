/*
 * Stand-in for the platform SDK type com.quarilix.data.NdIQuery, which is not available to this build.
 * It holds only the members that this project calls: a Hibernate HQL query with named parameters.
 */
package com.quarilix.data;

import java.util.Collection;
import java.util.List;

public interface NdIQuery {

    NdIQuery setParameter(String name, Object value);

    NdIQuery setParameterList(String name, Collection values);

    NdIQuery setCacheable(boolean cacheable);

    NdIQuery setFirstResult(int firstResult);

    NdIQuery setMaxResults(int maxResults);

    List list();

    int executeUpdate();
}
