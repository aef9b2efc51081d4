package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.fico.dmp.aws.credentials.DmpAWSCredentials;
import com.fico.dmp.aws.credentials.DmpAWSCredentialsProvider;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Accesses FICO Drive resources, either shared or specific to the current tenant.
 */
public class NdFicoDriveUtil
{
	// The name of the AWS Client builder used to construct an Amazon S3 client.
	public static final String AWS_CLIENT_BUILDER_NAME = "AmazonS3";

	/**
	 * Gets the FICO Drive resource at the specified URI, returning an <code>InputStream</code> containing its data.
	 * Here the URI can be either Drive or Shared Drive.
	 *
	 * @param ficoDriveURI URI of the FICO Drive resource to be retrieved
	 * @return An <code>InputStream</code> containing the data of the FICO Drive resource
	 * @throws Oauth2ClientException
	 */
	public static InputStream getFicoDriveResourceStream(String ficoDriveURI) throws Oauth2ClientException
	{
		// Stays null when any Drive property is missing, so callers must handle a null stream.
		S3ObjectInputStream inputStream = null;
		// Shared resources use separate credentials and properties, chosen by whether the URI
		// starts with the shared Drive URL.
		boolean isSharedResource = isSharedResource(ficoDriveURI);
		DmpAWSCredentials dmpAWSCredentials = createCredentials(isSharedResource);

		AmazonS3 s3 = (AmazonS3)dmpAWSCredentials.getAWSClientBuilder(AWS_CLIENT_BUILDER_NAME).build();
		String ficoDriveBucketName = getBucketName(isSharedResource);
		String ficoDriveResourceFolder = getResourceFolder(isSharedResource);
		String ficoDriveGenericUrl = getUrl(isSharedResource);

		// All three properties must be present; otherwise nothing is read and null is returned.
		if(ficoDriveBucketName != null && ficoDriveResourceFolder != null && ficoDriveGenericUrl != null)
		{
			// The full resource requires a prefix (removed), the generic URL, which precedes the folder. The
			// resource folder contains the folder name only, minus the URL.
			if(ficoDriveURI.startsWith(ficoDriveGenericUrl))
			{
				ficoDriveURI = ficoDriveURI.substring(ficoDriveGenericUrl.length());
			}

			// Build the object key using the resource folder and the URI
			String objectKey = ficoDriveResourceFolder + ficoDriveURI;

			// Create a Get request to obtain the object
			GetObjectRequest getObjRequest = new GetObjectRequest(ficoDriveBucketName, objectKey);
			// The request must pass through the credentials object before use so its settings are
			// applied to it.
			GetObjectRequest configuredGetObjRequest = (GetObjectRequest)dmpAWSCredentials.configureAWSRequest(AWS_CLIENT_BUILDER_NAME, getObjRequest);
			S3Object object = s3.getObject(configuredGetObjRequest);

			// Get the InputStream from the object
			inputStream = object.getObjectContent();
		}

		return inputStream;
	}

	/**
	 * Deletes the FICO Drive resource at the specified URI.
	 * Here the URI can be either Drive or Shared Drive.
	 *
	 * @param ficoDriveURI URI of the FICO Drive resource to delete.
	 */
	public static void deleteFicoDriveResource(String ficoDriveURI) throws Oauth2ClientException
	{
		boolean isSharedResource = isSharedResource(ficoDriveURI);
		DmpAWSCredentials dmpAWSCredentials = createCredentials(isSharedResource);

		AmazonS3 s3 = (AmazonS3)dmpAWSCredentials.getAWSClientBuilder(AWS_CLIENT_BUILDER_NAME).build();
		String ficoDriveBucketName = getBucketName(isSharedResource);
		String ficoDriveResourceFolder = getResourceFolder(isSharedResource);
		String ficoDriveGenericUrl = getUrl(isSharedResource);

		// When a property is missing the delete is silently skipped.
		if(ficoDriveBucketName != null && ficoDriveResourceFolder != null && ficoDriveGenericUrl != null)
		{
			// The full resource requires a prefix (removed), the generic URL, which precedes the folder. The
			// resource folder contains the folder name only, minus the URL.
			if(ficoDriveURI.startsWith(ficoDriveGenericUrl))
			{
				ficoDriveURI = ficoDriveURI.substring(ficoDriveGenericUrl.length());
			}

			// Build the object key using the resource folder and the URI
			String objectKey = ficoDriveResourceFolder + ficoDriveURI;

			DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(ficoDriveBucketName, objectKey);
			deleteObjectRequest = (DeleteObjectRequest)dmpAWSCredentials.configureAWSRequest(AWS_CLIENT_BUILDER_NAME, deleteObjectRequest);
			s3.deleteObject(deleteObjectRequest);
		}
	}

