/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import org.apache.commons.lang.StringUtils;

/**
 * A column showing a title attribute in bold with a description attribute after it, on the same line or below.
 */
public class TitleDescriptionCalcField extends AbstractCalcField {

	private final String titleAttributeName;

	private final String descriptionAttributeName;

	private final boolean descriptionOnNewLine;

	public TitleDescriptionCalcField(String titleAttributeName, String descriptionAttributeName, boolean descriptionOnNewLine) {
		this.titleAttributeName = titleAttributeName;
		this.descriptionAttributeName = descriptionAttributeName;
		this.descriptionOnNewLine = descriptionOnNewLine;
	}

	@Override
	public String getOrderByField() {
		return titleAttributeName;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String title = StringUtils.defaultString(getAttributeAsString(record, titleAttributeName));
		String description = getAttributeAsString(record, descriptionAttributeName);
		if (StringUtils.isBlank(description))
			return "<b>" + title + "</b>";
		return "<b>" + title + "</b>" + (descriptionOnNewLine ? "<br/>" : " ") + description;
	}
}
