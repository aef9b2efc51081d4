package com.quarilix.rmaserver.handlers.admin;

import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is a utility class for admin page.
 * 
 *  
 */
public class NdAdminHelper {

	/**
	 * This method determines if the user object passed in has the permission of
	 * the given feature or not.
	 * 
	 * @param aUserObject
	 *            User object.
	 * @param aFeatureName
	 *            Feature name.
	 * 
	 * @return Returns <code>true</code> if the user has permission to the given
	 *         feature; otherwise <code>false</code>.
	 */
	public static boolean canAccess(NdIRmaUser aUserObject, String aFeatureName) {
		// aUserObject must be non-null. A null native user or a null role set gives false.
		NdSecrtyUser user = aUserObject.getNativeBeanUserObject();
		boolean ok = false;
		if (user != null) {
			Set usrRoles = user.getSecrtyUserRole();
			if (usrRoles != null) {
				Map roleFeatures = NdAdminCache.getRoleFeaturesMap();
				Iterator iter = usrRoles.iterator();
				while (iter.hasNext()) {
					NdSecrtyUserRole role = (NdSecrtyUserRole) iter.next();
					Long roleId = role.getUserRoleId();
					// Roles with no mapped features are skipped.
					Set featureIds = (Set) roleFeatures.get(roleId);
					if ((featureIds != null) && (!featureIds.isEmpty())) {
						Iterator featureIter = featureIds.iterator();
						while (featureIter.hasNext()) {
							Long featureId = (Long) featureIter.next();
							String currentFeatureName = NdAdminCache.getFeatureNameById(featureId);
							// Every feature id in the role mappings is expected to have a cached
							// name. The comparison ignores case.
							if (currentFeatureName.equalsIgnoreCase(aFeatureName)) {
								ok = true;
								break;
							}
						}
					}

					// Stops at the first role that grants the feature.
					if (ok) {
						break;
					}
				}
			}
		}
		return ok;
	}

	/**
	 * This method validates the password against the defined password policy and
	 * throws appropriate exception if any of the policy fails.
	 * 
	 * @param aSecrtyUser
	 * @param aPassword
	 * @throws NdRmaServerException
	 */
	public static void validatePassword(NdSecrtyUser aSecrtyUser, String aPassword) throws NdRmaServerException {
		// Needs at least one digit, one lowercase letter, one uppercase letter, one character that
		// is neither letter, digit nor space, and 8 or more characters. "Abcdef1!" passes,
		// "abcdefg1" fails.
		String validatePattern = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[^a-zA-Z0-9 ]).{8,}$";
		String firstName = aSecrtyUser.getFirstName();
		String lastName = aSecrtyUser.getLastName();
		String userName = aSecrtyUser.getUserName();
		String emailId = aSecrtyUser.getEmailId();

		// Decode the encoded password.
		String password = NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(aPassword);
		// Both sides are lowercased, so the name checks ignore case. Containment is tested both
		// ways: for last name "Smith", "smith2024!" and "mit" are both rejected.
		String lOPassword = password.toLowerCase();
		try {
			// Null or blank name fields are not checked.
			if (userName != null && !"".equals(userName.trim())) {
				String lOUserName = userName.toLowerCase();
				if (lOUserName.contains(lOPassword) || lOPassword.contains(lOUserName)) {
					throw new NdRmaServerException(NdStrings.formatMessage("PasswordContainUserName", userName));
				}
			}

			if (firstName != null && !"".equals(firstName.trim())) {
				String lOfirstName = firstName.toLowerCase();
				if (lOfirstName.contains(lOPassword) || lOPassword.contains(lOfirstName)) {
					throw new NdRmaServerException(NdStrings.formatMessage("PasswordContainFirstName", firstName));
				}
			}

			if (lastName != null && !"".equals(lastName.trim())) {
				String lOLastName = lastName.toLowerCase();
				if (lOLastName.contains(lOPassword) || lOPassword.contains(lOLastName)) {
					throw new NdRmaServerException(NdStrings.formatMessage("PasswordContainLastName", lastName));
				}
			}

			if (emailId != null && !"".equals(emailId.trim())) {
				String atString = "@";
				String domainString = emailId.substring(emailId.indexOf(atString) + 1);
				String companyName = domainString.substring(0, domainString.indexOf(".")).toLowerCase();
				if (companyName.contains(lOPassword) || lOPassword.contains(companyName)) {
					throw new NdRmaServerException(NdStrings.formatMessage("PasswordContainCompanyName", companyName));
				}
			}

			// The pattern is checked last, so name, user and company matches are reported first.
			if (!password.matches(validatePattern)) {
				throw new NdRmaServerException(NdStrings.formatMessage("ProvideValidPassword", ""));
			}

		} finally {
			// Encode the password back.
			NdRMAEncryptionUtil.encryptPasswordWithDefaultEncryptionManager(password);
			// Runs whether validation passed or threw.
			password = null;
		}
	}
}
