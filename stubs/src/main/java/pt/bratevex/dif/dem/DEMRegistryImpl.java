/*
 * Stand-in for the DIF framework's entity registry (the framework itself is not available): the
 * application, services and stages found by their annotations, by id, matched without case.
 */
package pt.bratevex.dif.dem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;

public class DEMRegistryImpl implements IDEMManager {

	private static final DEMRegistryImpl REGISTRY = new DEMRegistryImpl();

	/** One registered entity: its id, name, class and, for stages and services, its parent id. */
	public static class Entity implements IApplication, IService, IStage {

		private final String id;
		private final String name;
		private final Class<?> clazz;
		private final String parentID;

		public Entity(String id, String name, Class<?> clazz, String parentID) {
			this.id = id;
			this.name = name;
			this.clazz = clazz;
			this.parentID = parentID;
		}

		public String getID() { return id; }
		public String getName() { return name; }
		public Class<?> getEntityClass() { return clazz; }
		public String getParentID() { return parentID; }
		public boolean isRegistered() { return true; }
	}

	private final Map<String, Entity> applications = new ConcurrentHashMap<String, Entity>();
	private final Map<String, Entity> services = new ConcurrentHashMap<String, Entity>();
	private final Map<String, Entity> stages = new ConcurrentHashMap<String, Entity>();

	public static DEMRegistryImpl getRegistry() {
		return REGISTRY;
	}

	public void addApplication(Entity application) { applications.put(application.getID().toLowerCase(), application); }
	public void addService(Entity service) { services.put(service.getID().toLowerCase(), service); }
	public void addStage(Entity stage) { stages.put(stage.getID().toLowerCase(), stage); }

	public Entity getApplication(String applicationID) { return applicationID == null ? null : applications.get(applicationID.toLowerCase()); }
	public Entity getService(String serviceID) { return serviceID == null ? null : services.get(serviceID.toLowerCase()); }
	public Entity getStage(String stageID) { return stageID == null ? null : stages.get(stageID.toLowerCase()); }
	public static Map<String, Entity> getStages() { return REGISTRY.stages; }
	public java.util.Collection<Entity> getApplications() { return applications.values(); }
}
