package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The proxy port that clients are pointed at (http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort;
 * the app itself sends HTTPS through the HTTP proxy on a mobile network, as Android has one proxy for both). A
 * plain request is piped as it came to the HttpServer on its own port of 127.0.0.1. CONNECT host:443 gets 200;
 * the tunnel's TLS is ended here with a self-signed certificate for the HTTPS hosts the app names (HOSTS; made at
 * run time with the JDK's keytool into the build directory, standin-https/) and the decrypted HTTP/1.1 stream is
 * piped to the HttpServer, where Req takes the host from the Host header. trust-<tag>.p12 there holds only the
 * certificate, for the client side to trust.
 */
public class HttpsTunnel {

	/** The HTTPS hosts the app calls: WeChat's sns API, Weibo's API and the back end (by its address). */
	static final String[] HOSTS = { "api.weixin.qq.com", "api.weibo.com", "upload.api.weibo.com", "203.0.113.10" };
	static final String PASSWORD = "standin";

	/** The CONNECT targets (host:port) tunnelled so far, for a test to see that a request went over HTTPS. */
	public static final List<String> TUNNELLED = Collections.synchronizedList(new ArrayList<String>());

	private static File dir;
	private static SSLContext context;

	/** Listens on wanted (0: a free port) of 127.0.0.1 and forwards to the HttpServer's port. */
	static int open(int wanted, final int plainPort) throws Exception {
		final SSLContext tls = context();
		final ServerSocket listener = new ServerSocket(wanted, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = listener.accept();
						daemon(new Runnable() {
							public void run() {
								serve(s, tls, plainPort);
							}
						}, "standin-proxy");
					} catch (IOException e) {
						System.out.println("[standin] proxy accept: " + e);
						return;
					}
				}
			}
		}, "standin-proxy-accept");
		t.setDaemon(true);
		t.start();
		return listener.getLocalPort();
	}

	/** trust-<tag>.p12 (PKCS12, password PASSWORD): the stand-in's certificate only. */
	static File trustStore() throws Exception {
		context();
		return new File(dir(), "trust-" + tag() + ".p12");
	}

	/** Names the files after HOSTS, so that a changed list gets a new certificate. */
	private static String tag() {
		return Integer.toHexString(java.util.Arrays.hashCode(HOSTS));
	}

	/**
	 * The key pair is made once for HOSTS and kept: each Robolectric sandbox loads these classes anew, and every
	 * one must show the certificate that the client side already trusts. The key file is written aside and linked
	 * in (the first one made stays); the trust store is written again from it each time, aside and moved in.
	 */
	private static synchronized SSLContext context() throws Exception {
		if (context != null) {
			return context;
		}
		File keys = new File(dir(), "standin-" + tag() + ".p12");
		File trust = new File(dir(), "trust-" + tag() + ".p12");
		if (!keys.isFile()) {
			File tmp = new File(dir(), keys.getName() + "." + System.nanoTime() + ".tmp");
			StringBuilder san = new StringBuilder("SAN=");
			for (String h : HOSTS) {
				san.append(san.length() > 4 ? "," : "").append(h.matches("[0-9.]+") ? "ip:" : "dns:").append(h);
			}
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", tmp.getPath(), "-storetype", "PKCS12",
					"-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=stand-in", "-ext", san.toString()).redirectErrorStream(true).start();
			String out = new String(Req.readAll(p.getInputStream()), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("keytool: " + out);
			}
			try {
				java.nio.file.Files.createLink(keys.toPath(), tmp.toPath());
			} catch (java.nio.file.FileAlreadyExistsException made) {
				// made meanwhile by another loader: that one counts
			} finally {
				tmp.delete();
			}
		}
		KeyStore k = load(keys);
		File aside = new File(dir(), trust.getName() + "." + System.nanoTime() + ".tmp");
		KeyStore t = KeyStore.getInstance("PKCS12");
		t.load(null, null);
		t.setCertificateEntry("standin", k.getCertificate("standin"));
		try (OutputStream o = new FileOutputStream(aside)) {
			t.store(o, PASSWORD.toCharArray());
		}
		java.nio.file.Files.move(aside.toPath(), trust.toPath(), StandardCopyOption.ATOMIC_MOVE);
		// the first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters the JDK's TLS can't use
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(k, PASSWORD.toCharArray());
		// its own trust managers: with null, Conscrypt would fix its default ones before a client set its trust store
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(t);
		context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	private static KeyStore load(File f) throws Exception {
		KeyStore k = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			k.load(in, PASSWORD.toCharArray());
		}
		return k;
	}

	/** standin-https/ in the build directory (above the folder these classes are in), else a temporary one. */
	private static synchronized File dir() throws IOException {
		if (dir == null) {
			try {
				URL me = HttpsTunnel.class.getResource("HttpsTunnel.class");
				dir = new File(new File(me.toURI()).getParentFile().getParentFile().getParentFile(), "standin-https");
			} catch (Exception e) {
				dir = new File(System.getProperty("java.io.tmpdir"), "standin-https");
			}
			dir.mkdirs();
			if (!dir.isDirectory() || !dir.canWrite()) {
				dir = java.nio.file.Files.createTempDirectory("standin-https").toFile();
			}
		}
		return dir;
	}

	private static void serve(Socket s, SSLContext tls, int plainPort) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			byte[] head = readHead(in);
			String line = new String(head, StandardCharsets.ISO_8859_1);
			line = line.substring(0, Math.max(0, line.indexOf("\r\n")));
			Socket client = s;
			byte[] first = head;
			if (line.startsWith("CONNECT ")) {
				String target = line.split(" ")[1];
				TUNNELLED.add(target);
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().flush();
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, target.split(":")[0], s.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				client = ssl;
				in = ssl.getInputStream();
				first = new byte[0];
			}
			final Socket plain = new Socket("127.0.0.1", plainPort);
			final Socket c = client;
			final InputStream up = in;
			plain.getOutputStream().write(first);
			daemon(new Runnable() {
				public void run() {
					pipe(up, c, plain, false);
				}
			}, "standin-proxy-up");
			pipe(plain.getInputStream(), plain, c, true);
		} catch (IOException e) {
			System.out.println("[standin] proxy: " + e);
			close(s);
		}
	}

	/** The request line and headers, up to and with the blank line. */
	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c, state = 0;
		while (state < 4 && (c = in.read()) >= 0) {
			b.write(c);
			state = (c == '\r' && state % 2 == 0) || (c == '\n' && state % 2 == 1) ? state + 1 : c == '\r' ? 1 : 0;
		}
		return b.toByteArray();
	}

	/** Copies in (from's input) to to's output; at its end closes both (last) or ends to's output. */
	private static void pipe(InputStream in, Socket from, Socket to, boolean last) {
		byte[] buf = new byte[8192];
		try {
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) >= 0) {
				out.write(buf, 0, n);
				out.flush();
			}
			if (last) {
				close(to);
				close(from);
			} else {
				to.shutdownOutput();
			}
		} catch (IOException e) {
			close(to);
			close(from);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
