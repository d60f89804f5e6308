/* Stand-in for the maker's IoC library: binds implementations into the DIF IoC registry (the library itself is not available). */
package pt.bratevex.utils.ioc.modules;

import javax.inject.Named;

import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class IoCBinder {

	/** One binding under way: an id and the singleton flag may follow. */
	public static class Binding {

		private final Class<?> type;
		private final Class<?> implementation;
		private String id;

		Binding(Class<?> type, Class<?> implementation) {
			this.type = type;
			this.implementation = implementation;
			DIFIoCRegistry.getRegistry().register(type, null, implementation, false);
		}

		public Binding withId(String id) {
			DIFIoCRegistry.getRegistry().unregister(type, this.id);
			this.id = id;
			DIFIoCRegistry.getRegistry().register(type, id, implementation, false);
			return this;
		}

		public Binding asSingleton() {
			DIFIoCRegistry.getRegistry().register(type, id, implementation, true);
			return this;
		}
	}

	public <T> Binding bind(Class<T> type, Class<? extends T> implementation) {
		return new Binding(type, implementation);
	}

	/** Binds under the id that the implementation's {@link Named} annotation declares. */
	public <T> Binding bindWithAnnotationID(Class<T> type, Class<? extends T> implementation) {
		Named named = implementation.getAnnotation(Named.class);
		return new Binding(type, implementation).withId(named == null ? implementation.getCanonicalName() : named.value());
	}
}
