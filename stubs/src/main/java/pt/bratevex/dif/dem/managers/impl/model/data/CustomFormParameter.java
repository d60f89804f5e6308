/* Stand-in for the DIF framework's form customization record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * How one parameter of a stage's form is customized for a business configuration: left out, or required.
 */
@Entity
@Table(name = "DIF_CUSTOM_FORM_PARAMETER")
public class CustomFormParameter extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "STAGE_ID")
	private String stageId;

	@Column(name = "FORM_NAME")
	private String formName;

	@Column(name = "BUSINESS_CONFIGURATION_ID")
	private String businessConfigurationId;

	@Column(name = "PARAMETER_ID")
	private String parameterId;

	@Column(name = "EXCLUDED")
	private Boolean excluded;

	@Column(name = "REQUIRED")
	private Boolean required;

	public static HibernateDataSet<CustomFormParameter> getDataSetInstance() {
		return ALRATROFactory.dataSet(CustomFormParameter.class);
	}

	public Long getId() { return id; }
	public String getStageId() { return stageId; }
	public String getFormName() { return formName; }
	public String getBusinessConfigurationId() { return businessConfigurationId; }
	public String getParameterId() { return parameterId; }
	public Boolean getExcluded() { return excluded; }
	public Boolean getRequired() { return required; }
}
