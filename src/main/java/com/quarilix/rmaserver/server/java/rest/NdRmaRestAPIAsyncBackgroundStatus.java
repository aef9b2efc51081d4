package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.rmaserver.server.java.dmp.project.NdProjectStatusV1;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Progress record for an asynchronous REST operation. Once the status is terminal, finish() makes
 * no further change. Every setter that fires events also notifies the listener and then the parent
 * task.
 */
public abstract class NdRmaRestAPIAsyncBackgroundStatus implements Serializable {  
    
    /**
     * Possible values for {@link #getStatus()}
     */

    public static enum Status {
        ACCEPTED, RUNNING, COMPLETE, CANCELLED, WARNING, ERROR;
        
        /**
         * WARNING counts as terminal just like COMPLETE, CANCELLED and ERROR, so finish() will not
         * overwrite it.
         */
        boolean isTerminal() {
            return this == COMPLETE || this == CANCELLED || this == ERROR || this == WARNING;
        }
    }
    private static final long serialVersionUID = 901531688554587736L;
    /**
     * Internal ID for remote or async event handling
     */
    private String operationId;
    /**
     * Completion percentage. The initial value is 0.
     */
    private double percentComplete = 0;
    private Status status = Status.ACCEPTED;
    private Date createdTS;
    private Date startTS;
    private Date endTS;
    private String message = "";
    /**
     * Whether the task may be cancelled (@see {@link #cancel()}).
     */
    private boolean cancellable = false;    
    /**
     * The default is 30. Only the accessors and equals/hashCode use it here.
     */
    private long retry = 30L;

    /**
     * Listener and parent are transient, so a deserialized instance fires no events until they are
     * set again.
     */
    private transient NdRmaRestAPIBackgroundStatusListener listener;
    private transient NdRmaRestAPIAsyncBackgroundStatus parentTask;

    /**
     * Constructs a new instance in the {@link Status#ACCEPTED} state,
     * and sets the created timestamp
     */
    public NdRmaRestAPIAsyncBackgroundStatus() {
        percentComplete = 0;
        status = Status.ACCEPTED;
        createdTS = new Timestamp(System.currentTimeMillis());
    }
    
    /**
     * @return The current percentage as a double value.
     */
    public double getPercentComplete() {
        return percentComplete;
    }

    /**
     * Intended for the operation to set its own completion percentage.
     * @param percentage
     */
    public void setPercentComplete(double percentage) {
        // The value is clamped to [0, 100]; for example, 130 is stored as 100 and -5 as 0.
        this.percentComplete = percentage;
        //ensure that the value is in the expected range
        if (this.percentComplete < 0) this.percentComplete = 0;
        else if (this.percentComplete > 100) this.percentComplete = 100;
        fireUpdateEvent();
    }
    
    /**
     * @return The status of this operation. Possible values are defined in 
     * {@link Status}.
     * A value of {@link Status#COMPLETE} does not necessarily mean that the operation
     * was successful. Any value of {@link Status#COMPLETE}, {@link Status#ERROR},
     * {@link Status#CANCELLED} or {@link Status#WARNING} is terminal.
     */
    public Status getStatus() {
        return status;
    }
    
    /**
     * Intended for the operation to set its own {@link Status}.
     * @param status
     */
    public void setStatus(Status status) {
        // No transition check is made here, so this can move a terminal status back to RUNNING and
        // reopen finish().
        this.status = status;
        fireUpdateEvent();
    }
      
    /**
     * 
     * @return The time when this asyncStatus instance was created.
     */
    public Date getCreatedTS() {
        return createdTS;
    }
    public void setCreatedTS(Date createdTS) {
        this.createdTS = createdTS;
    }
    
    /**
     * @return The time when the operation actually began processing. If this value is null, then 
     * the operation has not yet begun.
     */
    public Date getStartTS() {
        return startTS;
    }
   
    /**
     * Intended to allow the operation to set its own started timestamp.
     * @param startTS
     */
    public void setStartTS(Date startTS) {
        this.startTS = startTS;
    }
   
