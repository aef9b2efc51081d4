/*
 * Stand-in for the platform SDK's data query, which is not available to this build. It hands on to a Hibernate
 * HQL query; an update query run outside a transaction commits on its own.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdIQuery;

import java.util.Collection;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class NdQueryImpl implements NdIQuery {

    private final Session session;
    private final Query query;

    NdQueryImpl(Session session, Query query) {
        this.session = session;
        this.query = query;
    }

    @Override
    public NdIQuery setParameter(String name, Object value) {
        query.setParameter(name, value);
        return this;
    }

    @Override
    public NdIQuery setParameterList(String name, Collection values) {
        query.setParameterList(name, values);
        return this;
    }

    @Override
    public NdIQuery setCacheable(boolean cacheable) {
        query.setCacheable(cacheable);
        return this;
    }

    @Override
    public NdIQuery setFirstResult(int firstResult) {
        query.setFirstResult(firstResult);
        return this;
    }

    @Override
    public NdIQuery setMaxResults(int maxResults) {
        query.setMaxResults(maxResults);
        return this;
    }

    @Override
    public List list() {
        try {
            return query.list();
        } catch (RuntimeException e) {
            throw NdDataSessionImpl.translate(e);
        }
    }

    @Override
    public int executeUpdate() {
        Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
        try {
            int count = query.executeUpdate();
            if (own != null) {
                own.commit();
            }
            return count;
        } catch (RuntimeException e) {
            if (own != null && own.isActive()) {
                own.rollback();
            }
            throw NdDataSessionImpl.translate(e);
        }
    }
}
