package com.quarilix.rmaserver.handlers.metaphor.decisionmodel;

/**
 * Represents an exception related to the Rule Metaphor Decision Model instance or data.
 * 
 *
 */
public class NdDecisionModelException extends Exception {

  public NdDecisionModelException() {
    super();
  }

  public NdDecisionModelException(String message) {
    super(message);
  }

  /**
   * Keeps the cause so the original failure can be traced when this exception is thrown on or
   * logged.
   */
  public NdDecisionModelException(String message, Throwable cause) {
    super(message, cause);
  }

  public NdDecisionModelException(Throwable cause) {
    super(cause);
  }

}
