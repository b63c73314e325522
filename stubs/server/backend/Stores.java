// Backend replacement for tests and the start, written from the app's calls: merchants (api/store/*
// lists, detail, menu, seats, photos, favourites, comments, replies, reports, ad-slot bidding, editStore).
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Backend.Reply;
import backend.Db.Store;
import backend.Db.User;

class Stores {

	static void register(Backend b) {
		b.on("api/store/storeTypeList", (db, r) -> ok(db.storeTypes));
		b.on("api/store/storeOrderList", (db, r) -> ok(db.storeOrders));
		b.on("api/store/homeLists", Stores::homeLists);
		b.on("api/store/nearbyLists", Stores::nearbyLists);
		b.on("api/store/searchLists", Stores::searchLists);
		b.on("api/store/detail", Stores::detail);
		b.on("api/store/collect", Stores::collect);
		b.on("api/store/myCollectLists", Stores::myCollectLists);
		b.on("api/store/menuLists", (db, r) -> ok(db.store(r.p("id")).menu));
		b.on("api/store/seatLists", (db, r) -> ok(db.store(r.p("id")).seats));
		b.on("api/store/storeShow", Stores::storeShow);
		b.on("api/store/storeComment", Stores::storeComment);
		b.on("api/store/commentLists", Stores::commentLists);
		b.on("api/store/myCommentLists", Stores::myCommentLists);
		b.on("api/store/deleteComment", Stores::deleteComment);
		b.on("api/store/reply", Stores::reply);
		b.on("api/store/jubao", Stores::jubao);
		b.on("api/store/storeBiddingList", Stores::storeBiddingList);
		b.on("api/store/storeBidding", Stores::storeBidding);
		b.on("api/store/editStore", Stores::editStore);
	}

	static String typeName(Db db, String id) {
		for (JsonElement e : db.storeTypes) {
			if (Db.str(e.getAsJsonObject(), "id").equals(id)) return Db.str(e.getAsJsonObject(), "name");
		}
		return "";
	}

	private static List<Db.Comment> commentsOf(Db db, Store s) {
		List<Db.Comment> l = new ArrayList<>();
		for (Db.Comment c : db.comments) {
			if (c.storeId.equals(s.id)) l.add(c);
		}
		return l;
	}

