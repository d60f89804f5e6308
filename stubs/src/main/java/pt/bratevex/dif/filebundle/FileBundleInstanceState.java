/* Stand-in for the DIF framework's file bundle instance state (the framework itself is not available). */
package pt.bratevex.dif.filebundle;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstanceFile;

/**
 * The files of a file bundle instance.
 */
public class FileBundleInstanceState {

	private final List<FileBundleInstanceFile> files;

	public FileBundleInstanceState(List<FileBundleInstanceFile> files) {
		this.files = files;
	}

	public List<FileBundleInstanceFile> getFiles() {
		return files;
	}

	/** The files that have a document. */
	public List<FileBundleInstanceFile> getUploadedFiles() {
		List<FileBundleInstanceFile> result = new ArrayList<FileBundleInstanceFile>();
		for (FileBundleInstanceFile file : files)
			if (file.getDocumentId() != null)
				result.add(file);
		return result;
	}
}
