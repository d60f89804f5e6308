/*
 * Renders one Concurso record as an HTML fragment for a grid calculated field. It writes a heading
 * with the HTML-escaped title, then a flex container. The container can hold a center column with
 * the description and, when showListas is set, links to the contest's public publication lists. It
 * can also hold a right-floated box of download links for the record's file bundle. The context
 * supplies the session that each document is authorized for before its link is written. Data set
 * and workflow errors are printed and only that section is dropped.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstanceFile;
import pt.bratevex.dif.filebundle.FileBundleInstanceState;
import pt.bratevex.dif.filebundle.FileBundleManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.model.data.css.Concurso;
import pt.bratevex.alratro.model.data.css.ConcursoPublicacao;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

class ConcursoCalcField extends AbstractCalcField {
	
	private final IDIFContext context;
	
	/**
	 * When true, getValue queries the contest's public publications and lists each one as a link.
	 */
	private final boolean showListas;

	public ConcursoCalcField(IDIFContext context,boolean showListas) {
		this.context = context;
		this.showListas = showListas;
	}

	@Override
	public String getOrderByField() {
		// Returning null gives this field no column to sort by.
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		// The record must be a Concurso, or the cast throws.
		Concurso concurso = (Concurso) record;
		StringBuilder b = new StringBuilder();

		b.append("<h3>" + StringEscapeUtils.escapeHtml(concurso.getTitulo()) + "</h3>\n");
		b.append("<div class=\"displayflexwrap\">\n");
		// Built apart from the main builder so the center wrapper div is written only when the
		// description or the lists produced something.
		StringBuilder centerContent = new StringBuilder();
		if(StringUtils.isNotBlank(concurso.getDescricao())){
			centerContent.append("<p class=\"font130\">" + concurso.getDescricao() + "</p>");
		}

		if(showListas) {
			try {
				// Filters on the contest id through the candidacy period and on publico equal to
				// "S". The joins load the type table and period, which the loop reads through
				// getTableTipoPubConcurso.
				List<ConcursoPublicacao> publicacoes = ConcursoPublicacao.getDataSetInstance().query()
	                .equals(ConcursoPublicacao.FK().periodosCandidatura().concurso().ID(), concurso.getId().toString())
	                .equals("publico", "S")
	                .addJoin(ConcursoPublicacao.FK().tableTipoPubConcurso(), JoinType.NORMAL)
	                .addJoin(ConcursoPublicacao.FK().periodosCandidatura(), JoinType.NORMAL)
	                .addJoin(ConcursoPublicacao.FK().periodosCandidatura().concurso(), JoinType.NORMAL).asList();
				
				if(!publicacoes.isEmpty()) {
					centerContent.append("<ul class=\"padding10\">");
					for(ConcursoPublicacao concursoPublicacao : publicacoes) {
						centerContent.append("<li class=\"orderlistsquare\">Lista publicada: ");
						// The link targets the ListaCandidaturas stage by its simple class name.
						// For publication id 42 it reads
						// "page?stage=ListaCandidaturas&idpublicacao=42".
						centerContent.append("<a href=\"page?stage=" + ListaCandidaturas.class.getSimpleName());
						centerContent.append("&idpublicacao="+concursoPublicacao.getId()+"\">");
						centerContent.append(DateUtils.simpleDateToString(concursoPublicacao.getDatePublicacao()));
						centerContent.append(" | ");
						centerContent.append(concursoPublicacao.getTableTipoPubConcurso().getDescricao());
						centerContent.append("</a>");
						centerContent.append("</li>\n");	
					}	
					centerContent.append("</ul>");
				}
            } catch (DataSetException e) {
	           // On failure no list is shown, but the description still is.
	           e.printStackTrace();
            }
		}

		if(centerContent.length() > 0) {
			b.append("<div style=\"flex:1\" class=\"padding10 wrap\">\n");
			b.append(centerContent);
			b.append("</div>\n");
		}
		if(concurso.getIdFileBundleInstance() != null) {
			try {
				FileBundleInstanceState files = FileBundleManager.getInstance().getInstanceState(concurso.getIdFileBundleInstance());
				// The download box is opened only when the bundle state exists and reports a
				// non-empty file list.
				if(files != null && files.getFiles() != null && !files.getFiles().isEmpty()) {
					IDocumentRepositoryManager docManager = (IDocumentRepositoryManager) DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
					b.append("<div class=\"floatright paddingbottom10 leftPad15\">\n");
					for(FileBundleInstanceFile file : files.getUploadedFiles()) {
						if(file.getDocumentId() != null) {
							// The document is authorized for the current session before its "doc/"
							// plus document id link is written. Files with no document id get no
							// link.
							docManager.authorizeDocumentForCurrentSession(context.getSession(), file.getDocumentId());
							b.append(AbstractDIFTag.getWebUIHTMLGenerator().getDownload(
									"fileBundleInstanceFile" + file.getId(),
									"doc/" + file.getDocumentId(),
									file.getFileBundleFile().getTitle(),
									file.getFileBundleFile().getDescription(),
									"rightBox", null, null, false, null));
							b.append("<br/>");
						}
					}
					b.append("</div>\n");
				}
			} catch (DataSetException | WorkflowException e) {
				// After the error is printed, rendering goes on and the flex container is still
				// closed.
				e.printStackTrace();
			}
		}
		b.append("</div>\n");
		return b.toString();
	}
}
