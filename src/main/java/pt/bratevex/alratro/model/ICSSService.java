/*
 * Hands the stages one data set per candidaturas (CSS) entity, each a HibernateDataSet built by
 * ALRATROFactory.dataSet with a supplier of getSession(null). The interface holds no state and has
 * only default methods, so ALRATROInstanceImpl implements it with an empty anonymous class and
 * keeps one instance. All data sets taken during a request share the thread's single session and
 * transaction. ALRATROInstanceInitializer.requestEnded commits that transaction on success, and
 * then the session is closed.
 */
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.css.AssocGrupoCurso;
import pt.bratevex.alratro.model.data.css.AssocNotLetReg;
import pt.bratevex.alratro.model.data.css.AssocPreReqGrupo;
import pt.bratevex.alratro.model.data.css.CandAlunos;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.ClassMediaCurso;
import pt.bratevex.alratro.model.data.css.ComprovativoCand;
import pt.bratevex.alratro.model.data.css.ContigCurso;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.DefDtexameTema;
import pt.bratevex.alratro.model.data.css.DefDtexameTemaJuri;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.alratro.model.data.css.DocCurso;
import pt.bratevex.alratro.model.data.css.GruposCand;
import pt.bratevex.alratro.model.data.css.HistFaseCand;
import pt.bratevex.alratro.model.data.css.JurisCursos;
import pt.bratevex.alratro.model.data.css.NotasCand;
import pt.bratevex.alratro.model.data.css.NotasCurso;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.ResultadoSeriacao;
import pt.bratevex.alratro.model.data.css.TableAcesso;
import pt.bratevex.alratro.model.data.css.TableClassMedia;
import pt.bratevex.alratro.model.data.css.TableContigente;
import pt.bratevex.alratro.model.data.css.TableGrupoPr;
import pt.bratevex.alratro.model.data.css.TableNotas;
import pt.bratevex.alratro.model.data.css.TablePreRequisitos;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.css.TableSituacao;
import pt.bratevex.alratro.model.data.css.TableStatusPr;
import pt.bratevex.alratro.model.data.css.TableTemas;
import pt.bratevex.alratro.model.data.css.ViewPreReqCand;
import pt.bratevex.alratro.model.data.css.ViewPrioridade;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * Data sets of the candidaturas module (CSS). Each data set works on the calling thread's session.
 */
public interface ICSSService {

	default HibernateDataSet<AssocGrupoCurso> getAssocGrupoCursoDataSet() {
		return ALRATROFactory.dataSet(AssocGrupoCurso.class);
	}

	default HibernateDataSet<AssocNotLetReg> getAssocNotLetRegDataSet() {
		return ALRATROFactory.dataSet(AssocNotLetReg.class);
	}

	default HibernateDataSet<AssocPreReqGrupo> getAssocPreReqGrupoDataSet() {
		return ALRATROFactory.dataSet(AssocPreReqGrupo.class);
	}

	default HibernateDataSet<CandAlunos> getCandAlunosDataSet() {
		return ALRATROFactory.dataSet(CandAlunos.class);
	}

	/**
	 * Entities read here and kept past the request can still load lazy relations, since
	 * ALRATROFactory enables hibernate.enable_lazy_load_no_trans.
	 */
	default HibernateDataSet<Candidatos> getCandidatosDataSet() {
		return ALRATROFactory.dataSet(Candidatos.class);
	}

	default HibernateDataSet<ClassMediaCurso> getClassMediaCursoDataSet() {
		return ALRATROFactory.dataSet(ClassMediaCurso.class);
	}

	default HibernateDataSet<ComprovativoCand> getComprovativoCandDataSet() {
		return ALRATROFactory.dataSet(ComprovativoCand.class);
	}

	default HibernateDataSet<ContigCurso> getContigCursoDataSet() {
		return ALRATROFactory.dataSet(ContigCurso.class);
	}

	default HibernateDataSet<CursoCand> getCursoCandDataSet() {
		return ALRATROFactory.dataSet(CursoCand.class);
	}

	/**
	 * Getters call the static factory, not the instance's getSession. Overriding
	 * ISIGESInstance.getSession therefore does not move these data sets to another session; each
	 * getter would have to be overridden.
	 */
	default HibernateDataSet<CursoInstituic> getCursoInstituicDataSet() {
		return ALRATROFactory.dataSet(CursoInstituic.class);
	}

	default HibernateDataSet<DefDtexameTema> getDefDtexameTemaDataSet() {
		return ALRATROFactory.dataSet(DefDtexameTema.class);
	}

