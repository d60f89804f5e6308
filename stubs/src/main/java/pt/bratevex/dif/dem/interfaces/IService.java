/* Stand-in for the DIF framework's registered entity contract (the framework itself is not available). */
package pt.bratevex.dif.dem.interfaces;

public interface IService {

	String getID();

	String getName();

	boolean isRegistered();
}
