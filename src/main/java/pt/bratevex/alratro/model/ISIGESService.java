/*
 * Hands the stages one data set per core ALRATRO entity, each a new HibernateDataSet from
 * ALRATROFactory.dataSet bound to getSession(null). ALRATROInstanceImpl exposes this interface
 * through getALRATRO with an empty anonymous implementation. These data sets therefore share the
 * calling thread's session with those of the CSS, CSE, CXA and CSP services, and one request's
 * writes across modules commit or roll back together.
 */
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.alratro.IdiomasDic;
import pt.bratevex.alratro.model.data.alratro.IdiomasIndividuo;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.Pedido;
import pt.bratevex.alratro.model.data.alratro.PedidoDet;
import pt.bratevex.alratro.model.data.alratro.TableArqbi;
import pt.bratevex.alratro.model.data.alratro.TableCursosProv;
import pt.bratevex.alratro.model.data.alratro.TableEstCivil;
import pt.bratevex.alratro.model.data.alratro.TableFormaConhecInst;
import pt.bratevex.alratro.model.data.alratro.TableGrupoProf;
import pt.bratevex.alratro.model.data.alratro.TableHabilitacoes;
import pt.bratevex.alratro.model.data.alratro.TableInstProv;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TableNatural;
import pt.bratevex.alratro.model.data.alratro.TableNivelIdioma;
import pt.bratevex.alratro.model.data.alratro.TableParentesco;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.alratro.TableTiposId;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * Data sets of the ALRATRO core. Each data set works on the calling thread's session.
 */
public interface ISIGESService {

	/**
	 * Each call allocates a new data set and none is cached, so repeated calls return distinct
	 * objects over the same session.
	 */
	default HibernateDataSet<IdiomasDic> getIdiomasDicDataSet() {
		return ALRATROFactory.dataSet(IdiomasDic.class);
	}

	default HibernateDataSet<IdiomasIndividuo> getIdiomasIndividuoDataSet() {
		return ALRATROFactory.dataSet(IdiomasIndividuo.class);
	}

	default HibernateDataSet<Individuo> getIndividuoDataSet() {
		return ALRATROFactory.dataSet(Individuo.class);
	}

	default HibernateDataSet<TableArqbi> getTableArqbiDataSet() {
		return ALRATROFactory.dataSet(TableArqbi.class);
	}

	default HibernateDataSet<TableCursosProv> getTableCursosProvDataSet() {
		return ALRATROFactory.dataSet(TableCursosProv.class);
	}

	/**
	 * TableEntidades lies in the cxa package and is also offered by
	 * ICXAService.getTableEntidadesDataSet. Both getters build data sets of the same class on the
	 * same thread session, so either may be used.
	 */
	default HibernateDataSet<TableEntidades> getTableEntidadesDataSet() {
		return ALRATROFactory.dataSet(TableEntidades.class);
	}

	default HibernateDataSet<TableEstCivil> getTableEstCivilDataSet() {
		return ALRATROFactory.dataSet(TableEstCivil.class);
	}

	default HibernateDataSet<TableFormaConhecInst> getTableFormaConhecInstDataSet() {
		return ALRATROFactory.dataSet(TableFormaConhecInst.class);
	}

	default HibernateDataSet<TableGrupoProf> getTableGrupoProfDataSet() {
		return ALRATROFactory.dataSet(TableGrupoProf.class);
	}

	default HibernateDataSet<TableHabilitacoes> getTableHabilitacoesDataSet() {
		return ALRATROFactory.dataSet(TableHabilitacoes.class);
	}

	default HibernateDataSet<TableInstProv> getTableInstProvDataSet() {
		return ALRATROFactory.dataSet(TableInstProv.class);
	}

	default HibernateDataSet<TableInstituic> getTableInstituicDataSet() {
		return ALRATROFactory.dataSet(TableInstituic.class);
	}

	/**
	 * DescFlagCalcField reads iso, descPais and descNaciona from records of this kind, so those
	 * attribute names must stay as it expects.
	 */
	default HibernateDataSet<TableNaciona> getTableNacionaDataSet() {
		return ALRATROFactory.dataSet(TableNaciona.class);
	}

	default HibernateDataSet<TableNatural> getTableNaturalDataSet() {
		return ALRATROFactory.dataSet(TableNatural.class);
	}

	default HibernateDataSet<TableNivelIdioma> getTableNivelIdiomaDataSet() {
		return ALRATROFactory.dataSet(TableNivelIdioma.class);
	}

	default HibernateDataSet<TableParentesco> getTableParentescoDataSet() {
		return ALRATROFactory.dataSet(TableParentesco.class);
	}

	default HibernateDataSet<TablePostais> getTablePostaisDataSet() {
		return ALRATROFactory.dataSet(TablePostais.class);
	}

	default HibernateDataSet<TableTiposId> getTableTiposIdDataSet() {
		return ALRATROFactory.dataSet(TableTiposId.class);
	}

	/**
	 * Pedido and PedidoDet data sets share the thread's session. Rows of both written during one
	 * stage request therefore commit together in requestEnded or roll back together in
	 * closeSession.
	 */
	default HibernateDataSet<Pedido> getPedidoDataSet() {
		return ALRATROFactory.dataSet(Pedido.class);
	}

	default HibernateDataSet<PedidoDet> getPedidoDetDataSet() {
		return ALRATROFactory.dataSet(PedidoDet.class);
	}
}
