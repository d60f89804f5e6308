/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * A column with the name of the user whose id an attribute holds (the id itself where the identity manager doesn't
 * know the user).
 */
public class UserNameCalcField extends AbstractCalcField {

	private final String attributeName;

	private final Map<String, String> names = new HashMap<String, String>();

	public UserNameCalcField(String attributeName) {
		this.attributeName = attributeName;
	}

	@Override
	public String getOrderByField() {
		return attributeName;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String userID = getAttributeAsString(record, attributeName);
		if (userID == null)
			return null;
		if (!names.containsKey(userID)) {
			String name = userID;
			try {
				IDIFUser user = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser(userID);
				if (user != null && user.getName() != null)
					name = user.getName();
			} catch (IdentityManagerException e) {
				// the id is shown
			}
			names.put(userID, name);
		}
		return names.get(userID);
	}
}
