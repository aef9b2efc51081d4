/*
 * Stand-in for the platform SDK type com.quarilix.data.NdIDataSessionFactory, which is not available to this build.
 * It holds only the members that this project calls: it opens data sessions over a Hibernate session factory
 * (see com.quarilix.data.java.NdDataSessionFactoryImpl).
 */
package com.quarilix.data;

public interface NdIDataSessionFactory {

    NdIDataSession openSession();
}
