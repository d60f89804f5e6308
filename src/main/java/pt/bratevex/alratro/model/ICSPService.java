package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.csp.Funcionarios;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * Data sets of the staff module (CSP). Each data set works on the calling thread's session.
 */
public interface ICSPService {

	default HibernateDataSet<Funcionarios> getFuncionariosDataSet() {
		return ALRATROFactory.dataSet(Funcionarios.class);
	}
}
