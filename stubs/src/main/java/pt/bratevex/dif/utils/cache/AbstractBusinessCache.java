/* Stand-in for the DIF framework's business cache base: names the cache and clears it through the subclass (the framework itself is not available). */
package pt.bratevex.dif.utils.cache;

public abstract class AbstractBusinessCache implements IBusinessCache {

	private final String application;
	private final String name;
	private final String description;

	public AbstractBusinessCache(String application, String name, String description) {
		this.application = application;
		this.name = name;
		this.description = description;
	}

	public String getApplication() { return application; }
	public String getName() { return name; }
	public String getDescription() { return description; }

	public abstract long getExpirationTime();

	public boolean clearCache() {
		return internalClearCache();
	}

	protected abstract boolean internalClearCache();
}
