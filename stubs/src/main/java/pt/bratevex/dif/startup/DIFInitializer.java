/*
 * Stand-in for the DIF framework's start (the framework itself is not available): registers the
 * host's managers, finds the project's classes under a package, runs their IoC modules and rule
 * registrators, registers the application, services and stages by their annotations and calls the
 * application's @Init.
 */
package pt.bratevex.dif.startup;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.managers.impl.RegistrationManagerImpl;
import pt.bratevex.dif.dem.managers.impl.model.ECommerceServiceImpl;
import pt.bratevex.dif.dem.managers.impl.model.IECommerceService;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.trumaxx.TrumaxXECommerce;
import pt.bratevex.dif.workflow.AbstractWorkflowDefinition;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryManagerImpl;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.PropertiesConfigurations;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DIFInitializer {

	private static boolean booted = false;

	public static synchronized void boot(String basePackage) throws Exception {
		if (booted)
			return;
		DIFIoCRegistry registry = DIFIoCRegistry.getRegistry();
		registry.registerInstance(IConfigurations.class, null, new PropertiesConfigurations(System.getProperty("cssnet.config")));
		MemoryIdentityManager identityManager = MemoryIdentityManager.get();
		identityManager.loadUsers(System.getProperty("cssnet.users"));
		registry.registerInstance(IIdentityManager.class, null, identityManager);
		registry.registerInstance(ISessionManager.class, null, identityManager);
		registry.registerInstance(IDEMManager.class, null, DEMRegistryImpl.getRegistry());
		registry.registerInstance(IDocumentRepositoryManager.class, null, new DocumentRepositoryManagerImpl());
		registry.registerInstance(pt.bratevex.dif.dem.managers.ICustomFormManager.class, null, new pt.bratevex.dif.dem.managers.impl.CustomFormManagerImpl());
		ClassesRegistry classesRegistry = new ClassesRegistry();
		registry.registerInstance(ClassesRegistry.class, null, classesRegistry);
		registry.registerInstance(IRegistrationManager.class, null, new RegistrationManagerImpl());
		registry.registerInstance(IECommerceService.class, null, new ECommerceServiceImpl());
		registry.registerInstance(IECommerce.class, TrumaxXECommerce.ID, new TrumaxXECommerce());

		List<Class<?>> classes = scan(basePackage);
		List<Class<?>> entities = new ArrayList<Class<?>>(classes);
		// the framework's own stages and services (workflow instances, registration confirmation, complaints)
		entities.addAll(scan("pt.bratevex.dif"));
		IoCBinder binder = new IoCBinder();
		for (Class<?> clazz : classes)
			if (IIoCModule.class.isAssignableFrom(clazz) && concrete(clazz))
				((IIoCModule) clazz.getDeclaredConstructor().newInstance()).configure(binder);
		for (Class<?> clazz : classes)
			if (IRulesRegistrator.class.isAssignableFrom(clazz) && concrete(clazz))
				((IRulesRegistrator) clazz.getDeclaredConstructor().newInstance()).registerRules(classesRegistry);

		List<Class<?>> applications = new ArrayList<Class<?>>();
		for (Class<?> clazz : entities) {
			ApplicationDefinition application = clazz.getAnnotation(ApplicationDefinition.class);
			ServiceDefinition service = clazz.getAnnotation(ServiceDefinition.class);
			StageDefinition stage = clazz.getAnnotation(StageDefinition.class);
			if (application != null) {
				DEMRegistryImpl.getRegistry().addApplication(new DEMRegistryImpl.Entity(application.id(), application.name(), clazz, null));
				applications.add(clazz);
			}
			if (service != null)
				DEMRegistryImpl.getRegistry().addService(new DEMRegistryImpl.Entity(id(service.id(), clazz), service.name(), clazz, service.application()));
			if (stage != null && concrete(clazz))
				DEMRegistryImpl.getRegistry().addStage(new DEMRegistryImpl.Entity(id(stage.id(), clazz), stage.name(), clazz, stage.service()));
		}
		for (Class<?> clazz : classes)
			if (AbstractWorkflowDefinition.class.isAssignableFrom(clazz) && concrete(clazz))
				WorkflowManager.getInstance().registerWorkflow(clazz.asSubclass(AbstractWorkflowDefinition.class));
		ISIGESInstanceInitializer initializer = registry.getImplementation(ISIGESInstanceInitializer.class);
		if (initializer != null)
			initializer.requestEnded(false);
		for (Class<?> clazz : applications) {
			Object application = clazz.getDeclaredConstructor().newInstance();
			for (Method method : clazz.getMethods())
				if (method.isAnnotationPresent(Init.class))
					method.invoke(application);
		}
		booted = true;
	}

	private static String id(String declared, Class<?> clazz) {
		return declared.isEmpty() ? clazz.getSimpleName() : declared;
	}

	private static boolean concrete(Class<?> clazz) {
		return !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers());
	}

	/** The classes below the package, from class folders and jars alike. */
	static List<Class<?>> scan(String basePackage) throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String path = basePackage.replace('.', '/');
		List<String> names = new ArrayList<String>();
		Enumeration<URL> resources = loader.getResources(path);
		while (resources.hasMoreElements()) {
			URL url = resources.nextElement();
			if ("jar".equals(url.getProtocol())) {
				try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						if (name.startsWith(path) && name.endsWith(".class"))
							names.add(name.substring(0, name.length() - 6).replace('/', '.'));
					}
				}
			} else {
				collect(new File(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8)), basePackage, names);
			}
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names) {
			if (name.contains("$"))
				continue;
			try {
				classes.add(Class.forName(name, false, loader));
			} catch (Throwable e) {
				// a class that does not load is no part of the program
			}
		}
		return classes;
	}

	private static void collect(File folder, String packageName, List<String> names) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files)
			if (file.isDirectory())
				collect(file, packageName + "." + file.getName(), names);
			else if (file.getName().endsWith(".class"))
				names.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
	}
}
