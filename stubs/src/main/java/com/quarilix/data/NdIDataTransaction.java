/*
 * Stand-in for the platform SDK type com.quarilix.data.NdIDataTransaction, which is not available to this build.
 * It holds only the members that this project calls: a Hibernate transaction.
 */
package com.quarilix.data;

public interface NdIDataTransaction {

    void commit();

    void rollback();
}
