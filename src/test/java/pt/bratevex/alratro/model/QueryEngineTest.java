package pt.bratevex.alratro.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;

/**
 * The query engine over the mapped entities: paths through relations and ids, values given as text.
 */
class QueryEngineTest {

	@BeforeAll
	static void data() {
		Session session = ALRATROFactory.getSession(null);
		session.doWork(c -> {
			java.sql.Statement s = c.createStatement();
			s.execute("insert into TBLECTIVO(CD_LECTIVO) values ('209900')");
			s.execute("insert into TBSITUACAO(CD_SITUACAO, DS_SITUACAO, PUBLICO) values (901, 'Colocado', 'S')");
			s.execute("insert into INDIVIDUO(ID_INDIVIDUO, NM_COMPLETO, EMAIL) values (901, 'Ana Silva', 'ana@x.pt')");
			s.execute("insert into INDIVIDUO(ID_INDIVIDUO, NM_COMPLETO) values (902, 'Rui Sousa')");
			s.execute("insert into CANDIDATOS(CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_SITUACAO, DT_CANDIDATURA)"
					+ " values ('209900', 1, 901, 901, DATE '2099-01-15')");
			s.execute("insert into CANDIDATOS(CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO) values ('209900', 2, 902)");
		});
	}

	@AfterAll
	static void close() {
		ALRATROFactory.closeSession(null);
	}

	private static Query<Candidatos> candidatos() {
		return new ALRATROInstanceImpl(null).getCSS().getCandidatosDataSet().query().equals(Candidatos.FK().id().CODELECTIVO(),
				"209900");
	}

	@Test
	void pathsAndTextValues() throws DataSetException {
		assertEquals(1, candidatos().like(Candidatos.FK().individuo().NAMECOMPLETO(), "silva").count());
		assertEquals(1, candidatos().addFilter(new Filter("dateCandidatura", FilterType.GRATER_OR_EQUALS_THAN, "01-01-2099")).count());
		assertEquals(2, candidatos().in("id", "1:209900,2:209900").count());
		assertEquals("2:209900", candidatos().addFilter(new Filter("id", FilterType.EQUALS, "2:209900")).singleValue().getId()
				.getIdAsString());
		Query<Candidatos> either = candidatos().addJoin(Candidatos.FK().individuo(), JoinType.NORMAL);
		either.filterSet(ConditionOperator.OR).isNull(Candidatos.FK().individuo().EMAIL()).equals(
				Candidatos.FK().tableSituacao().PUBLICO(), "S");
		assertEquals(2, either.count());
	}

	@Test
	void sqlExpressionsAndDistinctFields() throws DataSetException {
		Query<Candidatos> query = candidatos().addSQLExpressionField("NOME", "upper({nome})", StandardBasicTypes.STRING,
				new String[] {"nome", Candidatos.FK().individuo().NAMECOMPLETO()});
		query.addFilter(new Filter(FilterType.SQL, "{alias}.CD_CANDIDATO = 1"));
		assertEquals("ANA SILVA", query.singleValue().getAttribute("NOME"));
		Query<Candidatos> distinct = candidatos().setDistinct(true).addField(Candidatos.FK().id().CODELECTIVO());
		assertEquals(1, distinct.asList().size());
	}
}
