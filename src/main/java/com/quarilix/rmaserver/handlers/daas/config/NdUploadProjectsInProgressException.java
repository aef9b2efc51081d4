package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.system.NdSemaphore;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.web.NdHttpServletContext;

/**
 * Signals that an upload-projects operation holds the shared semaphore stored in the servlet
 * context.
 */
public class NdUploadProjectsInProgressException extends NdWrappedIOException {

  /**
   * The key for the upload project mutex in the <code>NdHttpServletContext</code>.
   */
  public static final String UPLOAD_PROJECTS_SEMAPHORE =
    "com.quarilix.rmaserver.resources.uploadProjectsMutex";

  /**
   * Does a simple check as to whether an upload projects operation is in progress or not. If an
   * upload is in progress this method throws a <code>NdUploadProjectsInProgressException</code>.
   *
   * @param   context
   *          A HTTP servlet context
   * @throws  NdUploadProjectsInProgressException
   *          If an upload projects operation is in progress
   */
  public static void checkUploadInProgress(final NdHttpServletContext context)
    throws NdUploadProjectsInProgressException{

    final NdSemaphore sem =
      (NdSemaphore)context.getAttribute(UPLOAD_PROJECTS_SEMAPHORE);
    // With no semaphore registered, no upload has ever started, so the check passes.
    if (sem != null) {

      // Only the permit count is read and no permit is taken, so an upload can start right after
      // this check passes.
      if(sem.permits() < 1)
        throw new NdUploadProjectsInProgressException
          (NdStrings.getString("UploadProjectsStillInProgress"));
    }
  }

  /**
   * Creates a <code>NdUploadProjectsInProgressException</code> containing the
   * specified detail message.
   *
   * @param message the detail message
   */
  public NdUploadProjectsInProgressException(String message) {
    super(message);
  }

  /**
   * Creates a <code>NdUploadProjectsInProgressException</code> containing the
   * specified detail message and specified cause.
   *
   * @param message the detail message
   * @param cause the cause
   */
  public NdUploadProjectsInProgressException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates a <code>NdUploadProjectsInProgressException</code> containing the
   * cause.
   *
   * @param cause the cause
   */
  public NdUploadProjectsInProgressException(Throwable cause) {
    super(cause);
  }

  /**
   * Creates a <code>NdUploadProjectsInProgressException</code> without a
   * detail message or cause.
   */
  public NdUploadProjectsInProgressException() {
    super();
  }

}
