/*
 * Stand-in for the platform SDK type com.fico.dmp.aws.credentials.DmpAWSCredentials, which is not available to this build.
 * Plain stand-in: storage credentials of a service; hands out an S3 client builder of the AWS SDK, set up for the
 * drive's storage on this machine (setting DMP_DRIVE_STORAGE_URL, e.g. http://127.0.0.1:18211, served by
 * standin.LocalPlatformServices: path-style, no signing keys), and passes requests on unchanged.
 */
package com.fico.dmp.aws.credentials;

public class DmpAWSCredentials {
    private final String serviceUrl;

    public DmpAWSCredentials(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /** An S3 client builder (the named builder kind is the only one callers use). */
    public com.amazonaws.services.s3.AmazonS3ClientBuilder getAWSClientBuilder(String builderName) {
        String storage = com.fico.dmp.context.DMPContext.getEnv("DMP_DRIVE_STORAGE_URL");
        com.amazonaws.services.s3.AmazonS3ClientBuilder builder = com.amazonaws.services.s3.AmazonS3ClientBuilder.standard();
        if (storage != null) {
            builder.withEndpointConfiguration(new com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration(storage, "us-east-1"))
                .withPathStyleAccessEnabled(true).withChunkedEncodingDisabled(true)
                .withCredentials(new com.amazonaws.auth.AWSStaticCredentialsProvider(new com.amazonaws.auth.AnonymousAWSCredentials()));
        }
        return builder;
    }

    /** The request, ready to send with these credentials. */
    public com.amazonaws.AmazonWebServiceRequest configureAWSRequest(String builderName, com.amazonaws.AmazonWebServiceRequest request) {
        return request;
    }
}
