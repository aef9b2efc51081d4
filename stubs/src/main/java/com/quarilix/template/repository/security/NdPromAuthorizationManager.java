/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdPromAuthorizationManager, which is not available to this build.
 * Plain stand-in holding only the members that this project calls: what the rule repository asks
 * before each operation on its entries.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;

public interface NdPromAuthorizationManager {

    void openConnection(NdRepository repository) throws NdRepositoryAuthorizationException;

    void closeConnection(NdRepository repository) throws NdRepositoryAuthorizationException;

    void checkPromAuthorizationRequest(NdPromAuthorizationRequest request) throws NdPromAuthorizationException;
}
