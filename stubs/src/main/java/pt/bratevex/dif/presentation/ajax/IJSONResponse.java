/* Stand-in for the DIF framework's AJAX response contract (the framework itself is not available). */
package pt.bratevex.dif.presentation.ajax;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;

public interface IJSONResponse {

	/** The answer as maps, lists and plain values, which the host writes as JSON. */
	Object getResponse(IDIFContext context) throws Exception;

	/** How many records a grid's query finds; an answer that is no grid holds none to count. */
	default Long getRawDataCount(IDIFContext context) throws DataSetException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " is not a grid");
	}

	/** The records of the page a grid's request asks; an answer that is no grid holds none. */
	@SuppressWarnings("rawtypes")
	default pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid.RawData getRawData(IDIFContext context) throws DataSetException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " is not a grid");
	}
}
