/*
 * Stand-in for the platform SDK type com.quarilix.repository.mongodb.NdMongoRepositoryConnection, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.mongodb;

public class NdMongoRepositoryConnection extends com.quarilix.repository.base.NdRepositoryConnection {
}
