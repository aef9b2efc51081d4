package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.system.NdSemaphore;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.web.NdHttpServletContext;

/**
 * Signals that an upload-rules operation holds the shared semaphore stored in the servlet context.
 */
public class NdUploadRulesInProgressException extends NdWrappedIOException {

  /**
   * The key for the upload rules mutex in the <code>NdHttpServletContext</code>.
   */
  public static final String UPLOAD_RULES_SEMAPHORE =
    "com.quarilix.rmaserver.handlers.daas.config.uploadRuleMutex";

  /**
   * Does a simple check as to whether an upload rules operation is in progress or not. If an upload
   * is in progress this method throws a <code>NdUploadRulesInProgressException</code>.
   *
   * @param   context
   *          A HTTP servlet context
   * @throws  NdUploadRulesInProgressException
   *          If an upload rules operation is in progress
   */
  public static void checkUploadInProgress(final NdHttpServletContext context)
    throws NdUploadRulesInProgressException{

    final NdSemaphore sem =
      (NdSemaphore)context.getAttribute(UPLOAD_RULES_SEMAPHORE);
    // With no semaphore registered, no upload has ever started, so the check passes.
    if (sem != null) {

      // Only the permit count is read and no permit is taken, so an upload can start right after
      // this check passes.
      if(sem.permits() < 1)
        throw new NdUploadRulesInProgressException
          (NdStrings.getString("UploadRulesStillInProgress"));
    }
  }

  /**
   * Creates a <code>NdUploadRulesInProgressException</code> containing the specified detail message.
   *
   * @param message the detail message
   */
  public NdUploadRulesInProgressException(String message) {
    super(message);
  }

  /**
   * Creates a <code>NdUploadRulesInProgressException</code> containing the specified detail message
   * and specified cause.
   *
   * @param message the detail message
   * @param cause the cause
   */
  public NdUploadRulesInProgressException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates a <code>NdUploadRulesInProgressException</code> containing the cause.
   *
   * @param cause the cause
   */
  public NdUploadRulesInProgressException(Throwable cause) {
    super(cause);
  }

  /**
   * Creates a <code>NdUploadRulesInProgressException</code> without a detail message or cause.
   */
  public NdUploadRulesInProgressException() {
    super();
  }

}
