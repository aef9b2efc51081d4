/*
 * Stand-in for the platform SDK's data session factory (the bean named mySessionFactoryWrapper), which is not
 * available to this build. It opens data sessions over a Hibernate session factory.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;

import org.hibernate.SessionFactory;

public class NdDataSessionFactoryImpl implements NdIDataSessionFactory {

    private final SessionFactory sessionFactory;

    public NdDataSessionFactoryImpl(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public NdIDataSession openSession() {
        try {
            return new NdDataSessionImpl(sessionFactory.openSession());
        } catch (RuntimeException e) {
            throw NdDataSessionImpl.translate(e);
        }
    }
}
