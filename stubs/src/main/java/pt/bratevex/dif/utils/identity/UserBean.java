/* Stand-in for the DIF framework's user bean (the framework itself is not available). */
package pt.bratevex.dif.utils.identity;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFUser;

/**
 * A copy of a user's data: id, name, e-mail and the attributes the identity manager manages.
 */
public class UserBean {

	private final String id;
	private final String name;
	private final String email;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public UserBean(IDIFUser user) {
		this.id = user.getID();
		this.name = user.getName();
		this.email = user.getEmail();
		if (user instanceof DIFUserImpl)
			attributes.putAll(((DIFUserImpl) user).getAttributes());
	}

	public String getID() { return id; }
	public String getName() { return name; }
	public String getEmail() { return email; }
	public Map<String, Object> getAttributes() { return attributes; }
}
