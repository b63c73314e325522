// Backend replacement for tests and the start, written from the app's calls: orders (submitOrder,
// payPriceDetail, pay, the order lists, deleteOrder). Type "0" menu order, "1" delivery, "2" room booking.
// Prices as the app shows them: the total is the member price, 90% of the dishes' discount_price
// (or of the rooms' price), plus the store's fare for a delivery.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.Backend.Reply;
import backend.Db.Order;
import backend.Db.Store;
import backend.Db.User;

class Orders {

	static void register(Backend b) {
		b.on("api/store/submitOrder", Orders::submitOrder);
		b.on("api/store/payPriceDetail", (db, r) -> ok(payDetail(db, order(db, r, db.user(r)), db.user(r))));
		b.on("api/store/pay", Orders::pay);
		b.on("api/store/orderLists", (db, r) -> list(db, r, o -> o.uid.equals(db.user(r).uid)));
		b.on("api/store/mybookingOrderLists", (db, r) -> list(db, r, o -> o.uid.equals(db.user(r).uid) && o.type.equals("2")));
		b.on("api/store/mysendOrderLists", (db, r) -> list(db, r, o -> o.uid.equals(db.user(r).uid) && o.type.equals("1")));
		b.on("api/store/mypayOrderLists", (db, r) -> list(db, r, o -> o.uid.equals(db.user(r).uid)
				&& (!r.has("status") || o.status.equals(r.p("status").trim()))));
		b.on("api/store/shopOrderLists", Orders::shopOrderLists);
		b.on("api/store/deleteOrder", Orders::deleteOrder);
	}

