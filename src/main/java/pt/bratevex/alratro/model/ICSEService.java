/*
 * Each getter returns a new HibernateDataSet built by ALRATROFactory.dataSet, which binds it to
 * getSession(null). The first session opened anywhere builds the session factory and then runs the
 * schema script and the optional data script. Each class named here must carry @Entity under
 * pt.bratevex.alratro.model.data to be mapped.
 */
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.cse.TableGrausCurso;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.cse.TableLocalexame;
import pt.bratevex.alratro.model.data.cse.TableRegimeFreq;
import pt.bratevex.alratro.model.data.cse.TableSitProf;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * Data sets of the academic module (CSE). Each data set works on the calling thread's session.
 */
public interface ICSEService {

	/**
	 * Nothing is cached: each call builds a new data set.
	 */
	default HibernateDataSet<TableGrausCurso> getTableGrausCursoDataSet() {
		return ALRATROFactory.dataSet(TableGrausCurso.class);
	}

	default HibernateDataSet<TableLectivo> getTableLectivoDataSet() {
		return ALRATROFactory.dataSet(TableLectivo.class);
	}

	default HibernateDataSet<TableLocalexame> getTableLocalexameDataSet() {
		return ALRATROFactory.dataSet(TableLocalexame.class);
	}

	default HibernateDataSet<TableRegimeFreq> getTableRegimeFreqDataSet() {
		return ALRATROFactory.dataSet(TableRegimeFreq.class);
	}

	default HibernateDataSet<TableSitProf> getTableSitProfDataSet() {
		return ALRATROFactory.dataSet(TableSitProf.class);
	}
}
