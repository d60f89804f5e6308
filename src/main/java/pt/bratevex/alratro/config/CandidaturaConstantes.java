/*
 * Shared Long codes for application states, prerequisite results and origin types, plus one
 * session key name. Values repeat across groups, such as 1 and 2, so compare each code only with
 * constants from its own group.
 */
package pt.bratevex.alratro.config;

public class CandidaturaConstantes {

	public static final Long CANDIDATURA_APTO_SERIACAO = 1L;
	public static final Long CANDIDATURA_COLOCADO = 4L;

	public static final Long CANDIDATURA_EM_PREENCHIMENTO = 10L;
	public static final Long CANDIDATURA_PENDENTE_PRE_REQUISITO = 11L;

	public static final Long CANDIDATURA_PENDENTE_FORMALIZACAO = 13L;

    public static final String CODE_CURSO_SESSION = "code_Curso";

	public static final Long PRE_REQUISITO_APTO = 2L;
	public static final Long PRE_REQUISITO_NAO_APTO = 3L;
	public static final Long PRE_REQUISITO_POR_REALIZAR = 1L;

	public static final Long TIPO_ID_ORIGEM_CURSO = 1L;
	public static final Long TIPO_ID_ORIGEM_PRE_REQUISITO = 2L;
}
