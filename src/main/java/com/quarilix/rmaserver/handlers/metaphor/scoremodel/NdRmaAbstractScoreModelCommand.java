package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelInstanceModel;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelModelFactory;

/**
 * Abstract base class for score model commands.
 * Encapsulates common details about the handler action and the scorecard instance that is being manipulated.
 */
public abstract class NdRmaAbstractScoreModelCommand implements NdRmaScoreModelConstants {

	/**
	 * The action handler associated with this command.
	 */
	private NdAction action;

	/**
	 * The rma server session for this view and entity
	 */
	private NdRmaSession rmaSession;

	/**
	 * The rma view of the action.
	 */
	private NdRmaView rmaView;

	/**
	 * Identifier of the applet associated with the scorecard instance.
	 * This appletId is part of the key in the view's custom properties map.
	 */
	private String appletId;

	/**
	 * Element on which the current transaction operates.
	 */
	private NdInstantiationElement transactionElement;

	/**
	 * Clone of the <transactionElement> instance model.
	 * Backup used in case of transaction rollback.
	 */
	private NdInstantiationElement transactionBackup;

	/**
	 * Constructor.
	 *
	 * @param action     The handler bound to this command.
	 * @param rmaSession The client connection.
	 * @throws NdRmaServerException
	 */
	public NdRmaAbstractScoreModelCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
		this.action = action;
		this.rmaSession = rmaSession;
		// The action must carry a view id; a missing view leaves rmaView null, which most methods
		// tolerate.
		this.rmaView = this.rmaSession.getView(this.action.getViewId());
		// appletId becomes part of the custom-property key, so commands for different applets in
		// one view keep separate models.
		appletId = this.action.getRequestParameter("appletId");
	}

	/**
	 * Execute the action that the command is required to perform.
	 * Sub-classes must implement this.
	 */
	public abstract void execute() throws NdRmaServerException;

	/**
	 * Gets the value of rmaView member
	 *
	 * @return the value of rmaView
	 */
	public NdRmaView getRmaView() {
		return rmaView;
	}

	/**
	 * Gets the value of appletId member
	 *
	 * @return the value of appletId
	 */
	public String getAppletId() {
		return appletId;
	}

	/**
	 * Gets the value of action member
	 *
	 * @return the value of action
	 */
	public NdAction getAction() {
		return action;
	}

	/**
	 * Gets the value of rmaSession member
	 *
	 * @return the value of rmaSession
	 */
	public NdRmaSession getRmaSession() {
		return rmaSession;
	}

	/**
	 * Gets the user-friendly operational name matching the given operation code.
	 *
	 * @param operationCode The operational code.
	 * @return A user-friendly operation name.
	 */
	public String getErrorOperationCode(String operationCode) {
		// Unknown or null codes are returned unchanged, so callers always get something to
		// display.
		if (operationCode != null) {
			if (operationCode.equals("add_bin") || operationCode.equals("add_series_bin")) {
				return NdStrings.get("Add");
			}
			if (operationCode.equals("get_view_model") || operationCode.equals("get_bin") || operationCode.equals("get_multiple_bins")) {
				return NdStrings.get("DataRetrieval");
			}
			if (operationCode.equals("add_delete_char")) {
				return NdStrings.get("SelectVariable");
			}
			if (operationCode.equals("delete_bin")) {
				return NdStrings.get("Delete");
			}
			if (operationCode.equals("move_row")) {
				return NdStrings.get("Move");
			}
			if (operationCode.equals("group_bin")) {
				return NdStrings.get("Group");
			}
			if (operationCode.equals("rename_scorecard")) {
				return NdStrings.get("RenameScorecard");
			}
			if (operationCode.equals("change_char_property") || operationCode.equals("change_bin_property") || operationCode.equals("change_domain_field_value") || operationCode.equals("change_range_field_value") || operationCode.equals("change_range_bounds")) {
				return NdStrings.get("Edit");
			}
		}
		return operationCode;
	}

	/**
	 * Begin transaction to handle atomic operations.
	 *
	 * @param transactionElement Element on which modifications are to be performed.
	 */
	public void beginTransaction(NdInstantiationElement transactionElement) {
		this.transactionElement = transactionElement;
		// The clone is the rollback copy; changes made to the element after this point are not
		// reflected in it.
		transactionBackup = (NdInstantiationElement) transactionElement.clone();
	}

	/**
	 * Begin transaction to handle atomic operations.
	 *
	 * @param sourceCharacteristicIndex Index of the characteristic on which modifications are to be performed.
	 */
	public void beginTransaction(int sourceCharacteristicIndex) {
		// Throws NullPointerException if no score model is cached for this applet yet.
		beginTransaction(sourceCharacteristicIndex, getScoreModel(false));
	}

	/**
	 * Begin transaction to handle atomic operations on the scorecard instance.
	 *
	 * @param sourceCharacteristicIndex Index of the characteristic on which modifications are to be performed.
	 * @param scoreModel                The scorecard instance.
	 */
	public void beginTransaction(int sourceCharacteristicIndex, NdScoreModelInstanceModel scoreModel) {
		beginTransaction(scoreModel.getCharacteristic(sourceCharacteristicIndex).getElement());
	}

	/**
	 * Ends a successful transaction and do some cleanup.
	 */
	public void endTransaction() {
		// Drops the backup so a later rollback without a new begin fails on null.
		transactionBackup = null;
		transactionElement = null;
	}

	/**
	 * Rollback transaction in case of a runtime failure
	 * @param scoreModel The instance model involved in the transaction
	 * @throws NdRmaServerException
	 */
	public void rollbackTransaction(NdScoreModelInstanceModel scoreModel) throws NdRmaServerException {
		// Puts the backup in the original element's place in the parent; this must happen before
		// the root is taken from the backup.
		transactionElement.getParent().replaceElement(transactionElement, transactionBackup);
		// Create a new instance model from the restored instance
		NdInstantiationElement rootInstantiation = transactionBackup.getInstantiation();
		NdInstantiationElement existingRootInstantiation = scoreModel.getMetaphorInstance();
		// When the backup isn't under the model's root, walking up reaches that root or null; null
		// is then passed on to createNewScoreModel.
		if (rootInstantiation != existingRootInstantiation) {
			// Walk up from the backup until the model's current instance is reached
			NdInstantiationElement parent = transactionBackup;
			while (parent != null && parent != existingRootInstantiation) {
				parent = parent.getParent();
			}
			rootInstantiation = parent;
		}
		createNewScoreModel(rootInstantiation);
	}

	/**
	 * Gets the current rma view's associated instance model.
	 *
	 * @param generateNew If true, the method generates and returns a new (empty) Score model, else the current one,
	 *                    if any, is returned.
	 * @return A Score model (can be null if generateNew is false).
	 */
	public NdScoreModelInstanceModel getScoreModel(boolean generateNew) {
		if (!generateNew) {
			if (rmaView != null) {
				// Returned models get the view's current read-only flag each time, since it can
				// change after caching.
				Object scoreModelObj = rmaView.getViewProperties().getCustomProperties().get("scoreModelInstanceKey" + appletId);
				if (scoreModelObj != null) {
					NdScoreModelInstanceModel sm = (NdScoreModelInstanceModel) scoreModelObj;
					sm.setReadOnly(rmaView.getViewProperties().isReadOnly());
					return sm;
				}
			}
			return null;
		} else {
			return (NdScoreModelInstanceModel) NdScoreModelModelFactory.createScoreModelModel();
		}
	}

	/**
	 * Creates a new Score Model from the instantiation found by the given helper.
	 *
	 * @param scoreModelHelper
	 * @return The newly created Score model.
	 * @throws NdRmaServerException
	 */
	public NdScoreModelInstanceModel createNewScoreModel(NdRmaScoreModelHelper scoreModelHelper) throws NdRmaServerException {
		return createNewScoreModel(scoreModelHelper.findScoreModelInstance(rmaSession, rmaView, appletId));
	}

	/**
	 * Creates a new Score Model from the given instantiation and stores it in the view's custom properties.
	 *
	 * @param source A reference to the top element of the source instance that participates in view.
	 * @return The newly created Score Model.
	 * @throws NdRmaServerException
	 */
	public NdScoreModelInstanceModel createNewScoreModel(NdInstantiationElement source) throws NdRmaServerException {
		NdScoreModelInstanceModel scoreModel = (NdScoreModelInstanceModel) NdScoreModelModelFactory.createScoreModelModel();
		// The model is cached before it is filled, so a model exception below still leaves an
		// incomplete model stored.
		if (rmaView != null && scoreModel != null) {
			scoreModel.setReadOnly(rmaView.getViewProperties().isReadOnly());
			rmaView.getViewProperties().getCustomProperties().put("scoreModelInstanceKey" + appletId, scoreModel);
		}
		try {
			NdScoreModelModelFactory.setScoreModelInstance(scoreModel, source);
		} catch (NdMetaphorModelException mex) {
			throw new NdRmaServerException(mex);
		} catch (NdMetaphorWarningException wex) {
			// Warnings don't stop the command; they are passed on with the response and the model
			// is still returned.
			getAction().addResponseException(wex);
		}
		return scoreModel;
	}

}
