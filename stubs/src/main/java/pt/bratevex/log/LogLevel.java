/* Stand-in for the maker's logging library levels (the library itself is not available). */
package pt.bratevex.log;

public enum LogLevel {
	WARN,
	ERROR
}
