package pt.bratevex.alratro.model.rules.cxa;

/**
 * The providers through which the debts of a current account can be paid online.
 */
public enum TiposPagamentoOnline {
	TRUMAXX
}
