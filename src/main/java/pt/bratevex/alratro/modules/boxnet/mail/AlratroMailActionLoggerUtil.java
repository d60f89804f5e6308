package pt.bratevex.alratro.modules.boxnet.mail;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;

/**
 * Mails that the ALRATRO applications send on behalf of a person, each logged with whom it concerns and where it was
 * sent from.
 */
public class AlratroMailActionLoggerUtil {

	/**
	 * A mail to send, logged with the person it concerns (student, teacher, staff member, individual or candidate: the
	 * ones given), the application and stage that send it and the user who caused it.
	 */
	public static MailAction buildNetpaMailAction(Long codeAluno, Long codeCurso, Long codeDocente, Long codeFuncionario, Long idIndividuo,
			Long codeCandidato, String codeLectivo, String application, String stage, String subject, String addressTo, String body, MailType type,
			String userID) {
		MailAction mail = new MailAction();
		mail.setSubject(subject);
		mail.setAddressTo(addressTo);
		mail.setBody(body);
		mail.setType(type);
		StringBuilder concerns = new StringBuilder();
		Object[][] keys = {{"aluno", codeAluno}, {"curso", codeCurso}, {"docente", codeDocente}, {"funcionario", codeFuncionario},
				{"individuo", idIndividuo}, {"candidato", codeCandidato}, {"lectivo", codeLectivo}};
		for (Object[] key : keys)
			if (key[1] != null)
				concerns.append(' ').append(key[0]).append('=').append(key[1]);
		DIFLogger.getLogger().info("Mail " + mail + " from " + application + "/" + stage + " by " + userID + ", about" + concerns);
		return mail;
	}
}
