package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Writes a magazine issue in the new (vmagtype 2) package format, as viva.reader.magazine.newmag.Container
 * and NewZine read it: a container is an 18-byte header (short type, int size, 8-byte check text, int index
 * length), an index area (short count, then per entry: int id length, id, short type, int offset from the
 * container's start, int length) and the entries' data; numbers little-endian. The package (type 1000) holds
 * meta.xml (2005, the page list), a share container (1003, extracted to the workspace root), a "catalog"
 * container and one container (1001) per article with its page (2006) and its images (2000) under images/.
 * The text comes from data/magazines.json and its "articles" (feed item ids).
 */
public class NewMagWriter {

	static final int VMAG = 1000, ARTICLE = 1001, SHARE = 1003, PNG = 2000, META = 2005, HTML = 2006, CSS = 2011;

	static class Entry {
		final String id;
		final int type;
		final byte[] data;

		Entry(String id, int type, byte[] data) {
			this.id = id;
			this.type = type;
			this.data = data;
		}
	}

	/** Bytes of a container of the given type holding entries. */
	static byte[] container(int type, List<Entry> entries) throws IOException {
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		int indexLen = 2;
		for (Entry e : entries) {
			indexLen += 4 + e.id.getBytes(StandardCharsets.UTF_8).length + 2 + 4 + 4;
		}
		int offset = 18 + indexLen;
		short2(index, entries.size());
		for (Entry e : entries) {
			byte[] id = e.id.getBytes(StandardCharsets.UTF_8);
			int4(index, id.length);
			index.write(id);
			short2(index, e.type);
			int4(index, offset);
			int4(index, e.data.length);
			offset += e.data.length;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		short2(out, type);
		int4(out, offset);
		out.write("00000000".getBytes(StandardCharsets.US_ASCII));
		int4(out, indexLen);
		index.writeTo(out);
		for (Entry e : entries) {
			out.write(e.data);
		}
		return out.toByteArray();
	}

	static void short2(ByteArrayOutputStream o, int v) {
		o.write(v & 0xff);
		o.write((v >> 8) & 0xff);
	}

	static void int4(ByteArrayOutputStream o, int v) {
		for (int i = 0; i < 4; i++) {
			o.write((v >> (8 * i)) & 0xff);
		}
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String page(String title, String body, String img, String css) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"" + css + "\"></head><body>"
				+ "<h1>" + ContentApi.esc(title) + "</h1>" + (img == null ? "" : "<p><img src=\"" + img + "\"></p>") + body + "</body></html>";
	}

	/** Files maker for "…/<issue id>.vx": the package, or null when data/magazines.json has no such issue. */
	static byte[] make(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String id = name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
		JsonObject mag = Store.get().byId("magazines", id);
		return mag == null ? null : write(mag);
	}

	static byte[] write(JsonObject mag) throws IOException {
		List<String> articles = new ArrayList<String>();
		if (mag.has("articles")) {
			for (JsonElement e : mag.getAsJsonArray("articles")) {
				articles.add(e.getAsString());
			}
		}
		List<Entry> top = new ArrayList<Entry>();
		StringBuilder meta = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Magazine><MagazineName>")
				.append(ContentApi.esc(Json.s(mag, "caption"))).append("</MagazineName><MagazinePages><page>catalog/index.html</page>");
		StringBuilder toc = new StringBuilder("<ul>");
		List<Entry> bodies = new ArrayList<Entry>();
		for (int i = 0; i < articles.size(); i++) {
			String aid = "a" + (i + 1);
			JsonObject it = ContentApi.item(articles.get(i));
			String title = it == null ? "第" + (i + 1) + "篇" : Json.s(it, "title");
			String desc = it == null ? "" : Json.s(it, "desc");
			meta.append("<page>").append(aid).append("/p1.html</page>");
			toc.append("<li><a href=\"../").append(aid).append("/p1.html\">").append(ContentApi.esc(title)).append("</a></li>");
			List<Entry> art = new ArrayList<Entry>();
			art.add(new Entry(aid + "/p1.html", HTML, utf8(page(title, "<p>" + ContentApi.esc(desc) + "</p>", "images/pic_1.png", "../style.css"))));
			art.add(new Entry(aid + "/images/pic_1.png", PNG, Files.png(240, 160, 0x4080c0 + i * 0x202000)));
			bodies.add(new Entry(aid, ARTICLE, container(ARTICLE, art)));
		}
		meta.append("</MagazinePages></Magazine>");
		toc.append("</ul>");
		List<Entry> catalog = new ArrayList<Entry>();
		catalog.add(new Entry("catalog/index.html", HTML, utf8(page(Json.s(mag, "caption") + " 目录", toc.toString(), null, "../style.css"))));
		List<Entry> share = new ArrayList<Entry>();
		share.add(new Entry("style.css", CSS, utf8("body{font-family:sans-serif;margin:16px}img{max-width:100%}")));
		top.add(new Entry("meta.xml", META, utf8(meta.toString())));
		top.add(new Entry("share", SHARE, container(SHARE, share)));
		top.add(new Entry("catalog", ARTICLE, container(ARTICLE, catalog)));
		top.addAll(bodies);
		return container(VMAG, top);
	}
}