	/**
	 * Stores the <code>File</code> to the FICO Drive uri specified.
	 *
	 * @param localFile The <code>File</code> to be saved to FICO Drive uri.
	 * @param ficoDriveURI URI of the FICO Drive resource.
	 */
	public static PutObjectResult storeFicoDriveResource(File localFile, String ficoDriveURI) throws Oauth2ClientException
	{
		boolean isSharedResource = isSharedResource(ficoDriveURI);
		DmpAWSCredentials dmpAWSCredentials = createCredentials(isSharedResource);

		AmazonS3 s3 = (AmazonS3)dmpAWSCredentials.getAWSClientBuilder(AWS_CLIENT_BUILDER_NAME).build();
		String ficoDriveBucketName = getBucketName(isSharedResource);
		String ficoDriveResourceFolder = getResourceFolder(isSharedResource);
		String ficoDriveGenericUrl = getUrl(isSharedResource);

		PutObjectResult result = null;

		// Returns null instead of storing when any Drive property is missing.
		if(ficoDriveBucketName != null && ficoDriveResourceFolder != null && ficoDriveGenericUrl != null)
		{
			// The full resource requires a prefix (removed), the generic URL, which precedes the folder. The
			// resource folder contains the folder name only, minus the URL.
			if(ficoDriveURI.startsWith(ficoDriveGenericUrl))
			{
				ficoDriveURI = ficoDriveURI.substring(ficoDriveGenericUrl.length());
			}

			// Build the object key using the resource folder and the URI
			String objectKey = ficoDriveResourceFolder + ficoDriveURI;

			PutObjectRequest putObjReq = new PutObjectRequest(ficoDriveBucketName, objectKey, localFile);
			PutObjectRequest configuredRequest = (PutObjectRequest)dmpAWSCredentials.configureAWSRequest(AWS_CLIENT_BUILDER_NAME, putObjReq);
			result = s3.putObject(configuredRequest);
		}

		return result;
	}

	/**
	 * Copies the resource from source URI to the desired target uri.
	 *
	 * @param sourceURI Source URI of the file to be copied.
	 * @param destinationURI Destination URI (target) of the file to be created.
	 */
	public static CopyObjectResult copyFicoDriveResource(String sourceURI, String destinationURI) throws Oauth2ClientException
	{
		// Shared or tenant scope is decided by the source URI only; the destination is assumed to
		// live in the same bucket and folder.
		boolean isSharedResource = isSharedResource(sourceURI);
		DmpAWSCredentials dmpAWSCredentials = createCredentials(isSharedResource);

		AmazonS3 s3 = (AmazonS3)dmpAWSCredentials.getAWSClientBuilder(AWS_CLIENT_BUILDER_NAME).build();

		String ficoDriveBucketName = getBucketName(isSharedResource);
		String ficoDriveResourceFolder = getResourceFolder(isSharedResource);
		String ficoDriveGenericUrl = getUrl(isSharedResource);

		CopyObjectResult result = null;

		if(ficoDriveBucketName != null && ficoDriveResourceFolder != null && ficoDriveGenericUrl != null)
		{
			// The full resource requires a prefix (removed), the generic URL, which precedes the folder. The
			// resource folder contains the folder name only, minus the URL.
			if(sourceURI.startsWith(ficoDriveGenericUrl))
			{
				sourceURI = sourceURI.substring(ficoDriveGenericUrl.length());
			}
			String sourceObjectKey = ficoDriveResourceFolder + sourceURI;

			// Replicate the logic above but use the destination URI instead.
			if(destinationURI.startsWith(ficoDriveGenericUrl))
			{
				destinationURI = destinationURI.substring(ficoDriveGenericUrl.length());
			}
			String destinationObjectKey = ficoDriveResourceFolder + destinationURI;

			// Source and destination are both in the same bucket, so copies between shared and
			// tenant Drive are not made here.
			CopyObjectRequest copyObjRequest = new CopyObjectRequest(ficoDriveBucketName, sourceObjectKey, ficoDriveBucketName, destinationObjectKey);
			CopyObjectRequest configuredRequest = (CopyObjectRequest)dmpAWSCredentials.configureAWSRequest(AWS_CLIENT_BUILDER_NAME, copyObjRequest);
			result = s3.copyObject(configuredRequest);
		}

		return result;
	}

