/*
 * Declares a service of the cssnet application; the class has no members.
 */
package pt.bratevex.alratro.entities.css.home;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Início Candidaturas", application = "cssnet")
public class CSSnetHomeService {
}
