package com.quarilix.rmaserver.security.admin.auth.java;

import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;

import java.util.Collection;

import org.springframework.security.core.userdetails.User;

/**
 * A Spring Security user that also carries the database user bean it came from. The constructors
 * do not set that bean, so it must be assigned through setNativeBeanUserObject.
 */
public class NdRmaUser extends User implements NdIRmaUser {

	private NdSecrtyUser nativeUser;

	/**
	 * NdRmaUser
	 * Class constructor which sets the security access flags
	 *
	 * @param username - user ID
	 * @param password - clear text password
	 * @param enabled - account enabled flag
	 * @param accountNonExpired - account expired flag
	 * @param credentialsNonExpired - credential expired flag
	 * @param accountNonLocked - account locked flag
	 * @param authorities - granted authorities
	 */
	public NdRmaUser(String username, String password, boolean enabled,
			boolean accountNonExpired, boolean credentialsNonExpired, boolean accountNonLocked, Collection authorities) {
		// The Spring base class rejects a null username or password with IllegalArgumentException.
		super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
	}
	
	/**
	 * NdRmaUser
	 * Class constructor
	 *
	 * @param username - user ID
	 * @param password - clear text password
	 * @param authorities - granted authorities
	 */
	public NdRmaUser(String username, String password, Collection authorities){
		// This form sets all four account flags to true.
		super(username, password, authorities);
	}
	
	/**
	 * getUserName
	 * Return the user ID from the base class
	 *
	 * @return String - user ID
	 */
	@Override
	public String getUserName() {
		return super.getUsername();
	}
	
	/**
	 * getNativeBeanUserObject
	 * Return the database user object
	 *
	 * @return NdSecrtyUser - database user object
	 */
	@Override
	public NdSecrtyUser getNativeBeanUserObject() {
		return nativeUser;
	} 
	
	/**
	 * setNativeBeanUserObject
	 * Assign the user database object
	 *
	 * @param nativeUser - database user object
	 */
	@Override
	public void setNativeBeanUserObject(NdSecrtyUser nativeUser){	
		this.nativeUser = nativeUser;
	}

	/**
	 * setUserPassword
	 * Assign the password to the user database object
	 *
	 * @param password - password to assign
	 */
	@Override
	public void setUserPassword(String password){
		// Only the database bean changes, while the password held by the Spring base class stays
		// as it was. If no bean was assigned, this throws NullPointerException.
		this.nativeUser.setUserPassword(password);
	}
}
