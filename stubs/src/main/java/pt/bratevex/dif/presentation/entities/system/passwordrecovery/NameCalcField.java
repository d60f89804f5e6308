/* Stand-in for the DIF framework's user name column (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * A grid column of user accounts that shows each account's name.
 */
public class NameCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldId) {
		return record instanceof IDIFUser ? ((IDIFUser) record).getName() : "";
	}
}