	default HibernateDataSet<DefDtexameTemaJuri> getDefDtexameTemaJuriDataSet() {
		return ALRATROFactory.dataSet(DefDtexameTemaJuri.class);
	}

	default HibernateDataSet<DocCand> getDocCandDataSet() {
		return ALRATROFactory.dataSet(DocCand.class);
	}

	default HibernateDataSet<DocCurso> getDocCursoDataSet() {
		return ALRATROFactory.dataSet(DocCurso.class);
	}

	default HibernateDataSet<GruposCand> getGruposCandDataSet() {
		return ALRATROFactory.dataSet(GruposCand.class);
	}

	/**
	 * Writes made through this or any other data set stay in the thread's open transaction. A
	 * failed request leaves that transaction to closeSession, which rolls it back.
	 */
	default HibernateDataSet<HistFaseCand> getHistFaseCandDataSet() {
		return ALRATROFactory.dataSet(HistFaseCand.class);
	}

	default HibernateDataSet<JurisCursos> getJurisCursosDataSet() {
		return ALRATROFactory.dataSet(JurisCursos.class);
	}

	default HibernateDataSet<NotasCand> getNotasCandDataSet() {
		return ALRATROFactory.dataSet(NotasCand.class);
	}

	default HibernateDataSet<NotasCurso> getNotasCursoDataSet() {
		return ALRATROFactory.dataSet(NotasCurso.class);
	}

	default HibernateDataSet<PeriodosCandidatura> getPeriodosCandidaturaDataSet() {
		return ALRATROFactory.dataSet(PeriodosCandidatura.class);
	}

	default HibernateDataSet<PreReqCand> getPreReqCandDataSet() {
		return ALRATROFactory.dataSet(PreReqCand.class);
	}

	default HibernateDataSet<Prioridade> getPrioridadeDataSet() {
		return ALRATROFactory.dataSet(Prioridade.class);
	}

	/**
	 * executeTaskSameTransaction commits its own transaction when none was open. That commit
	 * closes the session (autoClose), and the next use opens a fresh one through getSession, so
	 * reads then go to the database again.
	 */
	default HibernateDataSet<ResultadoSeriacao> getResultadoSeriacaoDataSet() {
		return ALRATROFactory.dataSet(ResultadoSeriacao.class);
	}

	default HibernateDataSet<TableAcesso> getTableAcessoDataSet() {
		return ALRATROFactory.dataSet(TableAcesso.class);
	}

	default HibernateDataSet<TableClassMedia> getTableClassMediaDataSet() {
		return ALRATROFactory.dataSet(TableClassMedia.class);
	}

	default HibernateDataSet<TableContigente> getTableContigenteDataSet() {
		return ALRATROFactory.dataSet(TableContigente.class);
	}

	default HibernateDataSet<TableGrupoPr> getTableGrupoPrDataSet() {
		return ALRATROFactory.dataSet(TableGrupoPr.class);
	}

	/**
	 * Hibernate's own exceptions, such as ConstraintViolationException, reach the callers of
	 * writes here, because the factory sets native_exception_handling_51_compliance.
	 */
	default HibernateDataSet<TableNotas> getTableNotasDataSet() {
		return ALRATROFactory.dataSet(TableNotas.class);
	}

	default HibernateDataSet<TablePreRequisitos> getTablePreRequisitosDataSet() {
		return ALRATROFactory.dataSet(TablePreRequisitos.class);
	}

	/**
	 * hbm2ddl.auto create rebuilds every mapped table when the session factory is built, so rows
	 * present at start come only from the scripts ALRATROFactory runs afterwards.
	 */
	default HibernateDataSet<TableRegCand> getTableRegCandDataSet() {
		return ALRATROFactory.dataSet(TableRegCand.class);
	}

	default HibernateDataSet<TableSituacao> getTableSituacaoDataSet() {
		return ALRATROFactory.dataSet(TableSituacao.class);
	}

	default HibernateDataSet<TableStatusPr> getTableStatusPrDataSet() {
		return ALRATROFactory.dataSet(TableStatusPr.class);
	}

	default HibernateDataSet<TableTemas> getTableTemasDataSet() {
		return ALRATROFactory.dataSet(TableTemas.class);
	}

	default HibernateDataSet<ViewPreReqCand> getViewPreReqCandDataSet() {
		return ALRATROFactory.dataSet(ViewPreReqCand.class);
	}

	/**
	 * With the default in-memory H2 URL (DB_CLOSE_DELAY=-1), rows written through these data sets
	 * last until the JVM stops and are not kept beyond it.
	 */
	default HibernateDataSet<ViewPrioridade> getViewPrioridadeDataSet() {
		return ALRATROFactory.dataSet(ViewPrioridade.class);
	}
}
