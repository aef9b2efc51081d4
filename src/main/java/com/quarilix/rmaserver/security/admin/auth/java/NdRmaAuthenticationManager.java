/*
 * Bridges Spring Security authentication to the RMA server's own exceptions and user objects.
 * authenticate gives the credentials to the "authenticationManager" bean from the application
 * context and returns the authorities of the authenticated principal. Each Spring authentication
 * failure becomes a localized NdRMAException or NdRmaServerException. getRmaUser loads the stored
 * user record through the authorization DAO, wraps it with the supplied authorities, and rejects
 * deleted or inactive rows. The class holds no fields, so its methods share no state.
 */
package com.quarilix.rmaserver.security.admin.auth.java;

import com.quarilix.data.NdDataConnectionException;
import com.quarilix.data.NdIApplicationContext;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdApplicationContextProvider;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaAuthenticationManager;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;

import java.util.Collection;

import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class NdRmaAuthenticationManager implements NdIRmaAuthenticationManager {
	
	/**
	 * authenticate
	 *
	 * Authenticates the user for the passed credentials (userId and password).
	 *
	 * @param userId - the user ID
	 * @param password - the clear text password
	 * @return Collection - the collection of granted authorities
	 * @throws NdRMAException
	 * @throws NdRmaServerException
	 */
	@Override
	public Collection authenticate(String userId, String password) throws NdRMAException, NdRmaServerException {
		// The specific Spring exception subclasses are caught before their common
		// AuthenticationException base, because a base catch placed first would make the later
		// handlers unreachable.
		try {
			Collection grantedAuths = null;
			NdIApplicationContext ndctxt = NdApplicationContextProvider.getApplicationContext();
			UsernamePasswordAuthenticationToken authentToken = new UsernamePasswordAuthenticationToken(userId, password);
			// The bean is looked up by name on every call, and the cast assumes it implements
			// Spring's AuthenticationManager.
			AuthenticationManager authManager = (AuthenticationManager) ndctxt.getBean("authenticationManager");
			Authentication authentication = authManager.authenticate(authentToken);
			// The principal is assumed to be a UserDetails, and a ClassCastException here is not
			// handled by any of the catches below.
			UserDetails user = (UserDetails) authentication.getPrincipal();

			// A null principal yields a null return rather than an empty collection.
			if(user != null) {
				grantedAuths = user.getAuthorities();
			}
			return grantedAuths;
		} catch(UsernameNotFoundException usernameNotFoundException){
			throw new NdRMAException(NdStrings.lookupString("UserNotFound"));
		} catch(BadCredentialsException badCredentialsException) {
			throw new NdRMAException(NdStrings.lookupString("InvalidUserPassword"));
		} catch(AuthenticationServiceException authenticationServiceException) {
			// Service-side failures here and at provider lookup map to NdRmaServerException, while
			// credential and account problems map to NdRMAException.
			throw new NdRmaServerException(NdStrings.lookupString("AuthenticationServiceNA"));
		} catch(AccountStatusException accountStatusException) {
			throw new NdRMAException(NdStrings.lookupString("UserAccountLockedOrDisabled"));
		} catch(ProviderNotFoundException providerNotFoundException) {
			throw new NdRmaServerException(NdStrings.lookupString("AuthenticationProviderNotFound"));
		} catch(AuthenticationException authenticationException) {
			Throwable t = authenticationException.getCause();
			// A nested cause's raw message is used as is. Otherwise the localized text, a colon
			// and Spring's message are joined, for example "<AuthenticationFailed text>:detail".
			if (t != null) { // Optional handling of any nested exception
				throw new NdRMAException(t.getMessage());
			} else {
				throw new NdRMAException(NdStrings.lookupString("AuthenticationFailed") + ":" + authenticationException.getMessage());
			}
		}
	}

	/**
	 * getRmaUser
	 * Looks up the user by name in the database and wraps it in a user object with the passed authorities.
	 *
	 * @return the NdIRmaUser - a NdRmaUser instance
	 */
	@Override
	public NdIRmaUser getRmaUser(String userId,Collection authorities) throws NdRMAException {

		String usr = userId;

		// Null, empty or whitespace-only names such as "  " are rejected before any database call.
		if (usr == null || "".equals(usr.trim())) {
			throw new NdRMAException(NdStrings.lookupString("EmptyUserName"));
		}

		NdIRmaUser ndUser = null;
		NdSecrtyUser user = null;
		NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
		Collection usrPriv = null;

		try {
			// Look up the user by name
			user=authDao.findUserByName(usr);
			
		} catch (NdDataConnectionException dataConnectionException) {
			// Only connection errors are translated, and any other exception from the DAO
			// propagates unchanged.
			throw new NdRMAException(NdStrings.lookupString("DatabaseConnectionError"));
		}

		if (user != null) {
			String pwd = user.getUserPassword();
			// A null stored password becomes "", because Spring's User constructor rejects a null
			// password.
			pwd = pwd != null ? pwd : "";
			ndUser = new NdRmaUser(user.getUserName(), pwd, authorities);
			ndUser.setNativeBeanUserObject(user);
			// Status codes are matched exactly and case-sensitively. A "Deleted" row gets the same
			// message as a wrong password.
			if (ndUser.getNativeBeanUserObject().getRowStatusCd().equals("Deleted")) {
				throw new NdRMAException(NdStrings.lookupString("InvalidUserPassword"));
			}
			if (ndUser.getNativeBeanUserObject().getRowStatusCd().equals("Inactive")) {
				throw new NdRMAException(NdStrings.lookupString("UserDisabled"));
			}
		} else { 
			throw new NdRMAException(NdStrings.lookupString("UserNotFound"));
		}

		return ndUser;
	}

	/**
	 * Creates a object implementing {@code NdIRmaUser} with the passed in parameters.
	 */
	@Override
	public NdIRmaUser createRmaUserObject(String userId, String password, Collection authorities) {
		// No database lookup is done, so the new object has no native bean attached.
		return new NdRmaUser(userId, password, authorities);
	}
}
