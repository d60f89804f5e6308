package pt.bratevex.alratro.entities.css.candidatura;

import javax.inject.Named;

import pt.bratevex.dif.presentation.entities.system.complaints.api.AbstractComplaintBusinessProcess;
import pt.bratevex.alratro.model.data.css.Candidatos;

/**
 * The complaint process of an application: complaints are filed against the candidate's record of
 * the school year, identified by the text form of its id.
 */
@Named(ComplaintCSSCandidatura.BUSINESS_PROCESS_TYPE_ID)
public class ComplaintCSSCandidatura extends AbstractComplaintBusinessProcess<Candidatos> {

	public static final String BUSINESS_PROCESS_TYPE_ID = "CSS:Candidatura";

	@Override
	public String getBusinessProcessTypeId() {
		return BUSINESS_PROCESS_TYPE_ID;
	}

	@Override
	public String getBusinessProcessInstanceId() {
		return getBusinessObject().getAttributeAsString("id");
	}
}
