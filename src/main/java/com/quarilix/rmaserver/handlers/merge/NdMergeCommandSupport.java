/*
 * Applies one difference from a comparison result as a merge and reports the outcome on the action
 * as a MergeOperation XML element. The merge-operation support object, created from the comparison
 * result in the constructor, maps a difference uid to its type and target entries and performs the
 * merge. When the session's repository is version controlled, handleMergeAction first checks locks
 * (explicit versioning) or checks out the target and possibly its root instance (implicit
 * versioning). It then merges and refreshes the parent directory for some difference types. Last,
 * it checks in or cancels the checkouts, depending on whether the merge reported errors.
 */
package com.quarilix.rmaserver.handlers.merge;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryResult;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaMergeOperationSupport;
import com.quarilix.rma.NdRmaMergeOperationSupportFactory;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdMergeCommandSupport  {
	
	private NdRmaComparisonQueryResult comparisonQueryResult = null;
	/**
	 * Every difference lookup and the merge itself go through this object, and handleMergeAction
	 * sets its optimistic edit checking on each call before merging.
	 */
	private NdRmaMergeOperationSupport mergeOperationSupport = null;
	
	private NdMergeUtils mergeUtils = null;
	
	public NdMergeCommandSupport(NdRmaComparisonQueryResult comparisonQueryResult) {
		this.comparisonQueryResult = comparisonQueryResult; 
		this.mergeOperationSupport = NdRmaMergeOperationSupportFactory.createMergeOperationSupport(comparisonQueryResult);
		this.mergeUtils = new NdMergeUtils();
	}
	
	protected void handleMergeAction(NdRmaSession rmaSession, NdAction action) throws NdRmaServerException, NdRMAException {	
		// The uid text is next parsed with Integer.parseInt, so a non-numeric value ends the
		// method with a NumberFormatException before anything is checked out or merged.
		String diffUIDStr = mergeUtils.getMandatoryParameter(NdMergeCommandConstants.DIFF_UID_PARAM, action);

		//Get the diffUid
		int diffUIDInt = Integer.parseInt(diffUIDStr);
		int diffType = mergeOperationSupport.getDifferenceType(diffUIDInt);
		// The merge target is looked up on the TARGET2 side; refreshParentDirectory falls back to
		// TARGET1 only when this lookup gives null.
		String direction = "TARGET2";
		NdRmaEntry diffTargetRmaInstance = mergeOperationSupport.getDifferenceTargetRmaEntry(diffUIDInt, direction);

		//Added for versioning
		NdRmaInstanceFile rootInstance = null;
		final boolean VERSION_CONTROLLED = rmaSession.getProject().getRepository().isVersionControlled();
		// Versioning is implicit when the repository is versioned but the session has no explicit
		// versioning commands; the method then checks out and checks in by itself instead of
		// requiring the user's lock.
		final boolean IMPLICITLY_VERSIONED = VERSION_CONTROLLED && !rmaSession.getSessionProperties().hasVersioningCommands();
		boolean isSubInstance = false;
		boolean checkOutRootInstance = false;
		boolean isLockRequired = false;
		boolean checkOutInstance = false;
		// A null target leaves isSubInstance false, so it takes the non-sub-instance branches
		// below.
		if(diffTargetRmaInstance!=null)
			isSubInstance = NdRmaSessionSupport.isSubInstanceStoredSeparately(diffTargetRmaInstance);
		// Optimistic edit checking is on exactly when versioning is implicit.
		this.mergeOperationSupport.setOptimisticEditChecking(IMPLICITLY_VERSIONED);		
		//Check the object is a sub-instance rma element with its root in an rmafile or an rmaelement
		if(VERSION_CONTROLLED){
		  if(isSubInstance){
			String dottedPath = mergeOperationSupport.getDifferenceTargetItemPath(diffUIDInt, direction);
			// Root handling applies only to a non-null path without the separator: a path "A" gets
			// the root checks, while "A.B" leaves rootInstance null and both flags false.
			if(dottedPath!=null&&(dottedPath.indexOf(NdMergeCommandConstants.NODE_SEPARATOR_CHAR)==-1)) {
				// The cast expects a separately stored sub-instance target to be an NdRmaFile.
				// Types 0, 1 and 4 set the root checkout flag and types 0 and 3 set the lock flag,
				// so type 0 sets both and type 2 sets neither.
				rootInstance = ((NdRmaFile)diffTargetRmaInstance).getRootInstanceFile();
				//Check whether check out of the root or not
				if(diffType==4||diffType==0||diffType==1)
				  checkOutRootInstance = true;
				//Check the root instance lock
				if(diffType==0||diffType==3)
				   isLockRequired = true;				  
			}
		  }
		  // Explicit versioning: the user must already hold the needed locks, and each failed
		  // check adds an exception with code ERR_0X04_001, writes an error response and returns
		  // before merging.
		  if(!IMPLICITLY_VERSIONED&& diffTargetRmaInstance!=null){
		   if(isSubInstance){
            if(isLockRequired&& !NdRmaSessionSupport.canBeLocallyModifiedByThisUser(diffTargetRmaInstance)){
				  action.addResponseException(new NdRMAException(NdStrings.get("NoVersioningLock")), "ERR_0X04_001");
				  this.setMergeResponse(action, NdMergeCommandConstants.MERGE_OP_ERROR, diffUIDStr);
				  return;
			  }
			  if(checkOutRootInstance&& !NdRmaSessionSupport.canBeLocallyModifiedByThisUser(rootInstance)){
				  action.addResponseException(new NdRMAException(NdStrings.get("NoRootInstanceVersioningLock")), "ERR_0X04_001");
				  this.setMergeResponse(action, NdMergeCommandConstants.MERGE_OP_ERROR, diffUIDStr);
				  return;
			  }   
			
		   } else {		
			// A target not stored separately needs only its own lock.
			if(!NdRmaSessionSupport.canBeLocallyModifiedByThisUser(diffTargetRmaInstance)){
				  action.addResponseException(new NdRMAException(NdStrings.get("NoRootInstanceVersioningLock")), "ERR_0X04_001");
				  this.setMergeResponse(action, NdMergeCommandConstants.MERGE_OP_ERROR, diffUIDStr);
				  return;
			  }  
		   }
		  }
		  //Do implicit-checkout
		  else if(IMPLICITLY_VERSIONED){
			try{	  
			   // A null target skips the checkout, but the merge below still runs.
			   if(diffTargetRmaInstance!=null){
				  //Check out the root instance, and for some difference types the instance too;
				  //otherwise check out the instance only
				  if(checkOutRootInstance){
					 // The root is checked out first, and the instance too only for types 0 and 4;
					 // checkOutInstance records this so that the later check-in or cancel acts on
					 // exactly what was checked out.
					 NdRmaSessionSupport.handleImplicitCheckOut(rootInstance);
					 if(diffType==0||diffType==4){     		   				 
					   NdRmaSessionSupport.handleImplicitCheckOut(diffTargetRmaInstance);
					   checkOutInstance =true;
					 }
				 }else {
				   NdRmaSessionSupport.handleImplicitCheckOut(diffTargetRmaInstance);
				 }
			  } 
			   
		    } catch(NdRMAException drmae){
			  action.addResponseException(new NdRMAException(NdStrings.get("ImplicitCheckOutFailed")), "ERR_0X04_001");
			  this.setMergeResponse(action, NdMergeCommandConstants.MERGE_OP_ERROR, diffUIDStr);
			  return;				 
		    }
		  }
		}
		
		// The merged entry is added to the session before the error check, so it is recorded even
		// when the merge reports errors.
		NdRmaEntry mergeCp = this.mergeOperationSupport.applyDifferenceMerge(diffUIDInt);
		
		//Remember the merged entry in the session
		rmaSession.addMergedRmaEntry(mergeCp);
	
		// The refresh also runs before the error check, so it happens for failed merges too.
		refreshParentDirectory(diffTargetRmaInstance, diffType, diffUIDInt);
		
		// The merge errors replace the action's response exceptions, and any implicit checkouts
		// are then cancelled in the same root-then-instance order in which they were made.
		if(mergeOperationSupport.hasDifferenceMergeErrors()){
			this.setMergeResponse(action, NdMergeCommandConstants.MERGE_OP_ERROR, diffUIDStr);
			action.setResponseExceptions(this.mergeOperationSupport.getDifferenceMergeErrors());
			if(IMPLICITLY_VERSIONED&&diffTargetRmaInstance!=null){
				//Do an implicit cancel check
				try
				{
				   if(checkOutRootInstance){
				  	 NdRmaSessionSupport.handleImplicitCancelCheckOut(rootInstance);					
					 if(checkOutInstance){
					    NdRmaSessionSupport.handleImplicitCancelCheckOut(diffTargetRmaInstance);
					 }
				   } else {
				  	 NdRmaSessionSupport.handleImplicitCancelCheckOut(diffTargetRmaInstance);   
				   }
				}
				catch(NdRMAException icoe){
					// A failed cancel keeps the error response already set above and uses code
					// ERR_0X04 instead of ERR_0X04_001.
					action.addResponseException(new NdRMAException(NdStrings.get("ImplicitCancelCheckOutFailed")), "ERR_0X04");
					return;	
				}
			}
		} else {
			if(IMPLICITLY_VERSIONED){
			  String commentValue = mergeUtils.getParameter(NdMergeCommandConstants.CHECKIN_COMMENT_PARAM, action);
			  // A missing comment is checked in as an empty string.
			  if(commentValue==null) commentValue="";
			  try
			  {
				// For types other than 0, the target is looked up again after the merge, so
				// check-in uses the entry as it stands after merging; for type 0 the entry found
				// before the merge is kept.
				if(diffType!=0)	  
				  diffTargetRmaInstance = this.mergeOperationSupport.getDifferenceTargetRmaEntry(diffUIDInt, direction);			
				if(checkOutRootInstance){
					NdRmaSessionSupport.handleImplicitCheckIn(((NdRmaFile)diffTargetRmaInstance).getRootInstanceFile(), commentValue);
					if(checkOutInstance){
					  NdRmaSessionSupport.handleImplicitCheckIn(diffTargetRmaInstance, commentValue);
					}
			    } else {
				  NdRmaSessionSupport.handleImplicitCheckIn(diffTargetRmaInstance, commentValue);
				}
			  }
			  catch(NdRMAException ice){
				  // If check-in fails, the merge stays applied but the response reports error
				  // status.
				  action.addResponseException(new NdRMAException(NdStrings.get("ImplicitCheckinFailed")), "ERR_0X04");
				  this.setMergeResponse(action, NdMergeCommandConstants.MERGE_OP_ERROR, diffUIDStr);
				  return;				 
			  }  
			}
			// Success is reported only when the merge had no errors and, under implicit
			// versioning, check-in succeeded.
			this.setMergeResponse(action, NdMergeCommandConstants.MERGE_OP_SUCCESS, diffUIDStr);
		}		
	} 

	/**
	 * Resets the entries of the parent directory of the merged directory or file.
	 * @param diffTargetInstance the difference target, or null to look up the first target
	 * @param diffType the difference type
	 * @param diffIntUId the difference uid
	 * @throws com.quarilix.rma.NdRMAException
	 */		
	private void refreshParentDirectory(NdRmaEntry diffTargetInstance, int diffType, int diffIntUId) throws NdRMAException
	{	   
		// Only types 0 and 1 refresh; a null target is replaced by the TARGET1 entry for the same
		// uid.
		if(diffType == 0||diffType == 1)
		{		  
		   NdRmaEntry refreshChildInstance = diffTargetInstance!=null?diffTargetInstance:this.mergeOperationSupport.getDifferenceTargetRmaEntry(diffIntUId, "TARGET1");
		   // Only directories and files have their parent's entries reset; other entry kinds are
		   // skipped.
		   if (NdRmaSessionSupport.isDirectory(refreshChildInstance) ||NdRmaSessionSupport.isFile(refreshChildInstance))
		   {
		 	  refreshChildInstance.getParentDirectory().resetEntries();
		   }	  
	   }
	}	
	
	/**
	 * Builds a new document whose only root is a MergeOperation element with the given status and
	 * uid, for example status error and uid 12, and sets that element as the action's response
	 * data.
	 */
	private void setMergeResponse(NdAction action, String status, String uid) throws NdRmaServerException{	
		Document mergeDOM = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element mergeEle = mergeDOM.createElement(NdMergeCommandConstants.MERGE_OPERATION_ELEM);
		mergeEle.setAttribute(NdMergeCommandConstants.MERGE_STATUS_ATTR, status);
		mergeEle.setAttribute(NdMergeCommandConstants.MERGE_UID_ATTR, uid);
		mergeDOM.appendChild(mergeEle);
		action.setResponseData(mergeDOM.getDocumentElement());
	}
}
