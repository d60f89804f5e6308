package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.cxa.ViewItemsDetail;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * Data sets of the accounts module (CXA). Each data set works on the calling thread's session.
 */
public interface ICXAService {

	default HibernateDataSet<TableEntidades> getTableEntidadesDataSet() {
		return ALRATROFactory.dataSet(TableEntidades.class);
	}

	default HibernateDataSet<Contascorrentes> getContascorrentesDataSet() {
		return ALRATROFactory.dataSet(Contascorrentes.class);
	}

	default HibernateDataSet<ViewItemsDetail> getViewItemsDetailDataSet() {
		return ALRATROFactory.dataSet(ViewItemsDetail.class);
	}
}
