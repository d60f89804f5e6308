/*
 * Declares the "css" application service, limits access to the funcionariosAdministrativos group
 * through annotations, and has no members.
 */
package pt.bratevex.alratro.entities.css.bo.funcionarios;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Gestão de candidaturas", application = "css")
@AccessControl(groups = "funcionariosAdministrativos")
public class BOFuncionarioService {

}
