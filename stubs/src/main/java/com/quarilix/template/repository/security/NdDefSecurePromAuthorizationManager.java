/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdDefSecurePromAuthorizationManager, which is not available to this build.
 * Plain stand-in holding only the members that this project calls: the base authorization manager.
 * It keeps the repository of the open connection; its own check of a request allows every request, so the
 * project's subclasses decide.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;

public class NdDefSecurePromAuthorizationManager implements NdPromAuthorizationManager {

    private NdRepository repository;

    @Override
    public void openConnection(NdRepository repository) throws NdRepositoryAuthorizationException {
        this.repository = repository;
    }

    @Override
    public void closeConnection(NdRepository repository) throws NdRepositoryAuthorizationException {
        this.repository = null;
    }

    @Override
    public void checkPromAuthorizationRequest(NdPromAuthorizationRequest request) throws NdPromAuthorizationException {
    }
}
