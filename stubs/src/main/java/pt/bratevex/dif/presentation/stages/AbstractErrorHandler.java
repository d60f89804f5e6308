/* Stand-in for the DIF framework's error handler stage base (the framework itself is not available). */
package pt.bratevex.dif.presentation.stages;

/**
 * The base of the stages that handle the exceptions their @ExceptionHandler names: the host runs such a stage, with the
 * exception in the request attribute "exception", when another stage raises one of them.
 */
public abstract class AbstractErrorHandler {
}