	/** Whole stars: the rounded average of the comments, the seed's rating while there is none. */
	static int star(Db db, Store s) {
		List<Db.Comment> l = commentsOf(db, s);
		if (l.isEmpty()) return s.star;
		double sum = 0;
		for (Db.Comment c : l) sum += c.star;
		return (int) Math.round(sum / l.size());
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A store as pojo.Merchant reads it; distance (metres) only when the caller sent lat and lng. */
	static JsonObject storeJson(Db db, Store s, User viewer, Double lat, Double lng) {
		List<Db.Comment> comments = commentsOf(db, s);
		int good = 0;
		boolean commented = false;
		for (Db.Comment c : comments) {
			if (c.star >= 4) good++;
			if (viewer != null && c.uid.equals(viewer.uid)) commented = true;
		}
		JsonArray support = new JsonArray();
		for (String id : s.supportIds) {
			for (JsonElement e : db.services) {
				if (Db.str(e.getAsJsonObject(), "id").equals(id)) support.add(e);
			}
		}
		LocalDate joined = Instant.ofEpochSecond(s.createtime).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate();
		boolean collected = viewer != null && db.collects.contains(viewer.uid + ":" + s.id);
		boolean mayComment = viewer != null && !commented && !viewer.uid.equals(s.uid);
		return obj("id", s.id, "uid", s.uid, "name", s.name, "logo", s.logo, "address", s.address, "contact", s.contact,
				"shop_hours", s.shopHours, "number", null, "support_ids", String.join(",", s.supportIds),
				"description", s.description, "buy_know", s.buyKnow, "iscollect", collected ? "1" : "0",
				"iscomment", mayComment ? "1" : "0", "createtime", String.valueOf(s.createtime), "star", String.valueOf(star(db, s)),
				"lng", String.valueOf(s.lng), "lat", String.valueOf(s.lat), "commentCount", String.valueOf(good),
				"commentTotal", String.valueOf(comments.size()),
				"distance", lat == null || lng == null ? null : String.valueOf(Math.round(distance(lat, lng, s.lat, s.lng))),
				"jointime", obj("year", String.valueOf(joined.getYear()), "month", String.valueOf(joined.getMonthValue()),
						"day", String.valueOf(joined.getDayOfMonth())),
				"supportlist", support);
	}

	private static List<Store> audited(Db db) {
		List<Store> l = new ArrayList<>();
		for (Store s : db.stores.values()) {
			if ("1".equals(s.isaudit)) l.add(s);
		}
		return l;
	}

	private static List<JsonElement> rows(Db db, List<Store> stores, User viewer, Double lat, Double lng) {
		List<JsonElement> rows = new ArrayList<>();
		for (Store s : stores) rows.add(storeJson(db, s, viewer, lat, lng));
		return rows;
	}

	private static void byDistance(List<Store> l, Double lat, Double lng) {
		if (lat != null && lng != null) l.sort(Comparator.comparingDouble(s -> distance(lat, lng, s.lat, s.lng)));
	}

	/** The stores holding the ad slots of one bidding type and area/category, by slot number. */
	private static JsonArray recommended(Db db, String type, String ids, User viewer, Double lat, Double lng) {
		List<Db.Bid> l = new ArrayList<>();
		for (Db.Bid b : db.bids) {
			if (b.type.equals(type) && b.ids.equals(ids) && db.stores.containsKey(b.storeId)) l.add(b);
		}
		l.sort(Comparator.comparingInt(b -> Integer.parseInt(b.number)));
		JsonArray a = new JsonArray();
		for (Db.Bid b : l) {
			JsonObject o = storeJson(db, db.stores.get(b.storeId), viewer, lat, lng);
			o.addProperty("number", b.number);
			a.add(o);
		}
		return a;
	}

	/** Home: stores of the province (proinceid), nearest first; recommend = the province's ad slots. */
	private static Reply homeLists(Db db, Req r) {
		Double lat = r.coord("lat"), lng = r.coord("lng");
		User viewer = db.userOrNull(r);
		String province = r.p("proinceid");
		List<Store> l = new ArrayList<>();
		for (Store s : audited(db)) {
			if (!r.has("proinceid") || province.equals(s.provinceid)) l.add(s);
		}
		byDistance(l, lat, lng);
		Reply reply = page(rows(db, l, viewer, lat, lng), r);
		reply.data = obj("recommend", r.has("proinceid") ? recommended(db, "1", province, viewer, lat, lng) : new JsonArray(),
				"list", reply.data);
		return reply;
	}

	/**
	 * Nearby: filters cityid, districtid, typeid (-1 or absent = all), sorts by orderid (1 distance,
	 * 2 rating, 3 newest, 4 most comments; default distance); recommend = the category's ad slots
	 * when a category is chosen, else the city's.
	 */
	private static Reply nearbyLists(Db db, Req r) {
		Double lat = r.coord("lat"), lng = r.coord("lng");
		User viewer = db.userOrNull(r);
		String city = chosen(r, "cityid"), district = chosen(r, "districtid"), type = chosen(r, "typeid");
		List<Store> l = new ArrayList<>();
		for (Store s : audited(db)) {
			if ((city == null || city.equals(s.cityid)) && (district == null || district.equals(s.districtid))
					&& (type == null || s.typeIds.contains(type))) l.add(s);
		}
		byDistance(l, lat, lng);
		String order = chosen(r, "orderid");
		if ("2".equals(order)) {
			l.sort(Comparator.comparingInt((Store s) -> star(db, s)).reversed());
		} else if ("3".equals(order)) {
			l.sort(Comparator.comparingLong((Store s) -> s.createtime).reversed());
		} else if ("4".equals(order)) {
			l.sort(Comparator.comparingInt((Store s) -> commentsOf(db, s).size()).reversed());
		}
		Reply reply = page(rows(db, l, viewer, lat, lng), r);
		JsonArray recommend = type != null ? recommended(db, "3", type, viewer, lat, lng)
				: city != null ? recommended(db, "2", city, viewer, lat, lng) : new JsonArray();
		reply.data = obj("recommend", recommend, "list", reply.data);
		return reply;
	}

	private static String chosen(Req r, String key) {
		return r.has(key) && !"-1".equals(r.p(key).trim()) ? r.p(key).trim() : null;
	}

	/** Stores whose name or address holds the text sent as name. */
	private static Reply searchLists(Db db, Req r) {
		Double lat = r.coord("lat"), lng = r.coord("lng");
		String name = r.p("name") == null ? "" : r.p("name").trim();
		List<Store> l = new ArrayList<>();
		for (Store s : audited(db)) {
			if (s.name.contains(name) || s.address.contains(name)) l.add(s);
		}
		byDistance(l, lat, lng);
		return page(rows(db, l, db.userOrNull(r), lat, lng), r);
	}

	private static Reply detail(Db db, Req r) {
		Store s = db.store(r.p("id"));
		User viewer = db.userOrNull(r);
		if (!"1".equals(s.isaudit) && (viewer == null || !viewer.uid.equals(s.uid))) {
			throw new Refused(1, "商家不存在");
		}
		return ok(storeJson(db, s, viewer, r.coord("lat"), r.coord("lng")));
	}

	/** action "0" (not followed yet) follows, "1" unfollows. */
	private static Reply collect(Db db, Req r) {
		User u = db.user(r);
		Store s = db.store(r.p("id"));
		String key = u.uid + ":" + s.id;
		boolean follow = r.has("action") ? "0".equals(r.p("action").trim()) : !db.collects.contains(key);
		db.collects.remove(key);
		if (follow) {
			db.collects.add(key);
			return ok(null, "关注成功");
		}
		return ok(null, "已取消关注");
	}

	private static Reply myCollectLists(Db db, Req r) {
		User u = db.user(r);
		List<Store> l = new ArrayList<>();
		for (String key : db.collects) {
			if (key.startsWith(u.uid + ":") && db.stores.containsKey(key.substring(u.uid.length() + 1))) {
				l.add(db.stores.get(key.substring(u.uid.length() + 1)));
			}
		}
		Collections.reverse(l);
		return page(rows(db, l, u, r.coord("lat"), r.coord("lng")), r);
	}

	private static Reply storeShow(Db db, Req r) {
		Store s = db.store(r.p("id"));
		JsonArray data = new JsonArray();
		for (int i = 0; i < s.photos.size(); i++) {
			data.add(obj("id", String.valueOf(i + 1), "image", s.photos.get(i), "imagelarge", s.photos.get(i)));
		}
		return ok(data);
	}

	private static JsonObject commentJson(Db db, Db.Comment c) {
		Store s = db.stores.get(c.storeId);
		JsonArray images = new JsonArray();
		for (String url : c.images) {
			images.add(obj("originUrl", url, "smallUrl", url, "key", url.substring(url.lastIndexOf('/') + 1)));
		}
		return obj("id", c.id, "store_id", c.storeId, "uid", c.uid, "content", c.content, "star", String.valueOf(c.star),
				"createtime", String.valueOf(c.createtime), "nickname", Users.displayName(db.users.get(c.uid)),
				"shopname", s == null ? "" : s.name, "address", s == null ? "" : s.address, "images", images);
	}

	/** A comment with up to three photos (file fields images, images1, images2); the merchant gets a message. */
	private static Reply storeComment(Db db, Req r) {
		User u = db.user(r);
		Store s = db.store(r.p("id"));
		Db.Comment c = new Db.Comment();
		c.content = r.need("content", "评价内容不能为空");
		c.star = r.num("star", -1);
		if (c.star < 0 || c.star > 5) {
			throw new Refused(1, "评分有误");
		}
		for (Map.Entry<String, Req.Part> f : r.files.entrySet()) {
			if (f.getKey().startsWith("images")) c.images.add(db.saveUpload(f.getValue()));
		}
		c.id = db.nextId();
		c.storeId = s.id;
		c.uid = u.uid;
		c.createtime = Db.now();
		db.comments.add(c);
		if (db.users.containsKey(s.uid) && !s.uid.equals(u.uid)) {
			db.message("1", u.uid, s.uid, c.content).extend = c.id;
		}
		return ok(commentJson(db, c), "评价成功");
	}

	private static Reply comments(Db db, Req r, String storeId, String uid) {
		List<JsonElement> rows = new ArrayList<>();
		for (int i = db.comments.size() - 1; i >= 0; i--) {
			Db.Comment c = db.comments.get(i);
			if ((storeId == null || c.storeId.equals(storeId)) && (uid == null || c.uid.equals(uid))) rows.add(commentJson(db, c));
		}
		return page(rows, r);
	}

	private static Reply commentLists(Db db, Req r) {
		db.user(r);
		return comments(db, r, db.store(r.p("id")).id, null);
	}

	private static Reply myCommentLists(Db db, Req r) {
		return comments(db, r, null, db.user(r).uid);
	}

	private static Reply deleteComment(Db db, Req r) {
		User u = db.user(r);
		String id = r.p("id");
		if (!db.comments.removeIf(c -> c.id.equals(id) && c.uid.equals(u.uid))) {
			throw new Refused(1, "只能删除自己的评价");
		}
		return ok(null, "删除成功");
	}

	/** A reply to a comment or message: a message for the other party. */
	private static Reply reply(Db db, Req r) {
		User u = db.user(r);
		String to = r.need("touid", "回复对象不存在");
		if (!db.users.containsKey(to)) {
			throw new Refused(1, "回复对象不存在");
		}
		db.message("1", u.uid, to, r.need("content", "回复内容不能为空"));
		return ok(null, "回复成功");
	}

	private static Reply jubao(Db db, Req r) {
		User u = db.user(r);
		Store s = db.store(r.p("id"));
		db.reports.add(obj("id", db.nextId(), "uid", u.uid, "store_id", s.id, "content", r.need("content", "举报内容不能为空"),
				"createtime", String.valueOf(Db.now())));
		return ok(null, "举报成功");
	}

	/** Ad slots: type 1 province (5 slots), 2 city (3), 3 category (3); ids = province, city or category id. */
	private static int slots(String type) {
		switch (type) {
			case "1": return 5;
			case "2":
			case "3": return 3;
			default: throw new Refused(1, "竞价类型有误");
		}
	}

	private static Db.Bid bid(Db db, String type, String ids, String number) {
		for (Db.Bid b : db.bids) {
			if (b.type.equals(type) && b.ids.equals(ids) && b.number.equals(number)) return b;
		}
		return null;
	}

	/** Every slot with its current price ("0" when free) and holder. */
	private static Reply storeBiddingList(Db db, Req r) {
		User viewer = db.user(r);
		String type = r.need("type", "竞价类型有误");
		String ids = r.p("ids") == null ? "" : r.p("ids").trim();
		JsonArray data = new JsonArray();
		for (int i = 1; i <= slots(type); i++) {
			Db.Bid b = bid(db, type, ids, String.valueOf(i));
			Store s = b == null ? null : db.stores.get(b.storeId);
			JsonObject store = s == null ? null : obj("id", s.id, "name", s.name, "logo", s.logo,
					"iscollect", db.collects.contains(viewer.uid + ":" + s.id) ? "1" : "0", "star", star(db, s), "iscomment", 0);
			data.add(obj("number", String.valueOf(i), "price", b == null ? "0" : Db.money(b.price), "uid", b == null ? null : b.uid,
					"store", store));
		}
		return ok(data);
	}

	/** A bid above the slot's price, paid from the balance; the outbid merchant is refunded. */
	private static Reply storeBidding(Db db, Req r) {
		User u = db.user(r);
		Store s = u.storeId == null ? null : db.stores.get(u.storeId);
		if (!"2".equals(u.type) || s == null || !"1".equals(s.isaudit)) {
			throw new Refused(1, "只有审核通过的商家可以竞价");
		}
		String type = r.need("type", "竞价类型有误");
		String ids = r.need("ids", "请先选择区域");
		String number = r.need("number", "请选择推荐位");
		int n;
		try {
			n = Integer.parseInt(number);
		} catch (NumberFormatException e) {
			n = 0;
		}
		if (n < 1 || n > slots(type)) {
			throw new Refused(1, "推荐位有误");
		}
		long price = Users.amount(r, "price");
		Db.Bid old = bid(db, type, ids, number);
		if (old != null && price <= old.price) {
			throw new Refused(1, "出价需高于当前价格" + Db.money(old.price) + "元");
		}
		long refund = old != null && old.uid.equals(u.uid) ? old.price : 0;
		if (price > u.balance + refund) {
			throw new Refused(1, "余额不足");
		}
		if (old != null) {
			User holder = db.users.get(old.uid);
			if (holder != null) {
				holder.balance += old.price;
				if (holder != u) db.notice(holder.uid, "您竞得的推荐位" + number + "已被更高出价取代，" + Db.money(old.price) + "元已退回余额。");
			}
			db.bids.remove(old);
		}
		u.balance -= price;
		Db.Bid b = new Db.Bid();
		b.type = type;
		b.ids = ids;
		b.number = number;
		b.uid = u.uid;
		b.storeId = s.id;
		b.price = price;
		b.createtime = Db.now();
		db.bids.add(b);
		db.notice(u.uid, "竞价成功：推荐位" + number + "，出价" + Db.money(price) + "元。");
		return ok(null, "竞价成功");
	}

	/** Changes only what is sent: name, contact, logo, store_license, type_ids (at most 3), lat+lng+address. */
	private static Reply editStore(Db db, Req r) {
		User u = db.user(r);
		Store s = u.storeId == null ? null : db.stores.get(u.storeId);
		if (s == null) {
			throw new Refused(1, "您还不是商家");
		}
		List<String> types = Db.split(r.p("type_ids"));
		if (types.size() > 3) {
			throw new Refused(1, "分类数目不能超过三个");
		}
		if (r.has("name")) s.name = r.p("name").trim();
		if (r.has("contact")) s.contact = r.p("contact").trim();
		if (r.files.containsKey("logo")) s.logo = db.saveUpload(r.files.get("logo"));
		if (r.files.containsKey("store_license")) s.storeLicense = db.saveUpload(r.files.get("store_license"));
		if (!types.isEmpty()) {
			s.typeIds.clear();
			s.typeIds.addAll(types);
		}
		if (r.coord("lat") != null && r.coord("lng") != null) {
			s.lat = r.coord("lat");
			s.lng = r.coord("lng");
			if (r.has("address")) {
				s.address = r.p("address").trim();
				db.locate(s, s.address);
			}
		}
		return ok(null, "修改成功");
	}
}