    /**
     * 
     * @return The time when this operation completed, or null if it has not completed.
     */
    public Date getEndTS() {
        return endTS;
    }
    /**
     * Intended to allow the operation to set its own end timestamp
     * @param endTS
     */
    public void setEndTS(Date endTS) {
        this.endTS = endTS;
    }
   
    /**
     * @return The time from when the AsyncStatus instance was created until the operation terminated,
     * expressed in milliseconds.
     */
    public long getElapsedTimeMs() {
		return durationBetween(createdTS, endTS);
	}

    /**
     * @return The time from when the operation started, until it terminated, expressed in milliseconds.
     */
    public long getExecutionTimeMs() {
        return durationBetween(startTS, endTS);
    }

    /**
     * Signals the start of an operation. The duration can be measured from this point as to when the
     * operation completes. 
     */
    public void start() {
        // A second call to start() resets startTS and changes a terminal status back to RUNNING.
        startTS = new Timestamp(System.currentTimeMillis());
        status = Status.RUNNING;
        fireUpdateEvent();
    }
    
    /**
     * Assigns the current async task with parent. If update event
     * occurs on current task it triggers parent event.  
     * @param parentTask
     */
    public void setParentTask(NdProjectStatusV1 parentTask) {
        // The parent is only notified; its percent and status are not changed here.
        this.parentTask = parentTask;
    }
    
    
    /**
     * Signals the end of an operation, and sets the completion percent to 100%.
     * The status is set to {@link Status#COMPLETE}. Does nothing if the
     * operation is already in a terminal state.
     */
    public void stop() {
        finish(false, null);
    }
    
    /**
     * Signals the end of an operation, and sets the completion percent to 100%.
     * With a non-null exception the status is set to {@link Status#ERROR} and
     * the message to the exception's text; with null the status is set to
     * {@link Status#COMPLETE}. Does nothing if the operation is already in a
     * terminal state.
     */
    public void stop(Exception e) {
        finish(false, e);
    }
    
    /**
     * Marks the operation as {@link Status#CANCELLED}, unless it is already
     * in a terminal state. Long-running operations should check
     * {@link #getStatus()} periodically and terminate once the value is no
     * longer {@link Status#RUNNING}.
     */
    public void cancel() {
        finish(true, null);
    }
    
    /**
     * Common method used by stop-operations
     * @param cancelled
     * @param e optional exception
     */
    private void finish(boolean cancelled, Exception e) {
        // The first terminal transition wins: a later stop() or cancel() leaves the end time,
        // status and message unchanged.
        if (status.isTerminal()) {
            return;
        }
        
        endTS = new Timestamp(System.currentTimeMillis());
        // Percent is set to 100 even for CANCELLED and ERROR.
        percentComplete = 100.0;
        if (null== e) {
            status = cancelled ? Status.CANCELLED : Status.COMPLETE;
        }
        else {
            status = Status.ERROR;
            // The message holds the exception's class name and text, replacing any earlier
            // message.
            message = e.toString();            
        }
        fireUpdateEvent();
    }
    
    /**
     * Common code to handle the start or endpoints.
     * If the start value is null, then it indicates that the operation has not yet started.
     * If the end value is null, then it indicates that the operation is still in progress.
     * 
     * @param start
     * @param end
     * @return delay
     */
    private long durationBetween(Date start, Date end) {
    	// Before a start timestamp exists the duration is 0. Without an end it runs up to now; for
    	// example, a start 2,000 ms ago gives 2000.
    	if (start == null) {
    		return 0;
    	}
    	if (end == null) {
    		//still in progress
    		return System.currentTimeMillis() - start.getTime();
    	}
    	return end.getTime() - start.getTime();
    }
            
    /**
     * 
     * @return The current status as a human-readable message. 
     * May be an empty string if there is nothing of interest
     * to communicate.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the human-readable message property for the operation.
     * 
     * @param message The message to set: should be concise
     */
    public void setMessage(String message) {
        this.message = message;
        fireUpdateEvent();
    }
    
