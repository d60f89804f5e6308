/*
 * Declares the css application's "Cursos de candidatura" service, with access control for the
 * docentes and funcionariosAdministrativos groups.
 */
package pt.bratevex.alratro.entities.css.bo;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Cursos de candidatura", application = "css")
@AccessControl(groups = "docentes,funcionariosAdministrativos")
public class BOService {

	}
