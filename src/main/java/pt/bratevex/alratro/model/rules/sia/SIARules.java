package pt.bratevex.alratro.model.rules.sia;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

/**
 * Rules of the inscriptions module (SIA).
 */
public class SIARules {

	private final ISIGESInstance alratro;

	private SIARules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static SIARules getInstance(ISIGESInstance alratro) {
		return new SIARules(alratro);
	}

	/**
	 * Whether the module works in inscriptions mode: its configuration (CONFIG_SIA) says so with MODO_INSCRICOES 'S';
	 * false when it holds no configuration.
	 */
	public boolean isModoInscricoesAtivo() throws MissingContextException, RuleGroupException {
		if (alratro == null)
			throw new MissingContextException("As regras do SIA precisam da instância do ALRATRO");
		try {
			return alratro.getSession().doReturningWork(connection -> {
				try (PreparedStatement statement = connection.prepareStatement("select MODO_INSCRICOES from CONFIG_SIA");
						ResultSet rows = statement.executeQuery()) {
					return rows.next() && "S".equals(rows.getString(1));
				}
			});
		} catch (RuntimeException e) {
			throw new RuleGroupException("Não foi possível ler a configuração do SIA", e);
		}
	}
}
