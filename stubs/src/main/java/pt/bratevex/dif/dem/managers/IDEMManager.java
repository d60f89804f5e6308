/* Stand-in for the DIF framework's entity manager contract (the framework itself is not available). */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;

public interface IDEMManager {

	IApplication getApplication(String applicationID);

	IService getService(String serviceID);

	IStage getStage(String stageID);
}