	/** The order string handed to Alipay's PayTask when balance and vouchers do not cover the amount. */
	static String alipay(String tradeNo, String subject, String body, long cents) {
		return "partner=\"\"&seller_id=\"\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + Db.money(cents) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	private static JsonObject find(JsonArray list, String id) {
		for (JsonElement e : list) {
			if (Db.str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	/** orderString "id*count,id*count": dishes of the store's menu, or rooms for a booking (type "2"). */
	private static Reply submitOrder(Db db, Req r) {
		User u = db.user(r);
		Store s = db.store(r.p("id"));
		if (!"1".equals(s.isaudit)) {
			throw new Refused(1, "商家不存在");
		}
		String type = r.need("type", "订单类型有误");
		if (!type.equals("0") && !type.equals("1") && !type.equals("2")) {
			throw new Refused(1, "订单类型有误");
		}
		if ((type.equals("1") && !s.supportIds.contains("2")) || (type.equals("2") && !s.supportIds.contains("1"))) {
			throw new Refused(1, "该商家未开通此功能");
		}
		JsonArray dishes = new JsonArray();
		for (JsonElement c : s.menu) dishes.addAll(c.getAsJsonObject().getAsJsonArray("menu"));
		Order o = new Order();
		long sum = 0;
		for (String part : Db.split(r.need("orderString", "请至少选择一项"))) {
			String[] p = part.split("\\*");
			JsonObject thing = type.equals("2") ? find(s.seats, p[0].trim()) : find(dishes, p[0].trim());
			if (thing == null) {
				throw new Refused(1, "商品不存在或已下架");
			}
			int n;
			try {
				n = p.length > 1 ? Integer.parseInt(p[1].trim()) : 1;
			} catch (NumberFormatException e) {
				throw new Refused(1, "数量有误");
			}
			if (n <= 0) continue;
			Db.Item item = new Db.Item();
			item.id = Db.str(thing, "id");
			item.name = Db.str(thing, "name");
			item.price = Db.cents(Db.str(thing, type.equals("2") ? "price" : "discount_price"));
			item.number = n;
			o.items.add(item);
			sum += item.price * n;
		}
		if (o.items.isEmpty()) {
			throw new Refused(1, "请至少选择一项");
		}
		if (type.equals("2")) {
			try {
				o.booktime = Long.parseLong(r.need("booktime", "请选择预定时间"));
			} catch (NumberFormatException e) {
				o.booktime = 0;
			}
			if (o.booktime < Db.now() - 600) {
				throw new Refused(1, "预定时间有误");
			}
		}
		if (type.equals("1")) {
			String aid = r.need("addressid", "请选择收货地址");
			Db.Address a = null;
			for (Db.Address x : db.addresses) {
				if (x.id.equals(aid) && x.uid.equals(u.uid)) a = x;
			}
			if (a == null) {
				throw new Refused(1, "请选择收货地址");
			}
			o.address = Users.addressJson(a);
			o.fare = s.fare;
		}
		o.id = db.nextId();
		o.uid = u.uid;
		o.storeId = s.id;
		o.type = type;
		o.total = Math.round(sum * 0.9);
		o.createtime = Db.now();
		db.orders.add(o);
		return ok(payDetail(db, o, u), "订单提交成功");
	}

	private static Order order(Db db, Req r, User u) {
		String id = r.p("order_id");
		for (Order o : db.orders) {
			if (o.id.equals(id) && o.uid.equals(u.uid)) return o;
		}
		throw new Refused(1, "订单不存在");
	}

	private static JsonArray items(Order o) {
		JsonArray a = new JsonArray();
		for (Db.Item i : o.items) {
			a.add(obj("id", i.id, "name", i.name, "price", Db.money(i.price), "number", String.valueOf(i.number)));
		}
		return a;
	}

	/** What the checkout screens read (pojo.MerchantBuyformBean / BookingBean): balancePrice and cashcouponPrice are what the user has. */
	private static JsonObject payDetail(Db db, Order o, User u) {
		Store s = db.stores.get(o.storeId);
		return obj("id", o.id, "shopname", s.name, "shopaddress", s.address, "totalPrice", Db.money(o.total),
				"farePrice", Db.money(o.fare), "balancePrice", Db.money(u.balance), "cashcouponPrice", Db.money(u.cash),
				"type", o.type, "list", items(o));
	}

	/**
	 * Vouchers first, then balance, each at most what is still due. When they cover the order it is
	 * paid (data.data ""); otherwise the order stays unpaid with the amounts noted, and data.data is
	 * the Alipay order string for the rest.
	 */
	private static Reply pay(Db db, Req r) {
		User u = db.user(r);
		Order o = order(db, r, u);
		if (!o.status.equals("0")) {
			throw new Refused(1, "该订单已支付");
		}
		long balance, cash;
		try {
			balance = Db.cents(r.p("balancePrice"));
			cash = Db.cents(r.p("cashcouponPrice"));
		} catch (NumberFormatException e) {
			throw new Refused(1, "金额有误");
		}
		if (balance < 0 || cash < 0) {
			throw new Refused(1, "金额有误");
		}
		if (balance > u.balance) {
			throw new Refused(1, "余额不足");
		}
		if (cash > u.cash) {
			throw new Refused(1, "现金券不足");
		}
		long due = o.total + o.fare;
		long usedCash = Math.min(cash, due);
		long usedBalance = Math.min(balance, due - usedCash);
		o.cash = usedCash;
		o.balance = usedBalance;
		long rest = due - usedCash - usedBalance;
		Store s = db.stores.get(o.storeId);
		if (rest > 0) {
			return ok(obj("data", alipay(o.id, s.name, "订单" + o.id, rest)), "请完成支付");
		}
		u.cash -= usedCash;
		u.balance -= usedBalance;
		o.status = "1";
		o.paytime = Db.now();
		o.paymethod = "1";
		o.payprice = 0;
		db.notice(u.uid, "您在" + s.name + "的订单" + o.id + "已支付成功，余额支付" + Db.money(usedBalance) + "元，现金券抵扣"
				+ Db.money(usedCash) + "元。");
		return ok(obj("data", ""), "支付成功");
	}

	/** An order as pojo.BuyformBean.DataEntity reads it. */
	private static JsonObject orderJson(Db db, Order o) {
		Store s = db.stores.get(o.storeId);
		return obj("id", o.id, "uid", o.uid, "store_id", o.storeId, "shopaddress", s == null ? "" : s.address,
				"totalprice", Db.money(o.total), "fareprice", Db.money(o.fare), "paytime", String.valueOf(o.paytime),
				"createtime", String.valueOf(o.createtime), "paymethod", o.paymethod, "status", o.status,
				"payprice", Db.money(o.payprice), "shopname", s == null ? "" : s.name, "balanceprice", Db.money(o.balance),
				"cashcouponprice", Db.money(o.cash), "type", o.type, "isluck", "0", "booktime", String.valueOf(o.booktime),
				"list", items(o), "address", o.address);
	}

	/** Newest first, paged. */
	private static Reply list(Db db, Req r, Predicate<Order> which) {
		db.user(r);
		List<JsonElement> rows = new ArrayList<>();
		for (int i = db.orders.size() - 1; i >= 0; i--) {
			if (which.test(db.orders.get(i))) rows.add(orderJson(db, db.orders.get(i)));
		}
		return page(rows, r);
	}

	/** The orders of one store: all of them for its merchant, the user's own for anyone else. */
	private static Reply shopOrderLists(Db db, Req r) {
		User u = db.user(r);
		Store s = db.store(r.p("id"));
		boolean owner = u.uid.equals(s.uid);
		return list(db, r, o -> o.storeId.equals(s.id) && (owner || o.uid.equals(u.uid)));
	}

	private static Reply deleteOrder(Db db, Req r) {
		Order o = order(db, r, db.user(r));
		if (!o.status.equals("0")) {
			throw new Refused(1, "已支付的订单不能删除");
		}
		db.orders.remove(o);
		return ok(null, "订单已取消");
	}
}
