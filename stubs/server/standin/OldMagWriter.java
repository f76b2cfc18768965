package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Writes a magazine issue in the old (.vmag, vmagtype 1) format, as viva.reader.magazine.oldmag.OldZine and its
 * objects read it: "VMAG", an entry count and the index (per entry: short tag, short type, int offset, int
 * length), then the entries' data; numbers little-endian. The META entry (10001) holds the parameters: name
 * (10002) and date (10009) inline, the directory (6101), the first page (5001). Each page (5001, 5002, ...) is a
 * parameter block: the previous, own and next page tags (7000, three times), its background image (9001 with the
 * image's tag) and its hot spots (6011: x1, y1, x2, y2, action type, action tag; a skip (6080) to the next
 * page, and on the last page a link (6082)). A parameter is a flag byte (2: data follows), a short tag and, with
 * data, a short length and the data. One article with one page per article id in data/magazines.json.
 */
public class OldMagWriter {

	static final int META = 10001, NAME = 10002, DATE = 10009, DIRECTORY = 6101, FIRST = 5001, COVER = 2002;
	static final int PAGES = 7000, FOCUS = 6011, BACKGROUND = 9001, SKIP = 6080, LINK = 6082;
	static final int IMAGES = 20000, ACTIONS = 30000;

	private final List<int[]> index = new ArrayList<int[]>();
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	private void entry(int tag, int type, byte[] bytes) throws IOException {
		index.add(new int[] { tag, type, data.size(), bytes.length });
		data.write(bytes);
	}

	private static void param(ByteArrayOutputStream o, int tag, byte[] bytes) {
		o.write(2);
		NewMagWriter.short2(o, tag);
		NewMagWriter.short2(o, bytes.length);
		o.write(bytes, 0, bytes.length);
	}

	private static byte[] shorts(int... values) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int v : values) {
			NewMagWriter.short2(o, v);
		}
		return o.toByteArray();
	}

	/** Files maker for "…/<issue id>.vmag": the package, or null when data/magazines.json has no such issue. */
	static byte[] make(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String id = name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
		JsonObject mag = Store.get().byId("magazines", id);
		return mag == null ? null : new OldMagWriter().write(mag);
	}

	byte[] write(JsonObject mag) throws IOException {
		List<String> articles = new ArrayList<String>();
		if (mag.has("articles")) {
			for (JsonElement e : mag.getAsJsonArray("articles")) {
				articles.add(e.getAsString());
			}
		}
		if (articles.isEmpty()) {
			articles.add(Json.s(mag, "id"));
		}
		int pages = articles.size();
		// Entries whose parameters carry their data inline still need an index entry for their tag.
		for (int tag : new int[] { NAME, DATE, PAGES, FOCUS, BACKGROUND }) {
			entry(tag, 0, new byte[0]);
		}
		StringBuilder directory = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			JsonObject it = ContentApi.item(articles.get(i));
			String title = it == null ? "第" + (i + 1) + "篇" : Json.s(it, "title");
			directory.append(i == 0 ? "" : "\r\n").append('{').append("a").append(i + 1).append("}{")
					.append(title.replace('{', '(').replace('}', ')')).append("}{").append(i + 1).append("}{1}");
			entry(IMAGES + i, 2000, Files.png(240, 320, 0x30a050 + i * 0x302010));
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			param(page, PAGES, shorts(i == 0 ? 0 : FIRST + i - 1));
			param(page, PAGES, shorts(FIRST + i));
			param(page, PAGES, shorts(i == pages - 1 ? 0 : FIRST + i + 1));
			param(page, BACKGROUND, shorts(IMAGES + i));
			if (i < pages - 1) {
				entry(ACTIONS + i, 0, shorts(FIRST + i + 1));
				param(page, FOCUS, shorts(0, 240, 240, 320, SKIP, ACTIONS + i));
			} else {
				entry(ACTIONS + i, 1200, "http://203.0.113.10/x1-interface-v5/files/interactive/link.html".getBytes(StandardCharsets.UTF_8));
				param(page, FOCUS, shorts(0, 240, 240, 320, LINK, ACTIONS + i));
			}
			entry(FIRST + i, 0, page.toByteArray());
		}
		entry(DIRECTORY, 1200, directory.toString().getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		param(meta, NAME, Json.s(mag, "caption").getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream date = new ByteArrayOutputStream();
		NewMagWriter.int4(date, (int) (System.currentTimeMillis() / 1000));
		param(meta, DATE, date.toByteArray());
		param(meta, DIRECTORY, new byte[0]);
		param(meta, FIRST, new byte[0]);
		entry(META, 0, meta.toByteArray());

		int head = 8 + index.size() * 12;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("VMAG".getBytes(StandardCharsets.US_ASCII));
		NewMagWriter.int4(out, index.size());
		for (int[] e : index) {
			NewMagWriter.short2(out, e[0]);
			NewMagWriter.short2(out, e[1]);
			NewMagWriter.int4(out, head + e[2]);
			NewMagWriter.int4(out, e[3]);
		}
		data.writeTo(out);
		return out.toByteArray();
	}
}
