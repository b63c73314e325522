// Backend replacement for tests and the start, written from the app's calls: api/other/* (banners,
// regions, region ids by name, system data, update, lucky draw), served from the seed.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import backend.Backend.Reply;

class Others {

	static void register(Backend b) {
		b.on("api/other/banner", (db, r) -> ok(db.banners));
		b.on("api/other/provinceList", (db, r) -> ok(rows(db.provinces, null, null)));
		b.on("api/other/cityListbyPid", (db, r) -> ok(rows(db.cities, "provinceid", r.p("id"))));
		b.on("api/other/districtByCityId", (db, r) -> ok(rows(db.districts, "cityid", r.p("id"))));
		b.on("api/other/getIdRefer", Others::getIdRefer);
		b.on("api/other/systemData", (db, r) -> ok(db.systemData));
		b.on("api/other/update", Others::update);
		b.on("api/other/luckdraw", (db, r) -> ok(db.luckdraw));
	}

	private static JsonArray rows(List<JsonObject> all, String key, String value) {
		JsonArray a = new JsonArray();
		for (JsonObject o : all) {
			if (key == null || Db.str(o, key).equals(value)) a.add(o);
		}
		return a;
	}

	/** Ids of the province, city and district names sent ("" for a name not found). */
	private static Reply getIdRefer(Db db, Req r) {
		JsonObject p = db.province(r.p("province"));
		JsonObject c = db.city(r.p("city"), p == null ? null : Db.str(p, "provinceid"));
		if (p == null && c != null) {
			p = db.province(provinceName(db, Db.str(c, "provinceid")));
		}
		JsonObject d = db.district(r.p("district"), c == null ? null : Db.str(c, "cityid"));
		return ok(obj("province", p == null ? "" : Db.str(p, "provinceid"), "city", c == null ? "" : Db.str(c, "cityid"),
				"district", d == null ? "" : Db.str(d, "districtid")));
	}

	private static String provinceName(Db db, String id) {
		for (JsonObject p : db.provinces) {
			if (Db.str(p, "provinceid").equals(id)) return Db.str(p, "provincename");
		}
		return null;
	}

	private static Reply update(Db db, Req r) {
		JsonObject u = db.update;
		return ok(obj("id", Db.str(u, "id"), "version", Db.str(u, "version"), "platform", Db.str(u, "platform"),
				"url", Backend.HOST + "/download/" + Db.str(u, "file"), "memo", Db.str(u, "memo"),
				"createtime", Db.str(u, "createtime")));
	}
}
