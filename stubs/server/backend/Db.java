// Backend replacement for tests and the start, written from the app's calls: the in-memory data,
// filled from seed.json (what the app reads but cannot create), plus what the app creates.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Db {

	public static class User {
		public String uid, phone, password, cashPwd, type, nickname, head, gender, birthday, membernum, code, referrer, storeId;
		public long balance, cash; // cents
	}

	public static class Store {
		public String id, uid, name, logo, address, contact, shopHours, description, buyKnow, storeLicense, isaudit;
		public String provinceid, cityid, districtid;
		public double lat, lng;
		public long createtime, fare;
		public int star; // seed rating, used while the store has no comment
		public List<String> typeIds = new ArrayList<>(), supportIds = new ArrayList<>(), photos = new ArrayList<>();
		public JsonArray menu = new JsonArray(), seats = new JsonArray();
	}

	public static class Item {
		public String id, name;
		public long price;
		public int number;
	}

	public static class Order {
		public String id, uid, storeId, type, status = "0", paymethod = "";
		public long createtime, paytime, booktime, total, fare, balance, cash, payprice;
		public List<Item> items = new ArrayList<>();
		public JsonObject address;
	}

	public static class Comment {
		public String id, storeId, uid, content;
		public int star;
		public long createtime;
		public List<String> images = new ArrayList<>();
	}

	public static class Message {
		public String id, type, fromuid, touid, content, extend = "", isread = "0";
		public long createtime;
	}

	public static class Address {
		public String id, uid, name, phone, address, detail;
	}

	public static class Bid {
		public String type, ids, number, uid, storeId;
		public long price, createtime;
	}

	public static class Upload {
		public String contentType;
		public byte[] bytes;
	}

	// seed data
	public List<JsonObject> provinces = new ArrayList<>(), cities = new ArrayList<>(), districts = new ArrayList<>();
	public JsonArray storeTypes, storeOrders, services, banners, systemData;
	public JsonObject update, luckdraw, pages;
	public Set<String> images = new HashSet<>();

	// data
	public Map<String, User> users = new LinkedHashMap<>();
	public Map<String, String> tokens = new HashMap<>(); // token -> uid
	public Map<String, String> codes = new HashMap<>(); // phone -> last verification code
	public Map<String, Store> stores = new LinkedHashMap<>();
	public List<Order> orders = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	public List<Address> addresses = new ArrayList<>();
	public List<String> collects = new ArrayList<>(); // uid + ":" + store id, in the order followed
	public List<Bid> bids = new ArrayList<>();
	public List<JsonObject> feedbacks = new ArrayList<>(), reports = new ArrayList<>(), withdrawals = new ArrayList<>(),
			recharges = new ArrayList<>();
	public Map<String, Upload> uploads = new HashMap<>();
	private int seq = 1000;

	String nextId() {
		return String.valueOf(++seq);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// money is kept in cents; the app sends "30.0", "1,234.50" or "12"
	static long cents(String s) {
		if (s == null || s.trim().isEmpty()) {
			return 0;
		}
		return new BigDecimal(s.replace(",", "").trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	static String money(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	static Db load(File seed) throws IOException {
		JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		Db db = new Db();
		for (JsonElement e : s.getAsJsonArray("provinces")) db.provinces.add(e.getAsJsonObject());
		for (JsonElement e : s.getAsJsonArray("cities")) db.cities.add(e.getAsJsonObject());
		for (JsonElement e : s.getAsJsonArray("districts")) db.districts.add(e.getAsJsonObject());
		db.storeTypes = s.getAsJsonArray("storeTypes");
		db.storeOrders = s.getAsJsonArray("storeOrders");
		db.services = s.getAsJsonArray("services");
		db.banners = s.getAsJsonArray("banners");
		db.systemData = s.getAsJsonArray("systemData");
		db.update = s.getAsJsonObject("update");
		db.luckdraw = s.getAsJsonObject("luckdraw");
		db.pages = s.getAsJsonObject("pages");
		collectImages(s, db.images);
		for (JsonElement e : s.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.uid = str(o, "uid");
			u.phone = str(o, "phone");
			u.password = str(o, "password");
			u.cashPwd = str(o, "cash_pwd");
			u.type = str(o, "type");
			u.nickname = str(o, "nickname");
			u.head = str(o, "head");
			u.gender = str(o, "gender");
			u.birthday = str(o, "birthday");
			u.membernum = str(o, "membernum");
			u.code = str(o, "code");
			u.storeId = o.has("store_id") ? str(o, "store_id") : null;
			u.balance = cents(str(o, "balance"));
			u.cash = cents(str(o, "cash_money"));
			db.users.put(u.uid, u);
		}
		for (JsonElement e : s.getAsJsonArray("stores")) {
			JsonObject o = e.getAsJsonObject();
			Store st = new Store();
			st.id = str(o, "id");
			st.uid = str(o, "uid");
			st.name = str(o, "name");
			st.logo = str(o, "logo");
			st.address = str(o, "address");
			st.contact = str(o, "contact");
			st.shopHours = str(o, "shop_hours");
			st.description = str(o, "description");
			st.buyKnow = str(o, "buy_know");
			st.storeLicense = str(o, "store_license");
			st.isaudit = str(o, "isaudit");
			st.provinceid = str(o, "provinceid");
			st.cityid = str(o, "cityid");
			st.districtid = str(o, "districtid");
			st.lat = Double.parseDouble(str(o, "lat"));
			st.lng = Double.parseDouble(str(o, "lng"));
			st.createtime = Long.parseLong(str(o, "createtime"));
			st.star = Integer.parseInt(str(o, "star"));
			st.fare = cents(str(o, "fare"));
			st.typeIds.addAll(split(str(o, "type_ids")));
			st.supportIds.addAll(split(str(o, "support_ids")));
			for (JsonElement p : o.getAsJsonArray("photos")) st.photos.add(p.getAsString());
			st.seats = o.getAsJsonArray("seats");
			st.menu = o.getAsJsonArray("menu");
			for (JsonElement c : st.menu) {
				JsonObject cate = c.getAsJsonObject();
				for (JsonElement d : cate.getAsJsonArray("menu")) d.getAsJsonObject().addProperty("cateid", str(cate, "id"));
			}
			db.stores.put(st.id, st);
		}
		return db;
	}

	private static void collectImages(JsonElement e, Set<String> into) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) collectImages(m.getValue(), into);
		} else if (e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) collectImages(c, into);
		} else if (e.isJsonPrimitive() && e.getAsString().startsWith(Backend.HOST + "/images/")) {
			into.add(e.getAsString().substring((Backend.HOST + "/images/").length()));
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static List<String> split(String s) {
		List<String> l = new ArrayList<>();
		if (s != null) {
			for (String p : Arrays.asList(s.split(","))) {
				if (!p.trim().isEmpty()) l.add(p.trim());
			}
		}
		return l;
	}

	public User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) return u;
		}
		return null;
	}

	/** The user of a userToken; a missing or unknown token is refused with 10001. */
	User user(Req r) {
		String uid = r.p("userToken") == null ? null : tokens.get(r.p("userToken"));
		if (uid == null || users.get(uid) == null) {
			throw new Refused(10001, "请先登录");
		}
		return users.get(uid);
	}

	/** The user of a userToken when one is sent and known, else null. */
	User userOrNull(Req r) {
		String uid = r.p("userToken") == null ? null : tokens.get(r.p("userToken"));
		return uid == null ? null : users.get(uid);
	}

	Store store(String id) {
		Store s = id == null ? null : stores.get(id);
		if (s == null) {
			throw new Refused(1, "商家不存在");
		}
		return s;
	}

	Message message(String type, String fromuid, String touid, String content) {
		Message m = new Message();
		m.id = nextId();
		m.type = type;
		m.fromuid = fromuid;
		m.touid = touid;
		m.content = content;
		m.createtime = now();
		messages.add(m);
		return m;
	}

	/** A system message (type "0") to one user. */
	void notice(String touid, String content) {
		message("0", "0", touid, content);
	}

	String saveUpload(Req.Part p) {
		String name = p.filename == null ? "" : p.filename;
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : "jpg";
		String file = nextId() + "." + ext.replaceAll("[^a-z0-9]", "");
		Upload u = new Upload();
		u.contentType = p.contentType == null || p.contentType.startsWith("application/octet-stream")
				? guessType(file) : p.contentType;
		u.bytes = p.bytes;
		uploads.put(file, u);
		return Backend.HOST + "/uploads/" + file;
	}

	static String guessType(String file) {
		if (file.endsWith(".png")) return "image/png";
		if (file.endsWith(".gif")) return "image/gif";
		if (file.endsWith(".jpg") || file.endsWith(".jpeg")) return "image/jpeg";
		return "application/octet-stream";
	}

	// region look-ups by name, as the location and area pickers send them ("四川省" or "四川", "成都市" or "成都")
	JsonObject province(String name) {
		for (JsonObject p : provinces) {
			if (sameName(str(p, "provincename"), name)) return p;
		}
		return null;
	}

	JsonObject city(String name, String provinceid) {
		for (JsonObject c : cities) {
			if ((provinceid == null || str(c, "provinceid").equals(provinceid)) && sameName(str(c, "cityname"), name)) return c;
		}
		return null;
	}

	JsonObject district(String name, String cityid) {
		for (JsonObject d : districts) {
			if ((cityid == null || str(d, "cityid").equals(cityid)) && sameName(str(d, "districtname"), name)) return d;
		}
		return null;
	}

	static boolean sameName(String a, String b) {
		if (a == null || b == null || b.isEmpty()) return false;
		return bare(a).equals(bare(b));
	}

	static String bare(String s) {
		return s.trim().replaceAll("(省|市|区|县)$", "");
	}

	/** Sets province, city and district of a store from an address text that starts with their names. */
	void locate(Store s, String address) {
		for (JsonObject p : provinces) {
			if (address.contains(bare(str(p, "provincename")))) s.provinceid = str(p, "provinceid");
		}
		for (JsonObject c : cities) {
			if ((s.provinceid == null || str(c, "provinceid").equals(s.provinceid)) && address.contains(bare(str(c, "cityname")))) {
				s.cityid = str(c, "cityid");
				s.provinceid = str(c, "provinceid");
			}
		}
		for (JsonObject d : districts) {
			if (str(d, "cityid").equals(s.cityid) && address.contains(str(d, "districtname"))) s.districtid = str(d, "districtid");
		}
	}
}
