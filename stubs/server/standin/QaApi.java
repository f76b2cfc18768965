package standin;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The medical questions of the Q&A tab (json/lifetimes/listmyumc.json, listumc.json, umc.json). Content:
 * data/questions.json (answered questions of other users, UserMedicalConsultation objects); questions sent are
 * kept, unanswered (status 0).
 */
public class QaApi {

	static void register() {
		for (JsonElement e : Store.get().arr("questions")) {
			Store.get().list("questions").add(e.getAsJsonObject().deepCopy());
		}
		Routes.add("json/lifetimes/listmyumc.json", r -> list(r, true));
		Routes.add("json/lifetimes/listumc.json", r -> list(r, false));
		Routes.add("json/lifetimes/umc.json", QaApi::add);
	}

	/** The caller's questions (mine) or the others' (newest first), st (offset), count. */
	static void list(Req r, boolean mine) {
		long uid = r.uid();
		JsonArray all = new JsonArray();
		List<JsonObject> qs = Store.get().list("questions");
		synchronized (qs) {
			for (int i = qs.size() - 1; i >= 0; i--) {
				JsonObject q = qs.get(i);
				if ((Json.l(q, "uid") == uid) == mine) {
					all.add(q);
				}
			}
		}
		r.ok(Json.slice(all, r.i("st", 0), r.i("count", 0)));
	}

	static String v(Req r, String name) {
		String s = r.p(name, "");
		return "null".equals(s) ? "" : s;
	}

	/** umc.json: name, phone, age, sex (M/W), cd, dt1, int, hpl, hpld, hplr, q, ms, dt, msd, dt2, dt3, fmh. */
	static void add(Req r) {
		if (v(r, "name").length() == 0 || v(r, "phone").length() == 0 || v(r, "cd").length() == 0 || r.i("age", -1) < 0) {
			r.env(-1, "信息不完整", null);
			return;
		}
		long now = System.currentTimeMillis();
		JsonObject q = Json.o("id", (int) Store.get().newId(), "uid", (long) r.uid(), "name", v(r, "name"), "phone", v(r, "phone"),
				"age", r.i("age", 0), "sex", "W".equals(r.p("sex")) ? "女" : "男", "conditionDesc", v(r, "cd"), "durationTime", v(r, "dt"),
				"inducement", v(r, "int"), "isHospital", r.i("hpl", 0), "hospitalDesc", v(r, "hpld"), "hospitalResult", v(r, "hplr"),
				"isMedications", r.i("ms", 0), "medicationsDetail", v(r, "msd"), "diagnosisTreat1", v(r, "dt1"), "diagnosisTreat2", v(r, "dt2"),
				"diagnosisTreat3", v(r, "dt3"), "familyMedicalHistory", v(r, "fmh"), "question", v(r, "q"), "ctime", now, "status", 0,
				"solution", "", "utime", now, "eqs", "");
		Store.get().list("questions").add(q);
		r.env(0, "提交成功", null);
	}
}
