package com.quarilix.rmaserver.security.admin.auth.java;

import com.quarilix.rmaserver.data.NdDataAccessorFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Supplies users to Spring Security from the authorization DAO.
 */
public class NdRmaUserDetailsService implements UserDetailsService  {

	/**
	 * loadUserByUsername
	 * Loads a user from the database by user ID and returns it as an internal user object.
	 *
	 * @param userId - user ID
	 * @return UserDetails user object containing user info and access
	 * @throws UsernameNotFoundException
	 */
	@Override
	public UserDetails loadUserByUsername(String userId)
			throws UsernameNotFoundException {

		String username = null;
		String password = null;
		List authorities = null;

		// Each row must be an Object array holding the user name at index 0 and the password at
		// index 1. When several rows come back, only the first is used.
		List ll = NdDataAccessorFactory.getAuthorizationDao().getPasswdByUserName(userId);
		// A null result and an empty result are both reported as an unknown user.
		if (ll == null || ll.size() == 0) {
		    throw new UsernameNotFoundException("User Name not found");
		}

		Object[] temp = (Object[]) ll.get(0);

		username = (String) temp[0];
		password = (String) temp[1];

		authorities = createAuthorities();

		return new NdRmaUser(username, password, authorities);
	}

	/**
	 * createAuthorities
	 * Create a collection of granted authority objects
	 *
	 * @return List - granted authorities
	 */
	private List<GrantedAuthority> createAuthorities() {
		// Always empty, so users loaded here carry no granted authorities.
		return new ArrayList<GrantedAuthority>();
	}
}
