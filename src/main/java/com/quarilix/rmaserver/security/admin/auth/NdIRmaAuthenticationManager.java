/*
 * Declares the authentication contract: authenticate turns two header strings into a collection,
 * and the other methods fetch or build an NdIRmaUser from a name and a roles collection.
 */
package com.quarilix.rmaserver.security.admin.auth;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.common.NdRmaServerException;

import java.util.Collection;

public interface NdIRmaAuthenticationManager
{
   public Collection authenticate(String header, String header1) throws NdRMAException, NdRmaServerException;

   public NdIRmaUser getRmaUser(String user, Collection roles) throws NdRMAException;

   public NdIRmaUser createRmaUserObject(String userName, String passWord, Collection roles);
}
