package pt.bratevex.alratro.entities.css.home;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;

import org.hibernate.Session;

import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.Pedido;
import pt.bratevex.alratro.model.data.alratro.PedidoDet;
import pt.bratevex.alratro.pedidosgenericos.ITipoPedidoAlteracaoDados;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * The candidate's request to change personal data ({@link AlteracaoDadosCandidato#TIPO_PEDIDO}), bound in the IoC
 * registry under that type. Accepting it writes each changed field of the request (PedidoDet: table, column, condition
 * of the update, new value) into the candidate's data.
 */
public class TipoPedidoAlteracaoDadosCandidato implements ITipoPedidoAlteracaoDados, IIoCModule {

	private static final String PENDENTE = "P";
	private static final String ACEITE = "A";
	private static final String CANCELADO = "C";

	@Override
	public void configure(IoCBinder binder) {
		binder.bind(ITipoPedidoAlteracaoDados.class, TipoPedidoAlteracaoDadosCandidato.class).withId(AlteracaoDadosCandidato.TIPO_PEDIDO);
	}

	/**
	 * The candidate makes the request and sees its answer on the page, so nobody is told: notificar and language play
	 * no part here.
	 */
	@Override
	public void aceitar(Pedido pedido, String observacoes, String language, boolean notificar) throws Exception {
		verificarPendente(pedido);
		Session session = ALRATROFactory.getSession(null);
		ALRATROFactory.executeTaskSameTransaction(null, parametros -> {
			// what the session still holds goes to the database before the changes are written round it
			session.flush();
			for (PedidoDet detalhe : ALRATROFactory.dataSet(PedidoDet.class).query().equals("pedido.id", pedido.getId().toString()).asList())
				session.doWork(connection -> escrever(connection, detalhe));
			pedido.setEstado(ACEITE);
			pedido.setObservacoes(observacoes);
			ALRATROFactory.dataSet(Pedido.class).update(pedido);
			session.flush();
			return null;
		});
		// the entities the session holds are read again, with the changes
		session.clear();
	}

	@Override
	public void cancelar(Pedido pedido) throws Exception {
		verificarPendente(pedido);
		pedido.setEstado(CANCELADO);
		ALRATROFactory.dataSet(Pedido.class).update(pedido);
	}

	private static void verificarPendente(Pedido pedido) throws ALRATROException {
		if (pedido == null || !PENDENTE.equals(pedido.getEstado()))
			throw new ALRATROException("O pedido não está pendente");
	}

	/** Writes the detail's new value, as the type of its column (a date as the text of a simple date). */
	private static void escrever(Connection connection, PedidoDet detalhe) throws SQLException {
		String sql = "UPDATE " + detalhe.getTabela() + " SET " + detalhe.getCampo() + " = ? " + StringUtils.nvl(detalhe.getCondUpdate(), "");
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			int tipo = statement.getParameterMetaData().getParameterType(1);
			if (detalhe.getVlNovo() == null)
				statement.setNull(1, tipo);
			else if (tipo == Types.DATE || tipo == Types.TIMESTAMP)
				statement.setTimestamp(1, new Timestamp(DateUtils.stringToSimpleDate(detalhe.getVlNovo()).getTime()));
			else
				statement.setString(1, detalhe.getVlNovo());
			statement.executeUpdate();
		} catch (ParseException e) {
			throw new SQLException("Data inválida em " + detalhe.getCampo() + ": " + detalhe.getVlNovo(), e);
		}
	}
}
