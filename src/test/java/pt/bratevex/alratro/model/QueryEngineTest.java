/*
 * Checks that data-set queries over the mapped candidate entities resolve relation paths,
 * composite ids and filter values given as text, and that SQL written in Oracle form runs through
 * SQLDataSet. A fixed set of rows is inserted once through plain JDBC before any test runs, and
 * the session is closed after all of them. Each assertion's count or value rests on exactly which
 * of those rows carry a situation, a date or an email.
 */
package pt.bratevex.alratro.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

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
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;

/**
 * The query engine over the mapped entities: paths through relations and ids, values given as text.
 */
class QueryEngineTest {

	@BeforeAll
	static void data() {
		// Candidate 1 has a situation marked public, a date and an individual with an email;
		// candidate 2 has no situation and no date, and its individual has no email. The queries
		// below tell the two apart by these gaps. The null key here matches the one closeSession
		// gets in close().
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

	/**
	 * Every query starts restricted to the test's lectivo code, so the counts see only the two
	 * inserted candidates.
	 */
	private static Query<Candidatos> candidatos() {
		return new ALRATROInstanceImpl(null).getCSS().getCandidatosDataSet().query().equals(Candidatos.FK().id().CODELECTIVO(),
				"209900");
	}

	@Test
	void pathsAndTextValues() throws DataSetException {
		// The expected 1 shows that the lowercase pattern matches the capitalised surname of
		// candidate 1 only.
		assertEquals(1, candidatos().like(Candidatos.FK().individuo().NAMECOMPLETO(), "silva").count());
		// The date is given as day-month-year text. Candidate 2 has no date, so only candidate 1
		// passes.
		assertEquals(1, candidatos().addFilter(new Filter("dateCandidatura", FilterType.GRATER_OR_EQUALS_THAN, "01-01-2099")).count());
		// A composite id is written as candidate code, then lectivo code, joined by a colon. The
		// list separates ids with commas.
		assertEquals(2, candidatos().in("id", "1:209900,2:209900").count());
		// The id printed back has the same text form it was filtered by.
		assertEquals("2:209900", candidatos().addFilter(new Filter("id", FilterType.EQUALS, "2:209900")).singleValue().getId()
				.getIdAsString());
		// Candidate 1 passes the OR through its public situation, and candidate 2 through its
		// individual's missing email. Each branch admits one row, so the count is 2.
		Query<Candidatos> either = candidatos().addJoin(Candidatos.FK().individuo(), JoinType.NORMAL);
		either.filterSet(ConditionOperator.OR).isNull(Candidatos.FK().individuo().EMAIL()).equals(
				Candidatos.FK().tableSituacao().PUBLICO(), "S");
		assertEquals(2, either.count());
	}

	@Test
	void sqlExpressionsAndDistinctFields() throws DataSetException {
		// The {nome} placeholder is bound to the path of the individual's name, so the expression
		// uppercases that name.
		Query<Candidatos> query = candidatos().addSQLExpressionField("NOME", "upper({nome})", StandardBasicTypes.STRING,
				new String[] {"nome", Candidatos.FK().individuo().NAMECOMPLETO()});
		// {alias} stands for the root table, which limits the query to candidate 1.
		query.addFilter(new Filter(FilterType.SQL, "{alias}.CD_CANDIDATO = 1"));
		assertEquals("ANA SILVA", query.singleValue().getAttribute("NOME"));
		// With only the lectivo field selected, both candidates give the same value, and distinct
		// folds them into one row.
		Query<Candidatos> distinct = candidatos().setDistinct(true).addField(Candidatos.FK().id().CODELECTIVO());
		assertEquals(1, distinct.asList().size());
	}

	/** Given Oracle SQL as H2 runs it. */
	@Test
	void oracleFormsOfGivenSql() throws DataSetException {
		Session session = ALRATROFactory.getSession(null);
		// the outer-joined table before its partner in the FROM; its condition on a constant joins too
		List<GenericBeanAttributes> rows = new SQLDataSet(session, "select C.CD_CANDIDATO, S.DS_SITUACAO from TBSITUACAO S, CANDIDATOS C"
				+ " where C.CD_SITUACAO = S.CD_SITUACAO(+) and S.PUBLICO(+) = 'S' and C.CD_LECTIVO = '209900'", SQLDialect.ORACLE).query()
				.sortBy("CD_CANDIDATO", SortMode.ASCENDING).asList();
		// Both candidates are kept by the outer join. Sorting puts candidate 1 first, and only
		// candidate 1 has a situation to join.
		assertEquals(2, rows.size());
		assertEquals("Colocado", rows.get(0).getAttribute("DS_SITUACAO"));
		assertEquals(null, rows.get(1).getAttribute("DS_SITUACAO"));
		// a (+) join in a subquery, one-argument STRING_AGG, TRUNC of a day; a quoted (+), two-argument STRING_AGG and TRUNC of a number stay
		GenericBeanAttributes row = new SQLDataSet(session, "select (select string_agg(I.NM_COMPLETO) from CANDIDATOS X, INDIVIDUO I"
				+ " where X.ID_INDIVIDUO = I.ID_INDIVIDUO(+) and X.CD_LECTIVO = C.CD_LECTIVO) NOMES, '(+)' MARCA,"
				+ " (select string_agg(NM_COMPLETO, ' / ') from INDIVIDUO where ID_INDIVIDUO in (901, 902)) JUNTOS, trunc(12.345, 2) NUMERO,"
				+ " trunc(C.DT_CANDIDATURA, 'DD') DIA from CANDIDATOS C where C.CD_LECTIVO = '209900' and C.CD_CANDIDATO = 1", SQLDialect.ORACLE).query()
				.singleValue();
		// NOMES joins both names with the default comma. The quoted '(+)' comes back unchanged.
		// JUNTOS uses its given separator. trunc cuts 12.345 to 12.34 without rounding. DIA is the
		// candidature date printed as day-month-year.
		assertEquals("Ana Silva,Rui Sousa (+) Ana Silva / Rui Sousa 12.34 15-01-2099", row.getAttributeAsString("NOMES") + " " + row.getAttributeAsString("MARCA") + " "
				+ row.getAttributeAsString("JUNTOS") + " " + row.getAttributeAsString("NUMERO") + " " + row.getAttributeAsString("DIA"));
	}
}
