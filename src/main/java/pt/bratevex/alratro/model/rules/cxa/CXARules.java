package pt.bratevex.alratro.model.rules.cxa;

import java.util.List;

import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.Itemscc;
import pt.bratevex.alratro.model.data.cxa.ReferenciaItemscc;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rules.objects.rules.RuleResult;

/**
 * Rules of the current accounts (CXA): the account of a candidate or of an entity.
 */
public class CXARules {

	private final ISIGESInstance alratro;

	private CXARules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static CXARules getInstance(ISIGESInstance alratro) {
		return new CXARules(alratro);
	}

	/** The current account of the candidate (none: a null result). */
	public RuleResult<Contascorrentes> getContaCorrenteCandidato(String codeLectivo, Long codeCandidato) throws DataSetException {
		Contascorrentes conta = codeLectivo == null || codeCandidato == null ? null
				: Contascorrentes.getDataSetInstance().query().equals(Contascorrentes.FK().candidatos().id().CODELECTIVO(), codeLectivo)
						.equals(Contascorrentes.FK().candidatos().id().CODECANDIDATO(), codeCandidato.toString()).singleValue();
		return new RuleResult<Contascorrentes>(conta != null, conta);
	}

	/** The current account of the entity (none: a null result). */
	public RuleResult<Contascorrentes> getContaCorrenteEntidade(Long codeEntidade) throws DataSetException {
		Contascorrentes conta = codeEntidade == null ? null
				: Contascorrentes.getDataSetInstance().query().equals(Contascorrentes.FK().tableEntidades().CODEENTIDAD(), codeEntidade.toString())
						.singleValue();
		return new RuleResult<Contascorrentes>(conta != null, conta);
	}

	/** The fee items (type 'E') of the candidate's current account that come from the course. */
	public List<Itemscc> getItemsCCCandidato(Long codeCandidato, String codeLectivo, Long codeCurso) {
		return alratro.getSession().createNativeQuery("select I.* from ITEMSCC I join CONTASCORRENTES C on C.NR_CONTA = I.NR_CONTA"
				+ " where C.CD_LECTIVO = :lectivo and C.CD_CANDIDATO = :candidato and I.CD_TIPO_ITEM = 'E' and I.TIPO_ID_ORIGEM = :origem"
				+ " and I.ID_ORIGEM = :curso order by I.NR_CONTA, I.ITEM_CONTA", Itemscc.class).setParameter("lectivo", codeLectivo)
				.setParameter("candidato", codeCandidato).setParameter("origem", CandidaturaConstantes.TIPO_ID_ORIGEM_CURSO)
				.setParameter("curso", codeCurso).list();
	}

	/** The payment references of the item of the account, the newest first. */
	public List<ReferenciaItemscc> getReferenciasItemsCC(Long numberConta, Long itemConta) throws DataSetException {
		return ALRATROFactory.dataSet(ReferenciaItemscc.class).query().equals("id.numberConta", numberConta).equals("id.itemConta", itemConta)
				.sortBy("id.idReferencia", SortMode.DESCENDING).asList();
	}
}
