package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry: which handler answers which path. A key is "json/<name>.json" for the API paths (whatever the
 * host and the folder before json/), a full path such as "/sdk/init", or a path ending in "/" for everything
 * under it. An area adds its paths in its register(); a new area is one more line in init().
 */
public class Routes {

	public interface Handler {
		void handle(Req req) throws Exception;
	}

	private static final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private static boolean ready;

	static synchronized void init() {
		if (ready) {
			return;
		}
		ready = true;
		UserApi.register();
		ContentApi.register();
		MagazineApi.register();
		CommunityApi.register();
		MeApi.register();
		AdApi.register();
		QaApi.register();
		SocialApi.register();
		Files.register();
	}

	static synchronized void reset() {
		routes.clear();
		ready = false;
	}

	public static synchronized void add(String key, Handler h) {
		routes.put(key, h);
	}

	static void dispatch(Req req) throws Exception {
		Handler h;
		synchronized (Routes.class) {
			h = routes.get(req.key);
			if (h == null) {
				h = routes.get(req.path);
			}
			if (h == null) {
				String best = null;
				for (String k : routes.keySet()) {
					if (k.endsWith("/") && (req.path.startsWith(k) || req.key.startsWith(k))
							&& (best == null || k.length() > best.length())) {
						best = k;
					}
				}
				h = best == null ? null : routes.get(best);
			}
		}
		if (h == null) {
			System.out.println("[standin] no route: " + req);
			req.status(404, "text/plain", ("no route " + req.path).getBytes("UTF-8"));
			return;
		}
		h.handle(req);
		if (!req.answered) {
			req.ok("");
		}
	}
}
