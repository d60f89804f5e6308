/* Stand-in for the DIF framework's file bundle manager (the framework itself is not available). */
package pt.bratevex.dif.filebundle;

import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstanceFile;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

/**
 * Reads file bundle instances: the files kept for them in the program's database.
 */
public class FileBundleManager {

	private static final FileBundleManager INSTANCE = new FileBundleManager();

	public static FileBundleManager getInstance() {
		return INSTANCE;
	}

	/** The files of the instance (none for an unknown instance), or null without an id. */
	public FileBundleInstanceState getInstanceState(Long fileBundleInstanceID) throws DataSetException, WorkflowException {
		if (fileBundleInstanceID == null)
			return null;
		return new FileBundleInstanceState(FileBundleInstanceFile.getDataSetInstance().query()
				.addJoin("fileBundleFile", JoinType.LEFT_OUTER_JOIN).equals("fileBundleInstanceId", fileBundleInstanceID.toString())
				.sortBy("id").asList());
	}
}
