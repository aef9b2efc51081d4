/*
 * Stand-in for the platform SDK type com.quarilix.data.NdIDataSession, which is not available to this build.
 * It holds only the members that this project calls: a Hibernate session. saveOrUpdate(object) and an update
 * query run outside a transaction commit on their own; saveOrUpdate(object, false) and update(object) leave
 * that to the caller's transaction.
 */
package com.quarilix.data;

import java.io.Serializable;

public interface NdIDataSession {

    NdIDataTransaction beginTransaction();

    NdIQuery createQuery(String queryString);

    Object get(Class clazz, Serializable id);

    void saveOrUpdate(Object object);

    void saveOrUpdate(Object object, boolean commit);

    void update(Object object);

    Object merge(Object object);

    boolean contains(Object object);

    void lock(Object object, String lockMode);

    void flush();

    void close();
}
