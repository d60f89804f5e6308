package pt.bratevex.alratro.model.rules.cxa;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.dif.model.dataset.DataSetException;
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
}
