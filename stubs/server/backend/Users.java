// Backend replacement for tests and the start, written from the app's calls: accounts (api/user/*,
// api/other/getCode, api/other/resetPasswod). Passwords are kept as the app sends them (plain text).
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import backend.Backend.Reply;
import backend.Db.User;

class Users {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(Backend b) {
		b.on("api/user/login", Users::login);
		b.on("api/user/detail", Users::detail);
		b.on("api/user/regist", Users::regist);
		b.on("api/user/storeRegist", Users::storeRegist);
		b.on("api/user/edit", Users::edit);
		b.on("api/user/logout", Users::logout);
		b.on("api/user/modifyPassword", Users::modifyPassword);
		b.on("api/user/modifyBindPhone", Users::modifyBindPhone);
		b.on("api/user/memberSearch", Users::memberSearch);
		b.on("api/user/feedback", Users::feedback);
		b.on("api/user/addAddress", Users::addAddress);
		b.on("api/user/deleteAddress", Users::deleteAddress);
		b.on("api/user/addressLists", Users::addressLists);
		b.on("api/user/messageLists", Users::messageLists);
		b.on("api/user/withdrawals", Users::withdrawals);
		b.on("api/user/phoneRecharge", Users::phoneRecharge);
		b.on("api/user/userRecharge", Users::userRecharge);
		b.on("api/other/getCode", Users::getCode);
		b.on("api/other/resetPasswod", Users::resetPasswod);
	}

	/** The user as pojo.UserBaseInfo reads it, with the token the app keeps using. */
	static JsonObject userJson(Db db, User u, String token) {
		JsonObject store = null;
		if (u.storeId != null && db.stores.containsKey(u.storeId)) {
			Db.Store s = db.stores.get(u.storeId);
			JsonArray types = new JsonArray();
			for (String id : s.typeIds) {
				types.add(obj("id", id, "name", Stores.typeName(db, id)));
			}
			store = obj("id", s.id, "name", s.name, "logo", s.logo, "address", s.address, "contact", s.contact,
					"store_license", s.storeLicense, "isaudit", s.isaudit, "proinceid", s.provinceid, "cityid", s.cityid,
					"districtid", s.districtid, "lat", String.valueOf(s.lat), "lng", String.valueOf(s.lng), "typelist", types);
		}
		return obj("uid", u.uid, "token", token, "type", u.type, "phone", u.phone, "nickname", u.nickname, "head", u.head,
				"gender", u.gender, "birthday", u.birthday, "membernum", u.membernum, "code", u.code,
				"balance", Db.money(u.balance), "cash_money", Db.money(u.cash), "store", store);
	}

	/** The name shown for a user in comments and messages: the nickname, else the masked phone. */
	static String displayName(User u) {
		if (u == null) return "";
		if (u.nickname != null && !u.nickname.isEmpty()) return u.nickname;
		return u.phone.length() == 11 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.phone;
	}

	static String phone(Req r, String key) {
		String p = r.need(key, "请输入手机号");
		if (!p.matches("1\\d{10}")) {
			throw new Refused(1, "请输入正确的手机号");
		}
		return p;
	}

	static String password(Req r, String key) {
		String p = r.need(key, "请输入密码");
		if (p.length() < 6 || p.length() > 20) {
			throw new Refused(1, "密码为6-20位字符");
		}
		return p;
	}

	/** A positive amount of money, in cents. */
	static long amount(Req r, String key) {
		long c;
		try {
			c = Db.cents(r.need(key, "请输入金额"));
		} catch (NumberFormatException e) {
			c = 0;
		}
		if (c <= 0) {
			throw new Refused(1, "金额有误");
		}
		return c;
	}

