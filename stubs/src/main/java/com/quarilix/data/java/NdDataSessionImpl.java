/*
 * Stand-in for the platform SDK's data session, which is not available to this build. It hands on to a
 * Hibernate session. saveOrUpdate asked to commit, outside a transaction, runs in one of its own (update only
 * attaches the object: it is written when the caller's transaction commits); a lock outside a transaction
 * begins one, held until the session closes, which commits it; connection
 * failures become NdDataConnectionException and optimistic-lock failures NdStaleDataException.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdDataConnectionException;
import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.data.NdStaleDataException;

import java.io.Serializable;
import java.util.function.Consumer;

import javax.persistence.LockModeType;
import javax.persistence.OptimisticLockException;

import org.hibernate.Session;
import org.hibernate.StaleStateException;
import org.hibernate.Transaction;
import org.hibernate.exception.JDBCConnectionException;

public class NdDataSessionImpl implements NdIDataSession {

    private final Session session;

    /** The transaction a lock began outside the caller's; committed at close. */
    private Transaction lockTransaction;

    NdDataSessionImpl(Session session) {
        this.session = session;
    }

    static RuntimeException translate(RuntimeException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof JDBCConnectionException || t instanceof java.sql.SQLTransientConnectionException
                    || t instanceof java.sql.SQLNonTransientConnectionException) {
                return new NdDataConnectionException(t.getMessage(), e);
            }
            if (t instanceof StaleStateException || t instanceof OptimisticLockException) {
                return new NdStaleDataException(t.getMessage(), e);
            }
        }
        return e;
    }

    private void write(Object object, boolean commit, Consumer<Object> action) {
        Transaction own = (commit && !session.getTransaction().isActive()) ? session.beginTransaction() : null;
        try {
            action.accept(object);
            if (own != null) {
                own.commit();
            }
        } catch (RuntimeException e) {
            if (own != null && own.isActive()) {
                own.rollback();
            }
            throw translate(e);
        }
    }

    @Override
    public NdIDataTransaction beginTransaction() {
        try {
            return new NdDataTransactionImpl(session.beginTransaction());
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    @Override
    public NdIQuery createQuery(String queryString) {
        try {
            return new NdQueryImpl(session, session.createQuery(queryString));
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    @Override
    public Object get(Class clazz, Serializable id) {
        try {
            return session.get(clazz, id);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    @Override
    public void saveOrUpdate(Object object) {
        saveOrUpdate(object, true);
    }

    @Override
    public void saveOrUpdate(Object object, boolean commit) {
        write(object, commit, session::saveOrUpdate);
    }

    @Override
    public void update(Object object) {
        write(object, false, session::update);
    }

    @Override
    public Object merge(Object object) {
        try {
            return session.merge(object);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    @Override
    public boolean contains(Object object) {
        return session.contains(object);
    }

    @Override
    public void lock(Object object, String lockMode) {
        try {
            if (!session.getTransaction().isActive()) {
                lockTransaction = session.beginTransaction();
            }
            session.lock(object, LockModeType.valueOf(lockMode));
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    @Override
    public void flush() {
        try {
            session.flush();
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    @Override
    public void close() {
        try {
            if (lockTransaction != null && lockTransaction.isActive()) {
                lockTransaction.commit();
            }
        } finally {
            if (session.isOpen()) {
                session.close();
            }
        }
    }
}
