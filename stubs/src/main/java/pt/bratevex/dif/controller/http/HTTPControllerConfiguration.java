/* Stand-in for the DIF framework's HTTP controller settings (the framework itself is not available). */
package pt.bratevex.dif.controller.http;

public class HTTPControllerConfiguration {

	private static final HTTPControllerConfiguration INSTANCE = new HTTPControllerConfiguration();

	public static HTTPControllerConfiguration getInstance() {
		return INSTANCE;
	}

	public String getHomeStageID() {
		return System.getProperty("cssnet.homeStage", "EscolhaRegimes");
	}

	public String getRegistrationStageID() {
		return "CSSRegistrationInputStage";
	}

	/** The path the documents of the repository are downloaded from (doc?docID=&lt;id&gt; or doc/&lt;id&gt;). */
	public String getListenerDocName() {
		return "doc";
	}
}