    /**
     * Used to increment the completion percentage. 
     * 
     * @param delta  If the change made would cause the percent to be greater than
     * 100, then it instead changes to have a value of 100.
     */
    public void incrementPercentComplete(double delta) {
        // Only the upper bound is clamped, so a negative delta can take the percent below 0,
        // unlike setPercentComplete.
        percentComplete += delta;
        if (percentComplete > 100.0) percentComplete = 100.0;
        fireUpdateEvent();
    }  
    
    /**
     * @return If {@link Status#COMPLETE}, {@link Status#CANCELLED}, 
     * {@link Status#ERROR} or {@link Status#WARNING} is the return value of {@link #getStatus()}
     */
    public boolean isDone() {
        if (status == null) {
            return false;
        }
        return status.isTerminal();
    }
    
    /**
     * Sets the message and percentage
     * @param message message to set
     * @param percent percentage
     */
    public void updateProgress(String message, double percent) {
        // A null message keeps the current one. Only setPercentComplete fires the event, so the
        // listener sees the new message and percent together.
        if (message != null) {
            this.message = message;
        }
        setPercentComplete(percent);
    }
    
    @Override
    public String toString() {
        return toString("");
    }

    /**
     * The detail argument does not appear in the output.
     */
    public String toString(String detail) {
        StringBuilder strBuilder = new StringBuilder();
        if (operationId != null) {
            strBuilder.append("(").append(operationId).append(") ");
        }
        strBuilder.append("...").append(status)
        .append(" (").append(percentComplete).append("%, ").append(getElapsedTimeMs()).append(" ms) ");
        return strBuilder.toString();
    }

    public boolean isCancellable() {
        return cancellable;
    }
    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void setListener(NdRmaRestAPIBackgroundStatusListener listener) {
    	this.listener = listener;
    }
    
    /**
     * Notification goes first to this task's listener and then up the parent chain. A parent that
     * links back to this task would cause endless recursion.
     */
    public void fireUpdateEvent() {
        if (listener != null) {
            listener.onUpdate(this);
        }
        if (parentTask != null) {
            parentTask.fireUpdateEvent();
        }
    }
    
	
    /**
     * createdTS, cancellable, listener and parentTask are left out, so two records with the same progress
     * fields are equal whatever their creation time.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((endTS == null) ? 0 : endTS.hashCode());
        result = prime * result + ((message == null) ? 0 : message.hashCode());
        result = prime * result + (int) (retry ^ (retry >>> 32));
        long temp;
        temp = Double.doubleToLongBits(percentComplete);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((startTS == null) ? 0 : startTS.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((operationId == null) ? 0 : operationId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof NdRmaRestAPIAsyncBackgroundStatus))
            return false;
        NdRmaRestAPIAsyncBackgroundStatus other = (NdRmaRestAPIAsyncBackgroundStatus) obj;
        // canEqual only accepts NdProjectStatusV1, so equals returns true only when obj is one;
        // any other pair differs unless it is the same object.
        if (!other.canEqual(this))
            return false;
        if (endTS == null) {
            if (other.endTS != null)
                return false;
        } else if (!endTS.equals(other.endTS))
            return false;
        if (message == null) {
            if (other.message != null)
                return false;
        } else if (!message.equals(other.message))
            return false;
        if (retry != other.retry)
            return false;
        if (Double.doubleToLongBits(percentComplete) != Double
                .doubleToLongBits(other.percentComplete))
            return false;
        if (startTS == null) {
            if (other.startTS != null)
                return false;
        } else if (!startTS.equals(other.startTS))
            return false;
        if (status != other.status)
            return false;
        if (operationId == null) {
            if (other.operationId != null)
                return false;
        } else if (!operationId.equals(other.operationId))
            return false;
        return true;
    }

    public long getRetry() {
        return retry;
    }
    public void setRetry(long value) {
        this.retry = value;
    }
    public boolean canEqual(Object other) {
        return (other instanceof NdProjectStatusV1);
    }
    
    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }
}
