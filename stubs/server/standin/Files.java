package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Files and images. Everything under stubs/server/data/files/ is served by its path after "files/" on any host
 * (http://203.0.113.10/x1-interface-v5/files/mag/1.vmag -> data/files/mag/1.vmag), with Range support;
 * "files/index.json" lists them. Images under "img/" are small solid PNGs made here: img/<name>.png, coloured
 * after the name, size from ?w=&h= (default 120x160), or data/files/img/<name> when shipped.
 */
public class Files {

	static void register() {
		Routes.add("files/index.json", Files::index);
		Routes.add("files/", Files::serve);
		Routes.add("img/", Files::image);
	}

	/** Makes the bytes of a file that is not shipped, from its path under files/ (e.g. "mag/20102.vx"). */
	public interface Maker {
		byte[] make(String path) throws IOException;
	}

	private static final java.util.Map<String, Maker> makers = new java.util.LinkedHashMap<String, Maker>();

	/** Files under files/ whose name ends in suffix and that are not shipped are made by maker. */
	public static synchronized void make(String suffix, Maker maker) {
		makers.put(suffix, maker);
	}

	private static final java.util.Map<String, byte[]> made = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	static void serve(Req r) throws IOException {
		String rel = r.key.substring("files/".length());
		File f = new File(root(), rel);
		if (f.isFile() || rel.contains("..")) {
			r.file(f, null);
			return;
		}
		byte[] data = made.get(rel);
		if (data == null) {
			Maker m = null;
			synchronized (Files.class) {
				for (java.util.Map.Entry<String, Maker> e : makers.entrySet()) {
					if (rel.endsWith(e.getKey())) {
						m = e.getValue();
					}
				}
			}
			data = m == null ? null : m.make(rel);
			if (data != null) {
				made.put(rel, data);
			}
		}
		if (data == null) {
			r.status(404, "text/plain", ("no file " + rel).getBytes("UTF-8"));
			return;
		}
		r.bytes(data, type(rel));
	}

	static File root() {
		return new File(Store.dataDir(), "files");
	}

	/** URL of a file under data/files on the main host. */
	public static String url(String rel) {
		return "http://203.0.113.10/x1-interface-v5/files/" + rel;
	}

	/** URL of a made image. */
	public static String img(String name) {
		return "http://203.0.113.10/x1-interface-v5/img/" + name + ".png";
	}

	static void index(Req r) {
		JsonArray list = new JsonArray();
		walk(root(), "", list);
		r.ok(list);
	}

	private static void walk(File dir, String rel, JsonArray list) {
		File[] fs = dir.listFiles();
		if (fs == null) {
			return;
		}
		java.util.Arrays.sort(fs);
		for (File f : fs) {
			if (f.isDirectory()) {
				walk(f, rel + f.getName() + "/", list);
			} else {
				JsonObject o = new JsonObject();
				o.addProperty("name", rel + f.getName());
				o.addProperty("size", f.length());
				o.addProperty("url", url(rel + f.getName()));
				list.add(o);
			}
		}
	}

	private static final java.util.Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	/** Keeps an uploaded picture and returns the URL it is served at. */
	public static String keep(byte[] data) {
		String name = "up" + Store.get().newId();
		uploads.put(name, data);
		return "http://203.0.113.10/x1-interface-v5/img/" + name;
	}

	static void image(Req r) throws IOException {
		String name = r.key.substring(r.key.indexOf("img/") + 4);
		byte[] up = uploads.get(name);
		if (up != null) {
			r.status(200, up.length > 3 && up[0] == (byte) 0xff ? "image/jpeg" : "image/png", up);
			return;
		}
		File shipped = new File(root(), "img/" + name);
		if (shipped.isFile()) {
			r.file(shipped, null);
			return;
		}
		int w = Math.max(1, Math.min(2000, r.i("w", 120)));
		int h = Math.max(1, Math.min(2000, r.i("h", 160)));
		int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		r.status(200, "image/png", png(w, h, rgb));
	}

	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".json")) {
			return "application/json;charset=UTF-8";
		}
		if (n.endsWith(".html") || n.endsWith(".vhtml")) {
			return "text/html;charset=UTF-8";
		}
		if (n.endsWith(".zip")) {
			return "application/zip";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (n.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (n.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		return "application/octet-stream";
	}

	/** A w x h PNG of one colour. */
	public static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
