/* Stand-in for the DIF framework's digital signature (SCAP) service contract (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama;

/**
 * The digital signature service. The stand-in reaches no such service: nothing is bound for it, so nothing is signed.
 */
public interface ISCAPServicesCall {
}
