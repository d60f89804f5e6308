/*
 * Enums whose constant names are short codes and whose toString gives the message key that
 * StagePreRequisitos uses to fetch display text.
 */
package pt.bratevex.alratro.entities.css.candidatura.prerequisitos;

public class PreRequisitosConstants {

	public enum SituacaoDividaCurso {

		N {

			@Override
			public String toString() {

				return "DIVIDA_NAO_EXIXTEM";
			}
		},
		P {

			@Override
			public String toString() {

				return "DIVIDA_PAGOS";
			}
		},
		D {

			@Override
			public String toString() {

				return "DIVIDA_AINDA_EM_DIVIDA";
			}
		}
	};

	public enum EstadoCandidaturaCurso {

		A {

			@Override
			public String toString() {

				return "ESTADO_ACEITE";
			}
		},
		/**
		 * Shares the name N with SituacaoDividaCurso.N, so a bare "N" alone cannot tell the two
		 * apart.
		 */
		N {

			@Override
			public String toString() {

				return "ESTADO_NAO_ACEITE";
			}
		}
	};

}
