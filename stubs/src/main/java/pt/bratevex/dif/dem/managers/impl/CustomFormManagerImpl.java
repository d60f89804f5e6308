/* Stand-in for the DIF framework's custom form manager (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.dem.interfaces.ICustomFormDefinition;
import pt.bratevex.dif.dem.managers.ICustomFormManager;
import pt.bratevex.dif.dem.managers.impl.model.data.CustomFormParameter;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * Reads the form customizations kept in the table of {@link CustomFormParameter} (matched without case).
 */
public class CustomFormManagerImpl implements ICustomFormManager {

	private static class Definition implements ICustomFormDefinition {

		private final String stageID;
		private final String formName;
		private final String businessConfigurationID;
		private final List<String> excluded = new ArrayList<String>();
		private final List<String> required = new ArrayList<String>();

		Definition(String stageID, String formName, String businessConfigurationID) {
			this.stageID = stageID;
			this.formName = formName;
			this.businessConfigurationID = businessConfigurationID;
		}

		public String getStageID() { return stageID; }
		public String getFormName() { return formName; }
		public String getBusinessConfigurationID() { return businessConfigurationID; }
		public List<String> getExcludedParameters() { return excluded; }
		public boolean isFieldRequired(String parameterID) { return required.contains(parameterID); }
	}

	public ICustomFormDefinition getConfiguration(String stageID, String formName, String businessConfigurationID) {
		Definition definition = new Definition(stageID, formName, businessConfigurationID);
		try {
			for (CustomFormParameter parameter : CustomFormParameter.getDataSetInstance().query().asList())
				if (same(parameter.getStageId(), stageID) && same(parameter.getFormName(), formName)
						&& same(parameter.getBusinessConfigurationId(), businessConfigurationID)) {
					if (Boolean.TRUE.equals(parameter.getExcluded()))
						definition.excluded.add(parameter.getParameterId());
					if (Boolean.TRUE.equals(parameter.getRequired()))
						definition.required.add(parameter.getParameterId());
				}
		} catch (DataSetException e) {
			throw new IllegalStateException("Cannot read the form customizations", e);
		}
		return definition;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
