package pt.bratevex.alratro.parameters;

/**
 * A second identity document of the ALRATRO as one parameter, with the same fields as the first.
 */
public class IdentificationSecundariaALRATRO extends IdentificationALRATRO {
}
