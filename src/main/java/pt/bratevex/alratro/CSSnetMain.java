package pt.bratevex.alratro;

import pt.bratevex.dif.controller.http.DIFHttpServer;
import pt.bratevex.dif.startup.DIFInitializer;

/**
 * Starts CSSnet: boots the host with the application's classes and serves HTTP on 127.0.0.1, on
 * the port of the setting "cssnet.port" (8080 by default).
 */
public class CSSnetMain {

	public static void main(String[] args) throws Exception {
		DIFInitializer.boot("pt.bratevex.alratro");
		int port = Integer.getInteger("cssnet.port", 8080);
		DIFHttpServer.start(port);
		System.out.println("CSSnet serving on http://127.0.0.1:" + port + "/");
	}
}
