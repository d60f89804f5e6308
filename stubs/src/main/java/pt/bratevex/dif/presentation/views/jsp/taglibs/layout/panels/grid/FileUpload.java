/* Stand-in for the DIF framework's file upload view component (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * The file upload component of a grid row: what its form asks, adding a file or deleting the one there.
 */
public final class FileUpload {

	public enum Action {
		ADD, DEL
	}

	private FileUpload() {}
}
