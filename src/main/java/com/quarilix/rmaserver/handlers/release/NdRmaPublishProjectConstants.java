/*
 * Holds string keys for publication settings such as repository, project, credentials, comments
 * and release label, plus the names of publication commands.
 */
package com.quarilix.rmaserver.handlers.release;

public class NdRmaPublishProjectConstants {
    public static final String REPOSITORY_TYPE = "repositoryType";
    public static final String PUBLICATION_TYPE = "publicationType";
    public static final String PUBLISH_COMMENTS = "publishComments";
    public static final String FLATTENED_TARGET = "flattenedTarget";
    public static final String USER_NAME = "userName";
    public static final String PASSWORD = "password";
    public static final String IS_CREDENTIALS_REQUIRED = "isCredentialsRequired";
    /**
     * The values from here down to PREPUBLISH_COMMAND are command names rather than property keys;
     * wherever they are compared, the value strings matter, not the constant names.
     */
    public static final String COMMAND_CREATE_RMA_DB_PROJECT = "create_rma_db_project";
    public static final String COMMAND_FETCH_SUPPORTED_REPOSITORY_TYPES = "fetch_supported_repository_types";
    public static final String PREPUBLISH_COMMAND = "prepublish_command";
    public static final String REPOSITORY_TYPES = "repositoryTypes";
    public static final String REPOSITORY_NAME = "repositoryName";
    public static final String PROJECT_NAME = "projectName";
    public static final String RELEASE_LABEL = "release_label";
    /**
     * These two keys use snake_case like the command names, unlike the camelCase keys above.
     */
    public static final String IGNORE_UNAPPROVED_ENTITIES = "ignore_unapproved_entities";
    public static final String WARN_UNAPPROVED_ENTITIES = "warn_unapproved_entities";
}
