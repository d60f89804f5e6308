/* Stand-in for the DIF framework's online payments data service (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model;

/**
 * The implementation the host binds for {@link IECommerceService}.
 */
public class ECommerceServiceImpl implements IECommerceService {
}
