package torvovex.strumentoBT.main;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN of the web sync service (a server that can't be had here), started on this machine:
 * POST /wmc/InserimentoSO.asp over http (port 80) and https (port 443, with the keystore the build
 * makes, named by -Dsync.keystore). The JVM's -Djdk.net.hosts.file=stubs/hosts points the app's two
 * host names at 127.0.0.1. It parses the form (sUUID, sNomeVasca, six sData, sNumSonde, then three
 * sSonde per probe value), stores the reading and answers 200 for a UUID in {@link #conosciuti},
 * 202 for any other UUID, and 400 for a body that does not parse.
 */
public class SyncServiceStandIn {
	public static final String PASSWORD = "changeit";
	/** Instrument UUIDs the service knows. */
	public final Set<String> conosciuti = Collections.synchronizedSet(new HashSet<String>());
	/** Each stored reading: field name to its values, in order. */
	public final List<Map<String, List<String>>> salvate = Collections.synchronizedList(new ArrayList<Map<String, List<String>>>());
	private HttpServer http;
	private HttpsServer https;

	public SyncServiceStandIn start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/wmc/InserimentoSO.asp", this::gestisci);
		http.start();
		KeyStore chiavi = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("sync.keystore"))) {
			chiavi.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(chiavi, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/wmc/InserimentoSO.asp", this::gestisci);
		https.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private void gestisci(HttpExchange scambio) throws IOException {
		int codice;
		if (!"POST".equals(scambio.getRequestMethod())) {
			codice = 405;
		} else {
			Map<String, List<String>> campi = leggi(new String(scambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (campi == null) {
				codice = 400;
			} else if (!conosciuti.contains(campi.get("sUUID").get(0))) {
				codice = 202;
			} else {
				salvate.add(campi);
				codice = 200;
			}
		}
		scambio.sendResponseHeaders(codice, -1);
		scambio.close();
	}

	/** The form's fields, or null when the body is not a well-formed reading. */
	static Map<String, List<String>> leggi(String corpo) {
		Map<String, List<String>> campi = new LinkedHashMap<String, List<String>>();
		try {
			for (String coppia : corpo.split("&")) {
				int uguale = coppia.indexOf('=');
				String nome = URLDecoder.decode(coppia.substring(0, uguale), "UTF-8");
				campi.computeIfAbsent(nome, k -> new ArrayList<String>()).add(URLDecoder.decode(coppia.substring(uguale + 1), "UTF-8"));
			}
			int sonde = Integer.parseInt(campi.get("sNumSonde").get(0));
			if (campi.size() != 5 || campi.get("sUUID").size() != 1 || campi.get("sNomeVasca").size() != 1
					|| campi.get("sData").size() != 6 || campi.get("sSonde").size() != 3 * sonde) {
				return null;
			}
			for (String numero : campi.get("sData")) {
				Integer.parseInt(numero);
			}
			for (String numero : campi.get("sSonde")) {
				Integer.parseInt(numero);
			}
			return campi;
		} catch (RuntimeException | java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
