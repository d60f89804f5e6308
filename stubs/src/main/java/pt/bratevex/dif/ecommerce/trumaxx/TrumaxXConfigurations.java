/* Stand-in for the DIF framework's TrumaxX payment provider settings (the framework itself is not available). */
package pt.bratevex.dif.ecommerce.trumaxx;

import pt.bratevex.utils.config.annotations.ConfigID;

/**
 * The settings of the TrumaxX payment provider, read through the configurations.
 */
@ConfigID("TrumaxX")
public class TrumaxXConfigurations {
}
