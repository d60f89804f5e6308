package pt.bratevex.alratro.model;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.persistence.Entity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.SessionImplementor;

import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.TransactionExecuter;

/**
 * Hands out the Hibernate sessions on the ALRATRO database: one H2 database in Oracle mode, named by the setting
 * {@value #JDBC_URL_SETTING} (in memory by default). The first use builds the session factory from the mapped entities
 * (their tables are created), runs the schema script (tables only given SQL reads,
 * synonyms, and the database functions) and then the data script named by {@value #DATA_SCRIPT_SETTING}, if any.
 * Each thread works on one session until its transaction ends (a commit or rollback closes it, as the callers expect
 * who read again after committing) or {@link #closeSession(String)}; the instance name is accepted for the callers'
 * sake, there being one database.
 */
public class ALRATROFactory {

	public static final String JDBC_URL_SETTING = "cssnet.jdbc.url";

	public static final String DATA_SCRIPT_SETTING = "cssnet.data.script";

	static final String DEFAULT_JDBC_URL = "jdbc:h2:mem:cssnet;MODE=Oracle;DB_CLOSE_DELAY=-1";

	static final String SCHEMA_SCRIPT = "cssnet-schema.sql";

	/** Where the mapped entities are: the ALRATRO data and the framework's own data (workflows). */
	private static final String[] ENTITY_PACKAGES = {"pt.bratevex.alratro.model.data", "pt.bratevex.dif.dem.managers.impl.model.data"};

	private static SessionFactory sessionFactory;

	private static final ThreadLocal<SessionImplementor> SESSION = new ThreadLocal<SessionImplementor>();

	static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Configuration configuration = new Configuration();
			configuration.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
			configuration.setProperty("hibernate.connection.url", System.getProperty(JDBC_URL_SETTING, DEFAULT_JDBC_URL));
			configuration.setProperty("hibernate.connection.username", "sa");
			configuration.setProperty("hibernate.connection.password", "");
			configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
			configuration.setProperty("hibernate.hbm2ddl.auto", "create");
			configuration.setProperty("hibernate.hbm2ddl.create_namespaces", "true");
			// Hibernate's own exceptions (ConstraintViolationException...), which the callers catch.
			configuration.setProperty("hibernate.native_exception_handling_51_compliance", "true");
			configuration.setProperty("hibernate.id.new_generator_mappings", "true");
			// Beans kept across requests (in the user's session) still load their lazy relations.
			configuration.setProperty("hibernate.enable_lazy_load_no_trans", "true");
			for (Class<?> entity : entityClasses())
				configuration.addAnnotatedClass(entity);
			SessionFactory factory = configuration.buildSessionFactory();
			try (Session session = factory.openSession()) {
				session.doWork(connection -> {
					runScript(connection, "classpath:/" + SCHEMA_SCRIPT);
					String data = System.getProperty(DATA_SCRIPT_SETTING);
					if (data != null && !data.trim().isEmpty())
						runScript(connection, data.trim());
				});
			} catch (RuntimeException e) {
				factory.close();
				throw e;
			}
			sessionFactory = factory;
		}
		return sessionFactory;
	}

	private static void runScript(Connection connection, String location) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute("RUNSCRIPT FROM '" + location.replace("'", "''") + "' CHARSET 'UTF-8'");
		}
		if (!connection.getAutoCommit())
			connection.commit();
	}

	/** The data set of a mapped entity class, on the calling thread's session. */
	public static <T> HibernateDataSet<T> dataSet(Class<T> entityClass) {
		return new HibernateDataSet<T>(entityClass, () -> getSession(null));
	}

	/** The classes annotated @Entity under the entity packages, from class folders and jars alike. */
	private static List<Class<?>> entityClasses() {
		List<Class<?>> result = new ArrayList<Class<?>>();
		ClassLoader loader = ALRATROFactory.class.getClassLoader();
		try {
			List<String> names = new ArrayList<String>();
			for (String entityPackage : ENTITY_PACKAGES) {
				String folder = entityPackage.replace('.', '/');
				for (Enumeration<URL> urls = loader.getResources(folder); urls.hasMoreElements();) {
					URL url = urls.nextElement();
					if ("jar".equals(url.getProtocol())) {
						JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
						for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
							String name = entries.nextElement().getName();
							if (name.startsWith(folder + "/") && name.endsWith(".class"))
								names.add(name);
						}
					} else
						collect(new File(url.toURI()), folder, names);
				}
			}
			for (String name : names) {
				Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
				if (c.isAnnotationPresent(Entity.class))
					result.add(c);
			}
		} catch (IOException | URISyntaxException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot list the mapped entities", e);
		}
		return result;
	}

	private static void collect(File dir, String path, List<String> names) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isDirectory())
					collect(f, path + "/" + f.getName(), names);
				else if (f.getName().endsWith(".class"))
					names.add(path + "/" + f.getName());
	}

	/** The calling thread's session, opened on first use (or after the last one was closed). */
	public static SessionImplementor getSession(String instanceName) {
		SessionImplementor session = SESSION.get();
		if (session == null || !session.isOpen()) {
			session = (SessionImplementor) getSessionFactory().withOptions().autoClose(true).openSession();
			SESSION.set(session);
		}
		return session;
	}

	/** Begins a transaction on the thread's session unless one is already open. */
	public static void openTransaction(String instanceName) {
		Session session = getSession(instanceName);
		if (!session.getTransaction().isActive())
			session.beginTransaction();
	}

	/**
	 * Runs the task in the thread's open transaction, or in a new one that commits when the task ends. A failure rolls
	 * the new transaction back and is thrown on.
	 */
	public static <T> T executeTaskSameTransaction(String instanceName, TransactionExecuter<T> task) throws Exception {
		Session session = getSession(instanceName);
		Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
		try {
			T result = task.executeLogic();
			if (own != null && own.isActive())
				own.commit();
			return result;
		} catch (Exception e) {
			if (own != null && own.isActive())
				own.rollback();
			throw e;
		}
	}

	/** Ends the thread's session (the host calls this when a request ends): an open transaction is rolled back. */
	public static void closeSession(String instanceName) {
		SessionImplementor session = SESSION.get();
		SESSION.remove();
		if (session != null && session.isOpen()) {
			if (session.getTransaction().isActive())
				session.getTransaction().rollback();
			session.close();
		}
	}
}