	private static Reply login(Db db, Req r) {
		String phone = r.need("phone", "请输入手机号");
		String password = r.need("password", "请输入密码");
		User u = db.userByPhone(phone);
		if (u == null || !u.password.equals(password)) {
			throw new Refused(1, "手机号或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		db.tokens.put(token, u.uid);
		return ok(userJson(db, u, token), "登录成功");
	}

	private static Reply detail(Db db, Req r) {
		return ok(userJson(db, db.user(r), r.p("userToken")));
	}

	private static User newUser(Db db, Req r, String type) {
		String phone = phone(r, "phone");
		String password = password(r, "password");
		if (db.userByPhone(phone) != null) {
			throw new Refused(1, "该手机号已注册");
		}
		code(db, r, phone);
		String referrer = null;
		if (r.has("recommend_code")) {
			String code = r.p("recommend_code").trim();
			for (User o : db.users.values()) {
				if (o.code.equalsIgnoreCase(code) || o.phone.equals(code)) referrer = o.uid;
			}
			if (referrer == null) {
				throw new Refused(1, "推荐码不存在");
			}
		}
		User u = new User();
		u.uid = db.nextId();
		u.phone = phone;
		u.password = password;
		u.cashPwd = r.p("cash_pwd") == null ? "" : r.p("cash_pwd").trim();
		u.type = type;
		u.nickname = "";
		u.head = "";
		u.gender = "0";
		u.birthday = "0";
		u.membernum = String.valueOf(10000000 + Integer.parseInt(u.uid));
		u.code = newCode(db);
		u.referrer = referrer;
		db.users.put(u.uid, u);
		db.codes.remove(phone);
		return u;
	}

	private static String newCode(Db db) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
			boolean used = false;
			for (User o : db.users.values()) used |= sb.toString().equals(o.code);
			if (!used) return sb.toString();
		}
	}

	private static Reply regist(Db db, Req r) {
		User u = newUser(db, r, "1");
		db.notice(u.uid, "欢迎注册成为会员，您的会员号是" + u.membernum + "。");
		return ok(obj("uid", u.uid), "注册成功");
	}

	/** A merchant account (type "2") with its store, pending audit (isaudit "0"). */
	private static Reply storeRegist(Db db, Req r) {
		String name = r.need("name", "请输入商家名称");
		String contact = r.need("contact", "请输入联系电话");
		User u = newUser(db, r, "2");
		Db.Store s = new Db.Store();
		s.id = db.nextId();
		s.uid = u.uid;
		s.name = name;
		s.contact = contact;
		s.address = r.p("address") == null ? "" : r.p("address").trim();
		Double lat = r.coord("lat"), lng = r.coord("lng");
		s.lat = lat == null ? 0 : lat;
		s.lng = lng == null ? 0 : lng;
		db.locate(s, s.address);
		s.typeIds.addAll(Db.split(r.p("type_ids")));
		s.logo = r.files.containsKey("logo") ? db.saveUpload(r.files.get("logo")) : "";
		s.storeLicense = r.files.containsKey("store_license") ? db.saveUpload(r.files.get("store_license")) : "";
		s.shopHours = "";
		s.description = "";
		s.buyKnow = "";
		s.isaudit = "0";
		s.createtime = Db.now();
		db.stores.put(s.id, s);
		u.storeId = s.id;
		db.notice(u.uid, "您的商家入驻申请已提交，审核通过后即可使用商家功能。");
		return ok(obj("uid", u.uid, "store_id", s.id), "申请已提交，请等待审核");
	}

	private static Reply edit(Db db, Req r) {
		User u = db.user(r);
		if (r.files.containsKey("head")) u.head = db.saveUpload(r.files.get("head"));
		if (r.p("nickname") != null) u.nickname = r.p("nickname").trim();
		if ("0".equals(r.p("gender")) || "1".equals(r.p("gender"))) u.gender = r.p("gender");
		if (r.has("birthday") && r.p("birthday").trim().matches("-?\\d+")) u.birthday = r.p("birthday").trim();
		return ok(userJson(db, u, r.p("userToken")), "修改成功");
	}

	private static Reply logout(Db db, Req r) {
		db.user(r);
		db.tokens.remove(r.p("userToken"));
		return ok(null, "注销成功");
	}

