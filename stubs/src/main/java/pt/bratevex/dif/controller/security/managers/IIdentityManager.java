/* Stand-in for the DIF framework's identity manager contract (the framework itself is not available). */
package pt.bratevex.dif.controller.security.managers;

import java.util.List;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public interface IIdentityManager {

	void addManagedAttribute(String attributeID);

	List<String> getManagedAttributes();

	void addUser(IDIFUser user) throws IdentityManagerException;

	IDIFUser getUser(String userID) throws IdentityManagerException;

	boolean userExists(String userID) throws IdentityManagerException;

	boolean isIdentityValid(String userID, String password) throws IdentityManagerException;

	boolean isReadOnly() throws IdentityManagerException;

	void addUserToGroup(String userID, String groupID) throws IdentityManagerException;
}
