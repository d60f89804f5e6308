/* Stand-in for the DIF framework's kinds of entities (the framework itself is not available). */
package pt.bratevex.dif.dem;

/**
 * The kinds of entities a user's access is asked for (IDIFUser.canAccess).
 */
public final class Entity {

	public static final String STAGE = "stage";

	private Entity() {}
}
