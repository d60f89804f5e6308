/* Stand-in for the DIF framework's complaint rules (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.complaints.api;

import java.util.Date;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;

/**
 * Files complaints: each one is stored with the user who filed it and the business object it is about.
 */
public class ComplaintRules {

	private static final ComplaintRules INSTANCE = new ComplaintRules();

	public static ComplaintRules getInstance() {
		return INSTANCE;
	}

	/** Stores the complaint of the context's user about the process's business object and answers it. */
	public Complaint registerComplaint(IComplaintBusinessProcess process, IDIFContext context, String title, String description)
			throws MissingContextException, DataSetException {
		if (context == null || context.getUserID() == null)
			throw new MissingContextException("A complaint needs a logged in user");
		Complaint complaint = new Complaint();
		complaint.setCreatorUserId(context.getUserID());
		complaint.setBusinessProcessTypeId(process.getBusinessProcessTypeId());
		complaint.setBusinessProcessInstanceId(process.getBusinessProcessInstanceId());
		complaint.setTitle(title);
		complaint.setDescription(description);
		complaint.setCreationDate(new Date());
		return Complaint.getDataSetInstance().insert(complaint);
	}
}
