/* Stand-in for the DIF framework's complaint business process contract (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.complaints.api;

public interface IComplaintBusinessProcess {

	/** The kind of business object complained about, such as "CSS:Candidatura". */
	String getBusinessProcessTypeId();

	/** The id of the business object complained about. */
	String getBusinessProcessInstanceId();
}
