/*
 * Holds one shared anonymous session user and the checks around it. user() builds that user on its
 * first call, caches it in a static field and returns the same object on every later call.
 * isAnonymousInSession recognises it by its ID, and cleanUpUser removes whatever user the session
 * holds.
 */
package pt.bratevex.alratro.business;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;

public class AnonymousUser {

	

	  public static String             USER_ID         = "AnonymousID";
	  public static String             USER_NAME       = "AnonymousName";
	  public static String             USER_PASS       = "AnonymousPass";


	  /**
	   * Starts null and is filled on the first call to user(); after that, all callers share this
	   * single instance.
	   */
	  private static DIFUserInSession  userAnonymous   = null;


	  public static void cleanUpUser(IDIFSession session) {
	    session.setUser(null);
	  }


	  /**
	   * Returns false when the session has no user; otherwise it compares only the ID, so any user
	   * whose ID equals USER_ID counts as anonymous.
	   */
	  public final static boolean isAnonymousInSession(IDIFSession session) {
	    return (session.getUser() != null) && (USER_ID.equals(session.getUser().getID()));
	  }


	  public final static DIFUserInSession user() {
	    if (userAnonymous == null) {
	      DIFUserImpl guestUser = new DIFUserImpl();
	      guestUser.setID(USER_ID);
	      guestUser.setName(USER_NAME);
	      guestUser.setPassword(USER_PASS);
	      // The temporary group "candidatos" is the only group this user gets.
	      guestUser.addTempGroup("candidatos");
	      userAnonymous = new DIFUserInSession(guestUser, USER_PASS);
	    }
	    return userAnonymous;
	  }
}
