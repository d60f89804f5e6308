package pt.bratevex.alratro.parameters;

/**
 * A place of the ALRATRO as one parameter: a parish (freguesia, TBNATURAL) or, where no parish
 * applies, a country (TBNACIONA).
 */
public class NaturalidadeALRATRO {

	private Long codeNacionalidade;
	private Long codeNaturalidade;

	public NaturalidadeALRATRO() {
	}

	/**
	 * A parish, for the attribute (path) of the individual that stores it; the path only names where the value goes.
	 */
	public NaturalidadeALRATRO(Long codeNaturalidade, String attributePath) {
		this.codeNaturalidade = codeNaturalidade;
	}

	public Long getCodeNacionalidade() {
		return codeNacionalidade;
	}

	public void setCodeNacionalidade(Long codeNacionalidade) {
		this.codeNacionalidade = codeNacionalidade;
	}

	public Long getCodeNaturalidade() {
		return codeNaturalidade;
	}

	public void setCodeNaturalidade(Long codeNaturalidade) {
		this.codeNaturalidade = codeNaturalidade;
	}
}