	private static Reply modifyPassword(Db db, Req r) {
		User u = db.user(r);
		if (!u.password.equals(r.need("oldpwd", "请输入原密码"))) {
			throw new Refused(1, "原密码错误");
		}
		u.password = password(r, "newpwd");
		return ok(null, "修改成功");
	}

	private static Reply modifyBindPhone(Db db, Req r) {
		User u = db.user(r);
		String old = r.need("oldphone", "请输入原手机号");
		if (!old.equals(u.phone)) {
			throw new Refused(1, "原手机号不正确");
		}
		String code = r.need("code", "请输入验证码");
		String phone = phone(r, "phone");
		if (!code.equals(db.codes.get(phone))) {
			throw new Refused(1, "验证码错误");
		}
		if (!phone.equals(u.phone) && db.userByPhone(phone) != null) {
			throw new Refused(1, "该手机号已注册");
		}
		db.codes.remove(phone);
		u.phone = phone;
		return ok(null, "修改成功");
	}

	private static Reply memberSearch(Db db, Req r) {
		User u = db.user(r);
		if (!"2".equals(u.type)) {
			throw new Refused(1, "只有商家可以查询会员");
		}
		User m = db.userByPhone(phone(r, "phone"));
		if (m == null) {
			throw new Refused(1, "该手机号不是会员");
		}
		return ok(obj("uid", m.uid, "membernum", m.membernum, "nickname", m.nickname),
				"该用户是会员\n会员号：" + m.membernum + "\n昵称：" + displayName(m));
	}

	private static Reply feedback(Db db, Req r) {
		User u = db.user(r);
		String content = r.need("content", "反馈内容不能为空");
		db.feedbacks.add(obj("id", db.nextId(), "uid", u.uid, "content", content, "createtime", String.valueOf(Db.now())));
		return ok(null, "反馈成功");
	}

	private static Reply addAddress(Db db, Req r) {
		User u = db.user(r);
		Db.Address a = new Db.Address();
		a.name = r.need("name", "请输入收货人");
		a.phone = phone(r, "phone");
		a.address = r.need("address", "请选择所在地区");
		a.detail = r.need("detail", "请输入详细地址");
		a.id = db.nextId();
		a.uid = u.uid;
		db.addresses.add(a);
		return ok(addressJson(a), "添加成功");
	}

	static JsonObject addressJson(Db.Address a) {
		return obj("id", a.id, "uid", a.uid, "name", a.name, "phone", a.phone, "address", a.address, "detail", a.detail);
	}

	private static Reply deleteAddress(Db db, Req r) {
		User u = db.user(r);
		String id = r.p("id");
		if (!db.addresses.removeIf(a -> a.id.equals(id) && a.uid.equals(u.uid))) {
			throw new Refused(1, "地址不存在");
		}
		return ok(null, "删除成功");
	}

	private static Reply addressLists(Db db, Req r) {
		User u = db.user(r);
		JsonArray data = new JsonArray();
		for (Db.Address a : db.addresses) {
			if (a.uid.equals(u.uid)) data.add(addressJson(a));
		}
		return ok(data);
	}

	/** type "0": system messages to the user; type "1": replies and comments to or from the user. Newest first. */
	private static Reply messageLists(Db db, Req r) {
		User u = db.user(r);
		String type = "1".equals(r.p("type")) ? "1" : "0";
		List<Db.Message> mine = new ArrayList<>();
		for (Db.Message m : db.messages) {
			if (m.type.equals(type) && (m.touid.equals(u.uid) || (type.equals("1") && m.fromuid.equals(u.uid)))) mine.add(m);
		}
		Collections.reverse(mine);
		List<JsonElement> rows = new ArrayList<>();
		for (Db.Message m : mine) rows.add(messageJson(db, m));
		Reply reply = page(rows, r);
		for (Db.Message m : mine) {
			if (m.touid.equals(u.uid)) m.isread = "1";
		}
		return reply;
	}

