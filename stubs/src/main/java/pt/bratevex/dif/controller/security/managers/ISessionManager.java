/* Stand-in for the DIF framework's session manager contract (the framework itself is not available). */
package pt.bratevex.dif.controller.security.managers;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public interface ISessionManager {

	IDIFSession getSession(String sessionID);

	DIFUserInSession logIn(String sessionID, String userID, String password) throws IdentityManagerException;

	void logOut(String sessionID);
}
