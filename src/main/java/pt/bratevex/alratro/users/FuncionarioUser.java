package pt.bratevex.alratro.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * The staff member behind the session's user (linked to FUNCIONARIOS by the user's attribute
 * "cd_funcionario", as DocenteUser).
 */
public class FuncionarioUser {

	public FuncionarioUser(IDIFContext context) {
	}
}
