/* Stand-in for the DIF framework's document response contract (the framework itself is not available). */
package pt.bratevex.dif.presentation.documents;

public interface IDocumentResponse {

	String getFileName();

	String getMimeType();

	byte[] getContent() throws Exception;
}
