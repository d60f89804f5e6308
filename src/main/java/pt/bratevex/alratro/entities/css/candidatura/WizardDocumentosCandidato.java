/*
 * Manages the documents an applicant must or may deliver in one wizard step of an application. It
 * offers two paths that both end by writing DocCand rows and reloading the session's document
 * list. On the "documentUpload" form, submeter adds or deletes a single repository document and
 * marks every DocCand row of businessId through trataBusinessDocuments. On the wizard's own
 * submit, wizardStepSubmit reads one document parameter per DocCand, stores or deletes the file,
 * then adds errors for missing mandatory documents and pending alerts. Every lookup goes through
 * the CandidaturaSession that CandidaturaBusiness resolves for context and candidato.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.types.DocumentParameter;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.FileUpload;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.alratro.model.data.css.DocCurso;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Documentos do Candidato (Condicional)", service = "candidaturaservice", id = "wizard_documentos_candidato")
@View(target = "cssnet/WizardDocumentosCandidato.jsp")
public class WizardDocumentosCandidato extends AbstractCandidaturaStep {

	/**
	 * Flags are stored as "S" and "N" strings, so every comparison goes through toString rather
	 * than the constant's name.
	 */
	public enum SIM_NAO {
		NAO {

			@Override
			public String toString() {
				return "N";
			}

		},
		SIM {

			@Override
			public String toString() {
				return "S";
			}

		}
	}

	/**
	 * Compared with the ADD and DEL actions of FileUpload in submeter; any other value makes the
	 * submit do nothing.
	 */
	@Parameter(linkToForm="documentUpload")
	String                     action;

	/**
	 * Parsed with new Long to select DocCand rows, so a non-numeric value raises
	 * NumberFormatException.
	 */
	@Parameter(linkToForm="documentUpload")
	String                     businessId;

	/**
	 * Documento submetido
	 */
	@Parameter(linkToForm="documentUpload")
	DocumentRepositoryEntry    docEntry;

	/**
	 * When set, this replaces the uploaded entry's own file name unchanged.
	 */
	@Parameter(linkToForm="documentUpload")
	String                     documentUploadFileName;

	/**
	 * Repository id to delete; it is removed from the repository only if a DocCand row of
	 * businessId points at it.
	 */
	@Parameter(linkToForm="documentUpload")
	Long                       formDocumentId;

	@Inject
	IDocumentRepositoryManager repositoryManager;

	/**
	 * For contingent code 3 and document code 12 this gives "document3_12"; customizeParameters
	 * and wizardStepSubmit both use it, so the names they register and read always match.
	 */
	private static String getParamDocumentId(DocCand docCand) {

		return "document" + docCand.getId().getCodeContigente() + "_" + docCand.getId().getCodeDocumento();
	}

	@Override
	protected boolean canCancel() {

		return false;
	}

	@CustomParameters
	protected void customizeParameters(IParameters parameters) throws Exception {

		// With no session no document parameters are registered, and wizardStepSubmit then finds
		// none to read.
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(getContext(), candidato);

		if (candidaturaSession != null) {
			List<DocCand> listaDocumentos = candidaturaSession.getDocumentosCandidato();

			for (DocCand documentoCandidato : listaDocumentos) {
				// The "required" validator is set only when the document is mandatory and wizard
				// document validation is enabled in configuration; otherwise no validator is
				// attached.
				DocumentParameter docParam = (DocumentParameter) parameters.addStageParameter(DocumentParameter.class, getParamDocumentId(documentoCandidato), ParameterScope.REQUEST, null, (isDocumentoObrigatorio(candidaturaSession, documentoCandidato) && CSSConfiguration.getInstance().getValidacaoDocumentosWizard() ? "required" : null));

				// Linking to the wizard form means these files arrive with the wizard step submit,
				// not with the documentUpload form.
				docParam.setFormLinked("wizCandidaturasOnline");
			}
		}

	}

	/**
	 * Builds HTML with one bold description and alert text for each document that is undelivered
	 * ("N"), not mandatory and has an alert message. Single quotes are backslash-escaped and
	 * newlines become <br/>. An empty buffer means there are no alerts. The document list is
	 * reloaded on every call.
	 */
	public StringBuffer getAlertasDocs() throws Exception {
		
		getCandidaturaSession().loadDocumentosCandidato();
		
		List<DocCand> listaDocumentos = getCandidaturaSession().loadDocumentosCandidatoTranslated(getCandidaturaSession().getDocumentosCandidato(), context.getSession().getLanguage());
		StringBuffer result = new StringBuffer();
		
		for (DocCand documentoCandidato : listaDocumentos) {
			if(documentoCandidato.getEntregue().equals(SIM_NAO.NAO.toString()) && !isDocumentoObrigatorio(getCandidaturaSession(), documentoCandidato) && documentoCandidato.getDocEntregar().getTableDocCand().getMsgAlerta() != null){

				// replaceAll takes a regex here, and "\\n" matches the newline character.
				String descricao = documentoCandidato.getDocEntregar().getTableDocCand().getDescDocumento().replace("'", "\\'").replaceAll("\\n", "<br/>").trim();
				String alerta = documentoCandidato.getDocEntregar().getTableDocCand().getMsgAlerta().replace("'", "\\'").replaceAll("\\n", "<br/>").trim();
	
				result.append("<br/><b>"+ descricao  +"</b><br/>" + alerta + "<br/>");
			}
		
		}
		return result;	
	}

	/**
	 * Resolved again on each call; this class keeps no reference to the session.
	 */
	public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException {

		return CandidaturaBusiness.getCandidaturaSession(context, candidato);
	}

	public List<DocCand> getDocumentosCandidatoTranslated() throws HibernateException, MissingContextException, ALRATROException, RuleGroupException, DataSetException, ConfigurationException {

		getCandidaturaSession().loadDocumentosCandidato();

		return getCandidaturaSession().loadDocumentosCandidatoTranslated(getCandidaturaSession().getDocumentosCandidato(), context.getSession().getLanguage());
	}

	public String getFootNote() throws ConfigurationException {

		String footNote = CSSConfiguration.getInstance().getDocumentsFootNote();
		// The configured value "none" suppresses the note and yields an empty string.
		return "none".equals(footNote) ? "" : footNote;
	}

	/**
	 * Editable only while the application is being filled in or its situation allows document
	 * access. Hibernate or ALRATRO errors are printed and fall through to true, so a failed lookup
	 * leaves the step read-only.
	 */
	public Boolean getReadOnly() throws ConfigurationException {
		
		try {
			CandidaturaSession candidatura = CandidaturaBusiness.getCandidaturaSession(context, candidato);
			
			if (candidatura.getCandidaturaEmPreenchimento() || candidatura.getSituacaoPermiteAcessoDocumentos()) {
				return false;
			}
			
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (ALRATROException e) {
			e.printStackTrace();
		}
		
		return true;
	}

	public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {

		return super.getRegimeCandidatura(alratro);
	}

	public String getSecondFootNote() throws ConfigurationException {

		return CSSConfiguration.getInstance().getDocumentsSecondFootNote();
	}
	
	public Boolean getShowAlertasDocs() throws Exception{
		return StringUtils.isNotBlank(getAlertasDocs().toString());
	}

	/**
	 * Lists the subtype of each supported MIME type, upper-cased and comma-separated. For example,
	 * "application/pdf,image/jpeg" gives "PDF, JPEG". A dotted subtype keeps only its second
	 * segment, so "vnd.ms-excel" becomes "MS-EXCEL". The last match reaches the end of the input
	 * and gets no trailing separator. Returns the localized tip followed by the list and ";", or
	 * "" when nothing matched.
	 */
	public String getTipFileTypes(DocCand doc) throws DataSetException {

		String types = doc.getDocEntregar().getTableDocCand().getTiposSuportados();
		String typesRegex = "";

		// Extracts the subtype part of each supported MIME type
		Pattern pattern = Pattern.compile("(?<=\\b\\/\\b)(?:(?!\\b,\\b).)*(?=\\b\\b)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(types);
		while (matcher.find()) {
			if (matcher.hitEnd()) {
				if (matcher.group().split("\\.").length > 1)
					typesRegex += matcher.group().split("\\.")[1].toUpperCase();
				else
					typesRegex += matcher.group().toUpperCase();
			} else {
				if (matcher.group().split("\\.").length > 1)
					typesRegex += matcher.group().split("\\.")[1].toUpperCase() + ", ";
				else
					typesRegex += matcher.group().toUpperCase() + ", ";
			}
		}

		if (!"".equals(typesRegex))
			return messages.get("tipFileUpload") + " " + typesRegex + ";";
		else
			return "";
	}

	@Override
	protected WizardDefinition initializeWizardDefinition(WizardDefinition def) throws ConfigurationException {

		def = super.initializeWizardDefinition(def);

		// Applies the same read-only rule that getReadOnly computes to the whole wizard
		// definition.
		def.setReadonly(getReadOnly());

		return def;
	}

	/**
	 * A document is mandatory when its own obligation flag is "S". Otherwise it is mandatory if
	 * any course document of the session has the same document code. Course documents are reloaded
	 * on each call that reaches the else branch.
	 */
	private Boolean isDocumentoObrigatorio(CandidaturaSession candidaturaSession, DocCand documentoCandidato) throws Exception {
		Boolean result = false;

		if (documentoCandidato.getDocEntregar().getObrigatorio().equals(SIM_NAO.SIM.toString())) {
			result = true;
		} else {
			candidaturaSession.loadDocumentosCursos();
			List<DocCurso> doccurso = candidaturaSession.getDocumentosCurso();

			if (!doccurso.isEmpty()) {
				for (DocCurso doc : doccurso) {
					if (doc.getCodeDocumento().equals(documentoCandidato.getId().getCodeDocumento())) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * ADD stores the uploaded entry and marks the rows delivered; repository failures become a
	 * validator error on docEntry instead of propagating. DEL clears the rows and deletes the
	 * file.
	 */
	@OnSubmit("documentUpload")
	public void submeter() throws HibernateException, NumberFormatException, ALRATROException, ParameterException, DocumentRepositoryException, ConfigurationException, MissingContextException, RuleGroupException, DataSetException {

		if (docEntry != null && action.equals(FileUpload.Action.ADD.toString())) {
			try {
				if (documentUploadFileName != null)
					docEntry.setFileName(documentUploadFileName);
				else {
					// Keeps only the last path segment of a client-supplied name, so
					// "C:\dir\cv.pdf" becomes "cv.pdf".
					String fileName = docEntry.getFileName().replace("\\", "/");

					String splitFileName[] = fileName.split("/");
					String finalName = splitFileName[splitFileName.length - 1];

					docEntry.setFileName(finalName);
				}
				Long documentId = repositoryManager.addDocument(docEntry, context, true).getId();

				trataBusinessDocuments(documentId, SIM_NAO.SIM.toString());
			} catch (DocumentRepositoryException e) {
				ParameterError pError = new ParameterError(e.getMessage(), ParameterErrorType.VALIDATOR);
				errors.addParameterError("docEntry", pError);
			}
		} else if (action.equals(FileUpload.Action.DEL.toString())) {
			// Ownership must be checked before trataBusinessDocuments clears idDocumento on the
			// rows, because after that no row would match formDocumentId.
			boolean documentoDoCandidato = isDocumentoDoCandidato(formDocumentId);

			trataBusinessDocuments(null, SIM_NAO.NAO.toString());

			if (documentoDoCandidato)
				repositoryManager.deleteDocument(formDocumentId);
		}
	}

	/**
	 * Returns false for a null id; otherwise true when a DocCand row of businessId holds this id
	 * as its document id string.
	 */
	private boolean isDocumentoDoCandidato(Long documentId) throws HibernateException, NumberFormatException, ALRATROException, ConfigurationException, MissingContextException, RuleGroupException, DataSetException {

		if (documentId == null)
			return false;

		List<DocCand> listaDocumentos = CSSRules.getInstance(alratro).getDocumentoCandidato(getCandidaturaSession().getCandidatoData().getId().getCodeCandidato(), getCandidaturaSession().getCandidatoData().getId().getCodeLectivo(), new Long(businessId));
		for (DocCand docCand : listaDocumentos) {
			if (documentId.toString().equals(docCand.getIdDocumento()))
				return true;
		}

		return false;
	}

	/**
	 * Updates every DocCand row of businessId with the repository id and delivery flag. A null
	 * repositoryId clears the id and forces "N" whatever entregue says.
	 */
	public void trataBusinessDocuments(Long repositoryId, String entregue) throws HibernateException, NumberFormatException, ALRATROException, ConfigurationException, MissingContextException, RuleGroupException, DataSetException {

		// The transaction is begun and committed here only if none was active, so a caller's
		// transaction is joined, never committed.
		boolean wasActive = alratro.getCSS().getDocCandDataSet().getSession().getTransaction().isActive();
		if (!wasActive)
			alratro.getCSS().getDocCandDataSet().getSession().getTransaction().begin();

		try {
			List<DocCand> listaDocumentos = CSSRules.getInstance(alratro).getDocumentoCandidato(getCandidaturaSession().getCandidatoData().getId().getCodeCandidato(), getCandidaturaSession().getCandidatoData().getId().getCodeLectivo(), new Long(businessId));
			for (DocCand docCand : listaDocumentos) {
				docCand.setIdDocumento(repositoryId == null ? null : repositoryId.toString());
				docCand.setEntregue(repositoryId == null ? SIM_NAO.NAO.toString() : entregue);
				alratro.getCSS().getDocCandDataSet().update(docCand);
			}

			if (!wasActive)
				alratro.getCSS().getDocCandDataSet().getSession().getTransaction().commit();
		} finally {
			// Reached with the transaction still active only when the commit did not run, for
			// example after an exception, so only this method's own work is rolled back.
			if (!wasActive && alratro.getCSS().getDocCandDataSet().getSession().getTransaction().isActive())
				alratro.getCSS().getDocCandDataSet().getSession().getTransaction().rollback();
		}

		// Refreshes the session's document list so later reads see the updated rows.
		getCandidaturaSession().loadDocumentosCandidato();
	}

	/**
	 * For each DocCand, reads its document parameter and syncs the repository and row. It then
	 * records an error for each mandatory document still undelivered and, when any alerts exist,
	 * one more error holding them. Returning null leaves navigation to the caller.
	 */
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {

		getCandidaturaSession().loadDocumentosCandidato();

		List<DocCand> listaDocumentos = getCandidaturaSession().getDocumentosCandidato();

		for (DocCand documentoCandidato : listaDocumentos) {

			DocumentParameter docParam = (DocumentParameter) getParameters().getStageParameters().getParameter(getParamDocumentId(documentoCandidato));

			if (docParam != null) {

				DocumentRepositoryEntry docEntry = (DocumentRepositoryEntry) docParam.getValue(context);

				if (docEntry != null) {
					// Writes only when the entry is new (no id), points to a different document
					// than the row, or asks for deletion; an unchanged entry is skipped.
					if (docEntry.getId() == null || !docEntry.getId().toString().equals(documentoCandidato.getIdDocumento()) || docEntry.isDeleteRequested()) {
						if (!docEntry.isDeleteRequested()) {
							docEntry.setName(docEntry.getFileName());
							docEntry = repositoryManager.addDocument(docEntry, context);
							documentoCandidato.setIdDocumento(docEntry.getId().toString());
							documentoCandidato.setEntregue("S");
						} else {

							repositoryManager.deleteDocument(docEntry.getId());
							documentoCandidato.setIdDocumento(null);
							documentoCandidato.setEntregue("N");
						}
						alratro.getCSS().getDocCandDataSet().update(documentoCandidato);
					}
				}
			}

			// Uses the delivery flag as just updated above, so a file uploaded in this same submit
			// satisfies the check.
			if (CSSConfiguration.getInstance().getValidacaoDocumentosWizard() && documentoCandidato.getEntregue().equals(SIM_NAO.NAO.toString()) && isDocumentoObrigatorio(getCandidaturaSession(), documentoCandidato)) {
				String mensagemErro = super.messages.get("O_DOCUMENTO") + " [" + documentoCandidato.getDocEntregar().getTableDocCand().getDescDocumento() + "] " + super.messages.get("E_OBRIGATORIO");

				ParameterError pError = new ParameterError(mensagemErro, ParameterErrorType.MISSING);
				super.errors.addParameterError("hiddenParam", pError);
			}

		}

		// Alert text is added to the errors like the missing-document messages, and the stage
		// result lets the view know alerts are showing.
		if(getShowAlertasDocs()){
			context.addStageResult("showAlertasDocs", true);
			ParameterError pError = new ParameterError(getAlertasDocs().toString(), ParameterErrorType.MISSING);
			super.errors.addParameterError("hiddenParam", pError);
		}
		return null;
	}

}
