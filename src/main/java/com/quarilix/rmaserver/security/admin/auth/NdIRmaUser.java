/*
 * Declares a user that exposes its name, accepts a password and carries an NdSecrtyUser bean that
 * can be set and read.
 */
package com.quarilix.rmaserver.security.admin.auth;

import com.quarilix.rmaserver.data.bean.NdSecrtyUser;

public interface NdIRmaUser
{

   public void setNativeBeanUserObject(NdSecrtyUser ndSecrtyUser);

   public NdSecrtyUser getNativeBeanUserObject();

   public void setUserPassword(String s);

   public String getUserName();

}
