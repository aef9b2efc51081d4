/*
 * Starts the test database, gets the authentication manager from its factory and signs in against
 * the admin user the database holds. A right password returns a result, while a wrong password or
 * an unknown user throws NdRMAException.
 */
package com.quarilix.rmaserver.security.admin.auth.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaAuthenticationManager;
import com.quarilix.rmaserver.security.admin.auth.NdRmaAuthenticationManagerFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sign-in through Spring Security with NdRmaUserDetailsService and NdRmaPasswordEncoder, against the seeded admin. */
class NdRmaAuthenticationManagerTest {

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
    }

    @Test
    void acceptsTheSeededUserAndRefusesAWrongPassword() throws Exception {
        NdIRmaAuthenticationManager manager = NdRmaAuthenticationManagerFactory.getAuthenticationManager();
        assertNotNull(manager.authenticate("admin", "admin"));
        // A wrong password gives a generic message that does not say whether the name or the
        // password was wrong.
        NdRMAException refused = assertThrows(NdRMAException.class, () -> manager.authenticate("admin", "wrong"));
        assertEquals("The user name or password is not valid.", refused.getMessage());
        // An unknown user is refused too; only the exception type is checked here.
        assertThrows(NdRMAException.class, () -> manager.authenticate("nobody", "admin"));
    }
}
