package standin;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's back end (the x1-interface host and its odd copies, the pingback collector, the ad
 * server, the Q&A host): a small HTTP server on 127.0.0.1 that the JVM proxy settings
 * (http.proxyHost/http.proxyPort) point every plain HTTP request at. Requests arrive in absolute form
 * (GET http://203.0.113.10/x1-interface-v5/json/upgrade.json?...) and are answered by host and path from the
 * content under stubs/server/data and the state clients send (see Store).
 *
 * Areas, each its own file registering its paths in Routes: UserApi (login, subscriptions, upgrade), ContentApi
 * (feeds, articles, galleries, comments, collections, heat, votes, search, pages), MagazineApi (brands, issues,
 * comics; NewMagWriter makes new-format packages), CommunityApi, MeApi (phone codes, profile, tasks, sign-in,
 * goods, feedback), AdApi (ad server, pingback collector), QaApi (medical questions), SocialApi (WeChat's and
 * Weibo's HTTPS APIs), Files (data/files/ with Range, made images, uploads).
 *
 * HTTPS (WeChat's sns API, Weibo's API, answered by SocialApi; the back end's requests that go over HTTPS): the port
 * clients are given is HttpsTunnel's, which pipes plain requests as they come to the HttpServer, answers CONNECT and
 * ends the TLS with a certificate made at run time, then hands the decrypted request to the HttpServer; trustStore()
 * is what a client must trust.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=test
 * [-Dstandin.port=8088] (or java ... standin.StandInServer [port]; default 8088), then point a client's HTTP and
 * HTTPS proxy at 127.0.0.1 and that port.
 */
public class StandInServer {

	private static HttpServer server;
	private static int port = -1;
	/** The password of trustStore(). */
	public static final String TRUST_PASSWORD = HttpsTunnel.PASSWORD;

	/** Starts the server once on a free port of 127.0.0.1 (the proxy port); later calls return the same port. */
	public static synchronized int start() {
		if (server == null) {
			port = open(0);
		}
		return port;
	}

	/** The HTTPS proxy port (CONNECT tunnels, see HttpsTunnel): the same as start()'s; -1 before. */
	public static synchronized int httpsPort() {
		return port;
	}

	/** The trust store (PKCS12, TRUST_PASSWORD) holding the certificate that the HTTPS port shows. */
	public static String trustStore() {
		try {
			return HttpsTunnel.trustStore().getAbsolutePath();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Forgets what clients sent: the store is read again from the data files. */
	public static synchronized void reset() {
		Store.reset();
		Routes.reset();
		Routes.init();
	}

	public static void main(String[] args) {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8088);
		synchronized (StandInServer.class) {
			port = open(p);
		}
		System.out.println("stand-in server on 127.0.0.1:" + port + " (http and https proxy; data " + Store.dataDir().getAbsolutePath() + ")");
	}

	private static int open(int wanted) {
		try {
			Store.get();
			Routes.init();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
			server.createContext("/", StandInServer::serve);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			return HttpsTunnel.open(wanted, server.getAddress().getPort());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void serve(HttpExchange ex) {
		try {
			Req req = new Req(ex);
			try {
				Routes.dispatch(req);
			} catch (Exception e) {
				System.out.println("[standin] " + req.path + ": " + e);
				e.printStackTrace();
				if (!req.answered) {
					req.status(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}