	// Creates DmpAWSCredentials from the DMP Security Context
	private static DmpAWSCredentials createCredentials(boolean isSharedResource) throws Oauth2ClientException
	{
		DmpAWSCredentials dmpAWSCredentials = null;

		DmpAWSCredentialsProvider dmpAWSCredentialsProvider;
		// Both branches use the client access token; only the credentials service URL differs.
		if (isSharedResource)
		{
			dmpAWSCredentialsProvider =
					new DmpAWSCredentialsProvider(
							DMPContext.getContext().getSecurityContext().getClientAccessToken(),
							NdDMPUtil.getInstance().getURLForSharedServiceInstanceCredentials());
		}
		else
		{
			dmpAWSCredentialsProvider =
					new DmpAWSCredentialsProvider(
							DMPContext.getContext().getSecurityContext().getClientAccessToken(),
							NdDMPUtil.getInstance().getFicoDriveServiceInstanceURL());
		}

		// Always true at this point, since both branches assign a provider.
		if(dmpAWSCredentialsProvider != null)
		{
			dmpAWSCredentials = dmpAWSCredentialsProvider.getCredentials();
		}

		return dmpAWSCredentials;
	}

	// Gets the FICO Drive bucket name from the service properties
	private static String getBucketName(boolean isSharedDriveURL)
	{
		return getProperty("bucketName", isSharedDriveURL);
	}

	// Gets the FICO Drive resource folder from the bucket
	private static String getResourceFolder(boolean isSharedDriveURL)
	{
		return getProperty("resourceFolder", isSharedDriveURL);
	}

	// Gets the FICO Drive generic base url for this FICO Drive instance.
	private static String getUrl(boolean isSharedDriveURL)
	{
		return getProperty("url", isSharedDriveURL);
	}

	// Gets the value of the requested property from the Service properties encoded in
	// the DMP context.
	private static String getProperty(String propName, boolean isSharedDriveURL)
	{
		String driveProperty = null;

		// Picks the shared service properties or the tenant Drive properties; a null map yields a
		// null property.
		HashMap ficoDriveEnvMap = isSharedDriveURL
				? NdDMPUtil.getInstance().getSharedServiceInstanceResourceProperties()
				: NdDMPUtil.getInstance().getFicoDriveProperties();

		if(ficoDriveEnvMap != null)
		{
			Object property = ficoDriveEnvMap.get(propName);

			// Non string values are treated as absent.
			if(property instanceof String)
			{
				driveProperty = (String)property;
			}
		}

		return driveProperty;
	}

	// Returns true if the URI specified refers to a shared FICO Drive URI.
	private static boolean isSharedResource(String resourceFileName)
	{
		boolean isSharedDriveURL = false;

		// A null URI counts as not shared, though the public methods then fail when they strip the
		// prefix.
		if(resourceFileName != null)
		{
			String sharedDriveGenerURL = getUrl(true);

			if(sharedDriveGenerURL != null && resourceFileName.startsWith(sharedDriveGenerURL))
			{
				isSharedDriveURL = true;
			}
		}

		return isSharedDriveURL;
	}
}
