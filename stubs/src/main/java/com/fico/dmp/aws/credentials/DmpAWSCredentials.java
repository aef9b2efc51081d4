/*
 * Stand-in for the platform SDK type com.fico.dmp.aws.credentials.DmpAWSCredentials, which is not available to this build.
 * Plain stand-in: storage credentials of a service; hands out an S3 client builder of the AWS SDK and passes requests on unchanged.
 */
package com.fico.dmp.aws.credentials;

public class DmpAWSCredentials {
    private final String serviceUrl;

    public DmpAWSCredentials(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /** An S3 client builder (the named builder kind is the only one callers use). */
    public com.amazonaws.services.s3.AmazonS3ClientBuilder getAWSClientBuilder(String builderName) {
        return com.amazonaws.services.s3.AmazonS3ClientBuilder.standard();
    }

    /** The request, ready to send with these credentials. */
    public com.amazonaws.AmazonWebServiceRequest configureAWSRequest(String builderName, com.amazonaws.AmazonWebServiceRequest request) {
        return request;
    }
}
