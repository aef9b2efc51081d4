/*
 * Stand-in for the platform SDK's data transaction, which is not available to this build. It hands on to a
 * Hibernate transaction.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdIDataTransaction;

import org.hibernate.Transaction;

public class NdDataTransactionImpl implements NdIDataTransaction {

    private final Transaction transaction;

    NdDataTransactionImpl(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void commit() {
        try {
            transaction.commit();
        } catch (RuntimeException e) {
            throw NdDataSessionImpl.translate(e);
        }
    }

    @Override
    public void rollback() {
        if (transaction.isActive()) {
            transaction.rollback();
        }
    }
}
