/* Stand-in for the DIF framework's REST actions of a grid request (the framework itself is not available). */
package pt.bratevex.dif.controller.objects;

public enum RESTAction {
	GET, POST, PUT, DELETE;

	/** A POST adds a record. */
	public boolean isInsert() {
		return this == POST;
	}

	/** A PUT changes a record. */
	public boolean isUpdate() {
		return this == PUT;
	}

	/** A DELETE removes a record. */
	public boolean isDelete() {
		return this == DELETE;
	}
}
