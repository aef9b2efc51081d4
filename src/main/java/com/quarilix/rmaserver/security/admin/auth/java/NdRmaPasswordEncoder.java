package com.quarilix.rmaserver.security.admin.auth.java;

import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Every method passes its input through the same decrypt routine. A match compares the raw
 * password with the decrypted stored value.
 */
public class NdRmaPasswordEncoder implements PasswordEncoder {

	/**
	 * encodePassword
	 *
	 * Passes the password through the decrypt routine of a common encryption library.
	 *
	 * @param rawPass - the password to process
	 * @param salt - unused
	 * @return String - the decrypted password
	 */
	public String encodePassword(String rawPass, Object salt) {
		return NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(rawPass);
	}

	/**
	 * isPasswordValid
	 *
	 * Decrypts an encrypted password then compares it with a cleartext password.
	 *
	 * @param encPass - encrypted password
	 * @param clearPass - cleartext password
	 * @param salt - unused
	 * @return boolean - success/failure flag
	 */
	public boolean isPasswordValid(String encPass, String clearPass, Object salt) {
		// clearPass must not be null. The comparison is exact and case-sensitive.
		if(clearPass.equals(NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(encPass))){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String encode(CharSequence rawPassword) {
		return NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(String.valueOf(rawPassword));
	}

	@Override
	public boolean matches(CharSequence rawPassword, String encodedPassword) {
		String encPass =  NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(encodedPassword);
		// String.valueOf turns a null raw password into the text "null" instead of throwing.
		if(String.valueOf(rawPassword).equals(encPass)){
			return true;
		} else {
			return false;
		}
	}
}