	private static JsonObject messageJson(Db db, Db.Message m) {
		return obj("id", m.id, "createtime", String.valueOf(m.createtime), "fromuid", m.fromuid, "touid", m.touid, "type", m.type,
				"extend", m.extend, "content", m.content, "isread", m.isread,
				"fromstore", party(db, m.fromuid, true), "tostore", party(db, m.touid, true),
				"fromuser", party(db, m.fromuid, false), "touser", party(db, m.touid, false));
	}

	/** One side of a message: the merchant's store (fields null for a member) or the user. */
	private static JsonObject party(Db db, String uid, boolean store) {
		User u = db.users.get(uid);
		if (store) {
			Db.Store s = u == null || u.storeId == null ? null : db.stores.get(u.storeId);
			return s == null ? obj("id", null, "name", null, "address", null) : obj("id", s.id, "name", s.name, "address", s.address);
		}
		return u == null ? obj("uid", uid, "membernum", "", "nickname", "系统消息")
				: obj("uid", u.uid, "membernum", u.membernum, "nickname", displayName(u));
	}

	private static Reply withdrawals(Db db, Req r) {
		User u = db.user(r);
		long price = amount(r, "price");
		String name = r.need("name", "请输入持卡人姓名");
		String card = r.need("card", "请输入银行卡号");
		String bank = r.need("bank", "请输入开户银行");
		if (card.length() < 16) {
			throw new Refused(1, "银行卡号有误");
		}
		if (price > u.balance) {
			throw new Refused(1, "余额不足");
		}
		u.balance -= price;
		db.withdrawals.add(obj("id", db.nextId(), "uid", u.uid, "price", Db.money(price), "name", name, "card", card, "bank", bank,
				"createtime", String.valueOf(Db.now())));
		db.notice(u.uid, "您已申请提现" + Db.money(price) + "元到" + bank + "（尾号" + card.substring(card.length() - 4) + "）。");
		return ok(obj("balance", Db.money(u.balance)), "提交成功");
	}

	private static Reply phoneRecharge(Db db, Req r) {
		User u = db.user(r);
		long price = amount(r, "price");
		String phone = phone(r, "phone");
		if (price > u.balance) {
			throw new Refused(1, "余额不足");
		}
		u.balance -= price;
		db.withdrawals.add(obj("id", db.nextId(), "uid", u.uid, "price", Db.money(price), "phone", phone,
				"createtime", String.valueOf(Db.now())));
		db.notice(u.uid, "已用余额为" + phone + "充值话费" + Db.money(price) + "元。");
		return ok(obj("balance", Db.money(u.balance)), "提交成功");
	}

	/** Recharging is paid through Alipay: the balance rises only once that payment is made. */
	private static Reply userRecharge(Db db, Req r) {
		User u = db.user(r);
		long price = amount(r, "price");
		String id = db.nextId();
		db.recharges.add(obj("id", id, "uid", u.uid, "price", Db.money(price), "status", "0", "createtime", String.valueOf(Db.now())));
		return ok(obj("data", Orders.alipay("R" + id, "账户充值", "余额充值", price)));
	}

	/** The code that getCode sent to this phone, as the user typed it (registering and resetting send it too). */
	private static void code(Db db, Req r, String phone) {
		if (!r.need("code", "请输入验证码").equals(db.codes.get(phone))) {
			throw new Refused(1, "验证码错误");
		}
	}

	/** type "0": register or rebind (any number), "1": forgotten password (a registered number). */
	private static Reply getCode(Db db, Req r) {
		String phone = phone(r, "phone");
		if ("1".equals(r.p("type")) && db.userByPhone(phone) == null) {
			throw new Refused(1, "该手机号未注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		db.codes.put(phone, code);
		return ok(obj("code", code), "验证码已发送");
	}

	private static Reply resetPasswod(Db db, Req r) {
		User u = db.userByPhone(phone(r, "phone"));
		if (u == null) {
			throw new Refused(1, "该手机号未注册");
		}
		code(db, r, u.phone);
		u.password = password(r, "password");
		db.codes.remove(u.phone);
		return ok(null, "密码重置成功");
	}
}
