/* Stand-in for the maker's IoC library: a module that binds implementations (the library itself is not available). */
package pt.bratevex.utils.ioc.modules;

public interface IIoCModule {

	void configure(IoCBinder binder);
}
