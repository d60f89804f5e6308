/* Stand-in for the DIF framework's base class of mapped entities (the framework itself is not available). */
package pt.bratevex.dif.model.utils;

import java.io.Serializable;

/**
 * Base of the mapped entities: attribute access by name plus the relation path builders (an entity's static FK()).
 */
public abstract class AbstractBeanRelationsAttributes extends AbstractBeanAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds attribute paths from a root entity: relation methods return the related entity's builder, upper case leaf
	 * methods return the dotted attribute path. A builder also stands for the relation path itself.
	 */
	public static abstract class AbstractRelations implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String basePath;

		protected AbstractRelations(String basePath) {
			this.basePath = basePath == null ? "" : basePath;
		}

		protected String buildPath(String attribute) {
			return basePath.isEmpty() ? attribute : basePath + "." + attribute;
		}

		public String path() {
			return basePath;
		}

		@Override
		public String toString() {
			return basePath;
		}
	}
}
