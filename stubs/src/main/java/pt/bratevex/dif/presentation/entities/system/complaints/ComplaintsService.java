/* Stand-in for the DIF framework's complaints service (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.complaints;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * The service that groups the complaint stages. Complaints are offered while it is registered.
 */
@ServiceDefinition(name = "Complaints")
public class ComplaintsService {
}
