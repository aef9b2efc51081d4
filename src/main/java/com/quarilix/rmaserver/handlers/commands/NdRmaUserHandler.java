package com.quarilix.rmaserver.handlers.commands;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.admin.NdAdminHelper;
import com.quarilix.rmaserver.handlers.admin.page.NdRmaAdminUserPageHandler;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Handles a change of the current user's password.
 */
public class NdRmaUserHandler extends NdAbstractActionHandler {

	@Override
	public Document execute(NdActionRequest request)
			throws NdRmaServerException {
		final NdAction action = request.getAction();
		final NdRmaSession rmaSession = getRmaSession(request);
		// Validate the session first		
		if (!isSessionValid(request, rmaSession)) {
			return action.getDocumentForResponse();
		}
		 // Status is set to error up front so every early return below reports failure; only the
		 // last path switches it to success.
		 action.setResponseStatus("error");
		 // Without authorization enabled nothing is changed and the error status stands.
		 if (! rmaSession.getSessionProperties().isAuthorizationEnabled()){
			return action.getDocumentForResponse();
		 }
		// The password can only be changed when the user object is present in the session
		final NdIRmaUser userObj = (NdIRmaUser) rmaSession.getSessionProperties().getSessionProperty ("userObject");

		if (userObj == null) {
			return action.getDocumentForResponse();
		}		

		 //Read the old, new and confirmation passwords
		final String oldPassword = action.getRequestParameter("elm_password");
		final String newPassword = action.getRequestParameter("elm_new_password");
		final String newConfirmPassword = action.getRequestParameter("elm_new_confirm_password");

		final NdSecrtyUser user = userObj.getNativeBeanUserObject();
//		The stored password is read from the repository and decrypted
//		to compare it with the password provided by the user.
		NdIAuthorizationDao dao =NdDataAccessorFactory.getAuthorizationDao();
		// The stored password is read from the repository, not from the session copy, so the check
		// uses the saved value.
		NdSecrtyUser userObjFromRepository = dao.findUserById(user.getUserPartyId());
		final String userPassword = decryptPassword(userObjFromRepository.getUserPassword());
			
		//Return if the new password and confirm password do not match
		if (! newPassword.equals(newConfirmPassword)){
			return action.getDocumentForResponse();			
		}
		//Old password and new can  not be same
		if (oldPassword.equals(newPassword)){
		   return action.getDocumentForResponse();
		}
		
		//verify whether the password provide is correct.
		if (!oldPassword.equals(userPassword)) {
			return action.getDocumentForResponse();
		}

		// Encrypted before validation, so validatePassword receives the encrypted form.
		String encryptedNewPassword = encryptPassword (newPassword);

		try{
			//Validate the password before attempting to update it so that
			//we can provide a useful error message
			NdAdminHelper.validatePassword (user, encryptedNewPassword);
		}
		catch(NdRmaServerException second){
			action.addResponseException(second, "ERR_0X00", second.getMessage(), null);
			action.setResponseStatus("error");	
			return action.getDocumentForResponse();
		}
	
		// The repository is written first, then the session's user object, leaving both on the new
		// encrypted value.
		userObjFromRepository.setUserPassword(encryptedNewPassword);
		dao.saveUser(userObjFromRepository);
		userObj.setUserPassword (encryptedNewPassword);	
		//write audit log
		writeAuditLog(rmaSession);
		action.setResponseStatus("success");	
		return action.getDocumentForResponse();
	}
	
	/**
	 * Both values are masked, so the log records that the password changed but not what it is.
	 */
	private void writeAuditLog(NdRmaSession session){
		NdAuditLogSession sessionBean= (NdAuditLogSession)session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");		
		String repoName=session.getRepository().getRepositoryStorageLocation();
		Set auditLogsAttributes=new HashSet();
		NdAuditLog auditLog=new NdAuditLog(sessionBean, NdAuditLogType.AUDIT_LOG_TYPE_USER_ID, NdAuditLogConstants.LOG_TYPE_USER_SUB_TYPE_USER_EDIT_ID, repoName, null, new Date(), NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);	
		NdAuditLogAttribute password=new NdAuditLogAttribute();
		password.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PASSWORD);
		password.setAuditLogAttributeOldValue("*******");
		password.setAuditLogAttributeCurrentValue("*******");
		auditLogsAttributes.add(password);
		auditLog.setAuditLogsAttributes(auditLogsAttributes);
		NdAuditLogFactory.getAuditLogger().writeLog(auditLog);
	}

	/**
	 * Falls back to the stored value when decryption throws, so a password stored in plain text
	 * still compares equal.
	 */
	private String decryptPassword (final String encryptedPsswd) {
		String decryptedPswd = null;
		// If not possible to decrypt, encryptedPsswd is not encrypted and can be used
		// as is
		try {
			decryptedPswd = NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(encryptedPsswd);
		} catch (NdWrappedRuntimeException e) {
			return encryptedPsswd;
		}		
		return decryptedPswd;
	}



	private String encryptPassword (final String toEncrypt) throws NdRmaServerException  {
		return NdRmaAdminUserPageHandler.encryptText (toEncrypt);
	}


}
