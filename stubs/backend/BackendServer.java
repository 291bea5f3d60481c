/* Stand-in for the app's backend server (https://api.service.example): the endpoints the app calls, with in-memory state seeded from seed.json. */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BackendServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final String[] IMG = {"imageNameFirst", "imageNameSecond", "imageNameThree", "imageNameFour", "imageNameFive"}, TYPE = {"typeId", "typeName", "PId"};

	private final JsonObject seed;
	private final JsonArray customers, cars, coupons, appts, comments, repComments, helps = new JsonArray();
	private final Map<String, JsonObject> types = new HashMap<>(), goods = new HashMap<>();
	private final Map<String, String> checkNums = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Set<String> usedCodes = new HashSet<>();
	private final Random random = new Random();
	private int seq = 10000;
	private HttpServer server;

	private BackendServer() throws IOException {
		seed = JsonParser.parseString(Files.readString(Path.of(System.getProperty("chezhu.seed", "stubs/backend/seed.json")))).getAsJsonObject();
		customers = arr(seed, "customers");
		cars = arr(seed, "cars");
		coupons = arr(seed, "coupons");
		comments = arr(seed, "comments");
		repComments = arr(seed, "repairComments");
		appts = new JsonArray();
		for (JsonElement b : arr(seed, "brands")) {
			index(o(b), null);
		}
		for (JsonElement l : arr(seed, "goodsLevels")) {
			for (JsonElement g : arr(o(l), "goods")) {
				goods.put(s(o(g), "goodsId"), J("goodsId", s(o(g), "goodsId"), "goodsName", s(o(g), "goodsName"),
						"salePrice", s(o(g), "salePrice"), "TGoodSort", J("sortId", s(o(l), "sortId"), "sortName", s(o(l), "sortName"))));
			}
		}
		LocalDate today = LocalDate.now();
		for (JsonElement k : coupons) {
			o(k).addProperty("validDate", today.minusDays(7) + "T00:00:00");
			o(k).addProperty("expireDate", today.plusDays(o(k).get("days").getAsInt()) + "T23:59:59");
		}
		for (JsonElement e : arr(seed, "appointments")) {
			JsonObject x = o(e);
			LocalDate day = today.plusDays(x.get("day").getAsInt());
			String shop = s(x, "companyId"), price = s(x, "price");
			JsonObject prod = shop == null ? homeProd(s(x, "servProductId")) : product(shop(shop), s(x, "servProductId"));
			JsonObject a = appt(s(x, "customerId"), car(s(x, "carId")), shop, servProd(prod, price), price, day, s(x, "hour"), s(x, "repairId"));
			a.addProperty("appointId", s(x, "appointId"));
			a.addProperty("created", day + "T09:00:00");
			a.addProperty("status", s(x, "status"));
			if (x.has("goods")) {
				a.add("goods", x.get("goods"));
			}
			if ("3".equals(s(x, "status"))) {
				paid(a, day + "T17:00:00");
			}
		}
	}

	public static BackendServer start(int port) {
		try {
			BackendServer b = new BackendServer();
			b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			b.server.createContext("/", b::handle);
			b.server.start();
			return b;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The feedback saved by saveHelp, for tests. */
	public synchronized JsonArray getHelps() {
		return helps;
	}

	/** The SMS code sent to the phone and not yet used, as the phone receives it; for tests. */
	public synchronized String getCheckNum(String phone) {
		return checkNums.get(phone);
	}

	public static void main(String[] args) {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend listening on http://127.0.0.1:" + b.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		if (ct == null || !ct.startsWith("multipart/")) {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		JsonObject r;
		int code = 200;
		try {
			synchronized (this) {
				r = route(ex.getRequestURI().getPath(), p, ct, body);
			}
			if (r == null) {
				code = 404;
				r = J("message", "no such endpoint");
			}
		} catch (RuntimeException e) {
			code = 500;
			r = J("message", String.valueOf(e));
		}
		byte[] out = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private JsonObject route(String path, Map<String, String> p, String ct, byte[] body) {
		JsonObject cu = customer(p.get("customerId"));
		String cid = s(cu, "customerId");
		switch (path) {
		case "/carLmember/sendCheckNum.do": {
			String code = String.format("%06d", random.nextInt(1000000));
			checkNums.put(p.getOrDefault("tcustomer.mobilePhone", ""), code);
			return J("message", "短信验证码已发送");
		}
		case "/carLmember/memberLogin.do": {
			String phone = p.getOrDefault("tcustomer.mobilePhone", ""), sent = checkNums.get(phone);
			if (phone.isEmpty() || sent == null || !sent.equals(p.get("tcustomer.checkNum"))) {
				return J("tcustomer", new JsonObject(), "isFirst", 1, "message", sent == null ? "请先获取短信验证码" : "错误的手机验证码，请重新输入");
			}
			checkNums.remove(phone);
			JsonObject c = find(customers, "mobilePhone", phone);
			if (c == null) {
				customers.add(c = J("customerId", id(), "customerName", phone, "sex", "1", "mobilePhone", phone, "balance", "0", "push", new JsonObject()));
			}
			return J("tcustomer", cust(c), "isFirst", carsOf(s(c, "customerId")).isEmpty() ? 1 : 0, "message", "登录成功");
		}
		case "/carLmember/saveCarInfo.do": {
			String no = p.getOrDefault("tcar.lisenseNo", "");
			String msg = cu == null ? "用户不存在" : no.isEmpty() ? "请填写车牌号码" : !types.containsKey(p.get("tcar.certType")) ? "请选择车型"
					: cars.asList().stream().anyMatch(c -> no.equals(s(o(c), "lisenseNo")) && !o(c).has("deleted")) ? "该车牌号已被登记" : null;
			if (msg != null) {
				return J("tcar", new JsonObject(), "message", msg);
			}
			JsonObject car = J("carId", id(), "customerId", cid, "lisenseNo", no, "carBrand", p.get("tcar.carBrand"), "certType", p.get("tcar.certType"),
					"carStyle", p.get("tcar.carStyle"));
			cars.add(car);
			return J("tcar", tcar(car), "message", "保存成功");
		}
		case "/carLmember/deleteCarRel.do": {
			JsonObject car = car(p.get("carId"));
			if (car == null) {
				return J("operFlag", 0, "message", "车辆不存在");
			}
			car.addProperty("deleted", true);
			return J("operFlag", 1, "message", "删除成功");
		}
		case "/carLmember/queryCarsByCust.do":
		case "/carLmember/queryCarsByCustPrice.do": {
			JsonObject prod = null;
			for (JsonElement e : shop(p.get("companyId")) == null ? new JsonArray() : arr(shop(p.get("companyId")), "products")) {
				if (s(o(e), "servType").equals(p.get("servType"))) {
					prod = o(e);
				}
			}
			JsonArray l = new JsonArray();
			for (JsonObject car : carsOf(cid)) {
				JsonObject t = tcar(car);
				if (prod != null) {
					t.addProperty("memberPrice", s(prod, "disPoint"));
					t.addProperty("normalPrice", s(prod, "normalPoint"));
				}
				l.add(t);
			}
			return J("carList", l);
		}
		case "/carLmember/searchNodeMap.do": {
			double[] pos = pos(p);
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : arr(seed, "shops")) {
				JsonObject c = company(o(e));
				c.addProperty("distance", km(pos, d(s(c, "latItude")), d(s(c, "longItude"))));
				l.add(c);
			}
			l.sort(Comparator.comparingDouble(c -> d(s(c, "distance"))));
			return J("dataList", GSON.toJsonTree(l));
		}
		case "/carLmember/toOneNode.do":
		case "/carLmember/companyDtl.do": {
			JsonObject sh = shop(p.get("companyId"));
			if (sh == null) {
				return J("message", "网点不存在");
			}
			String id = s(sh, "companyId");
			JsonArray prods = new JsonArray();
			for (JsonElement e : arr(sh, "products")) {
				JsonObject pr = o(e);
				int n = 0;
				for (JsonElement a : appts) {
					n += id.equals(s(o(a), "companyId")) && current(o(a)) && s(pr, "servProductId").equals(s(o(o(a), "prod"), "servProductId")) ? 1 : 0;
				}
				prods.add(J("disPoint", s(pr, "disPoint"), "normalPoint", s(pr, "normalPoint"), "notes", s(pr, "notes"), "appointCount", "" + n,
						"TServProduct", servProd(pr, s(pr, "disPoint"))));
			}
			int served = 0;
			for (JsonElement a : appts) {
				served += id.equals(s(o(a), "companyId")) && "3".equals(s(o(a), "status")) ? 1 : 0;
			}
			JsonObject co = company(sh);
			JsonObject r = J("companyId", id, "tcompany", co, "servLevel", s(co, "serveLevel"), "hasServed", "" + served);
			if (path.contains("companyDtl")) {
				r.add("dataList", commentsOf(id, null));
				return r;
			}
			String push = cu == null ? null : s(o(cu, "push"), id);
			return merge(r, J("hasAppoint", s(co, "hasAppoint"), "status", push == null ? "0" : push, "reducePoint", s(sh, "reducePoint"),
					"message", s(sh, "message"), "servProdList", prods));
		}
		case "/carLmember/queryComments.do":
			return J("commentList", commentsOf(p.get("companyId"), p.get("servProductId")));
		case "/carLmember/saveComment.do": {
			if (shop(p.get("companyId")) == null) {
				return J("operFlag", 0, "message", "网点不存在");
			}
			JsonObject c = J("commentId", id(), "companyId", p.get("companyId"), "servProductId", p.get("comment.servProductId"), "carId", p.get("comment.carId"),
					"servLevel", p.get("comment.servLevel"), "commentNote", p.get("comment.commentNote"), "commentDate", now());
			comments.add(c);
			return J("operFlag", 1, "message", "评价成功", "commentId", s(c, "commentId"));
		}
		case "/carLmember/appointServ.do":
		case "/carLmember/appointAgain.do": {
			JsonObject car = car(p.get("carId"));
			if (path.contains("appointServ")) {
				List<JsonObject> own = carsOf(cid);
				if (own.size() != 1) {
					return own.isEmpty() ? J("operFlag", 0, "message", "您还没有车辆，请先完善下车辆信息")
							: J("operFlag", 2, "message", "请选择要服务的车辆");
				}
				car = own.get(0);
			}
			JsonObject sh = shop(p.get("companyId")), pr = product(sh, p.get("servProductId"));
			if (car == null || pr == null) {
				return J("operFlag", 0, "message", "预约失败，车辆或服务不存在");
			}
			double dis = d(s(pr, "disPoint"));
			String price = money(dis - Math.min(d(s(sh, "reducePoint")), dis));
			JsonObject a = appt(s(car, "customerId"), car, s(sh, "companyId"), servProd(pr, price), price, LocalDate.now(), null, null);
			return J("operFlag", 1, "message", "预约成功，请于今日到店服务", "appointId", s(a, "appointId"));
		}
		case "/carLmember/queryMyAppoint.do":
			return orders(cid, 1, pos(p));
		case "/carLmember/outDataAppoint.do":
			return orders(cid, 2, null);
		case "/carLmember/queryPaymentByCust.do":
			return orders(cid, 3, null);
		case "/carLmember/queryAppointPaymentByCust.do":
			return orders(cid, 4, null);
		case "/carLmember/cancelAppoint.do": {
			JsonObject a = find(appts, "appointId", p.get("appointId"));
			if (a == null || !open(a)) {
				return J("operFlag", 0, "message", a == null ? "预约不存在" : "该预约已支付或已取消");
			}
			a.addProperty("status", "4");
			return J("operFlag", 1, "message", "取消预约成功");
		}
		case "/carLmember/arriveChangeAppoint.do": {
			int n = 0;
			for (JsonElement e : appts) {
				JsonObject a = o(e);
				if (current(a) && "1".equals(s(a, "status")) && s(a, "carId").equals(p.get("carId")) && p.getOrDefault("companyId", "").equals(s(a, "companyId"))) {
					a.addProperty("status", "2");
					n++;
				}
			}
			return J("operFlag", n > 0 ? 1 : 0);
		}
		case "/carLmember/saveCustomerInfo.do":
			if (cu == null) {
				return J("operFlag", 0, "message", "用户不存在");
			}
			cu.addProperty("customerName", p.getOrDefault("tcustomer.customerName", ""));
			cu.addProperty("sex", p.getOrDefault("tcustomer.sex", "1"));
			return J("operFlag", 1, "tcustomer", cust(cu), "message", "保存成功");
		case "/carLmember/queryyue.do":
			return J("integPoint", cu == null ? "0" : s(cu, "balance"));
		case "/carLmember/queryDkList.do": {
			JsonArray l = new JsonArray();
			for (JsonElement e : coupons) {
				JsonObject k = o(e);
				if (s(k, "customerId").equals(cid) && !k.has("used")) {
					l.add(J("custTickId", s(k, "tkId"), "status", "0",
							"TDiscountTick", J("tkId", s(k, "tkId"), "tickName", s(k, "tickName"), "disPoint", s(k, "disPoint"), "validDate", s(k, "validDate"),
									"expireDate", s(k, "expireDate"))));
				}
			}
			return J("dkList", l);
		}
		case "/carLmember/toPay.do":
		case "/carLmember/payWithOutAlipay.do":
		case "/carLmember/checkPayFlag.do":
		case "/carLmember/toWeiPay.do":
			return pay(path, p);
		case "/carLmember/chzhServPhone.do":
			return J("servPhone", s(seed, "servPhone"));
		case "/carLmember/contactUs.do":
			return J("cu", seed.get("contact"));
		case "/carLmember/saveHelp.do":
			if (cu == null) {
				return J("operFlag", 0, "message", "用户不存在");
			}
			helps.add(J("customerId", cid, "helpTye", p.get("help.helpTye"), "title", p.get("help.title"), "notes", p.get("help.notes"), "createTime", now()));
			return J("operFlag", 1, "message", "感谢您的反馈");
		case "/carLmember/toCustPushManger.do": {
			JsonArray l = new JsonArray();
			for (Map.Entry<String, JsonElement> e : cu == null ? new JsonObject().entrySet() : o(cu, "push").entrySet()) {
				l.add(J("status", e.getValue().getAsString(), "tcompany", company(shop(e.getKey()))));
			}
			return J("dataList", l);
		}
		case "/carLmember/setCompanyPush.do":
		case "/carLmember/cancelCompanyPush.do":
			if (cu == null || shop(p.get("companyId")) == null) {
				return J("operFlag", 0, "message", "用户或网点不存在");
			}
			o(cu, "push").addProperty(p.get("companyId"), path.contains("set") ? "1" : "0");
			return J("operFlag", 1);
		case "/carLmember/cancelAllPush.do":
			if (cu == null) {
				return J("operFlag", 0, "message", "用户不存在");
			}
			for (Map.Entry<String, JsonElement> e : o(cu, "push").entrySet()) {
				e.setValue(GSON.toJsonTree("0"));
			}
			return J("operFlag", 1);
		case "/carLmember/queryMessage.do": {
			JsonArray all = arr(seed, "messages"), l = new JsonArray();
			int size = 10, page = Math.max(1, (int) d(p.get("pageBean.pageIndex"))), n = all.size();
			for (int i = n - 1 - (page - 1) * size; i >= 0 && i >= n - page * size; i--) {
				JsonObject m = o(all.get(i));
				l.add(J("msgTitle", s(m, "msgTitle"), "msgBody", s(m, "msgBody"), "createTime", s(m, "createTime"), "sendCom", company(shop(s(m, "companyId")))));
			}
			return J("dataList", l, "pageB", page(page, size, n));
		}
		case "/carLmember/queryBusyTb.do": {
			String dt = p.getOrDefault("dayTime", "");
			LocalDate day = day(dt, dt);
			JsonArray l = new JsonArray();
			for (int h = 8; h <= 19; h++) {
				String hh = String.format("%02d", h);
				l.add(J("time", hh + ":00", "isBusy", busy(p.get("repairId"), day, hh) ? "1" : "0"));
			}
			return J("dayTime", dt, "byTbList", l);
		}
		case "/carLajax/queryAppBrandList.do":
			return J("brandList", kids(arr(seed, "brands"), TYPE));
		case "/carLajax/queryAppCertTypeList.do":
			return J("certTypeList", kids(arr(types.get(p.get("brandId")), "list"), TYPE));
		case "/carLajax/queryAppThreeCarTypeList.do":
			return J("threeCarTypeList", kids(arr(types.get(p.get("certTypeId")), "list"), TYPE));
		case "/carLajax/queryGoodsLevelChain.do": {
			JsonObject st = types.get(p.get("dataId"));
			if (st == null || !st.has("servFee")) {
				return J("message", "未找到该车型");
			}
			JsonArray levels = new JsonArray(), one = new JsonArray();
			for (JsonElement l : arr(seed, "goodsLevels")) {
				JsonArray gl = new JsonArray();
				for (JsonElement g : arr(o(l), "goods")) {
					gl.add(goods.get(s(o(g), "goodsId")));
				}
				levels.add(J("TGoods", tgoods(s(o(gl.get(0)), "goodsId")), "amount", s(o(l), "amount"), "goodsRelId", s(o(l), "sortId"), "goodsList", gl));
			}
			JsonObject pk = o(seed, "onePrice");
			for (JsonElement i : arr(pk, "items")) {
				one.add(J("TGoods", tgoods(s(o(i), "goodsId")), "amount", s(o(i), "amount"), "TRepairPackpage", J("fixedPrice", s(pk, "fixedPrice"))));
			}
			return J("ctb", ctb(st), "servProductId", s(o(seed, "homeService"), "servProductId"), "servFeeTotal", s(st, "servFee"), "goodsLevelList", levels,
					"onePriceList", one);
		}
		case "/carLajax/queryMeirongList.do":
			return J("ctb", ctb(types.get(p.get("threeCarId"))), "servItemList", seed.get("beauty"));
		case "/carLajax/queryWhCarServFee.do": {
			JsonObject w = o(seed, "wash");
			return J("servProduct", J("servProductName", s(w, "servProductName"), "servFee", washFee(p.get("threeCarId")), "notes", s(w, "notes")));
		}
		case "/carLajax/checkExchangeCode.do": {
			String code = p.getOrDefault("disTick.TDiscountTick.exchangeCode", "").toUpperCase();
			String err = codeError(code);
			JsonObject k = find(arr(seed, "exchangeCodes"), "code", code);
			return err != null ? J("ctFlag", "0", "message", err) : J("ctFlag", "1", "disType", s(k, "disType"), "disPoints", s(k, "disPoints"), "message", "兑换码有效");
		}
		case "/carLajax/queryAppCountyList.do":
			return J("countyList", kids(arr(seed, "counties"), "countyId", "countyName"));
		case "/carLajax/queryCountyStreetList.do":
			return J("streetList", arr(find(arr(seed, "counties"), "countyId", p.get("countyId")), "streets"));
		case "/carLajax/queryAppRepairManPage.do": {
			JsonArray l = new JsonArray();
			for (JsonElement e : arr(seed, "repairs")) {
				JsonObject r = o(e);
				if (arr(r, "streets").contains(GSON.toJsonTree(p.get("streetCode"))) && (p.get("reType") == null || arr(r, "reTypes").contains(GSON.toJsonTree(p.get("reType"))))) {
					l.add(pick(r, "repairId", "headImg", "repairName", "brief", "repairCtName"));
				}
			}
			return J("repairManList", l);
		}
		case "/carLajax/toAppRepairManDtl.do": {
			JsonObject r = find(arr(seed, "repairs"), "repairId", p.get("repairId"));
			if (r == null) {
				return J("message", "技师不存在");
			}
			List<JsonObject> all = new ArrayList<>();
			for (JsonElement e : repComments) {
				if (s(r, "repairId").equals(s(o(e), "repairId"))) {
					all.add(0, o(e));
				}
			}
			int size = Math.max(1, (int) d(p.getOrDefault("pageB.pageSize", "10"))), page = Math.max(1, (int) d(p.get("pageB.pageIndex")));
			JsonArray l = new JsonArray();
			for (JsonObject c : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
				JsonObject x = J("TAppointment", J("appointId", s(c, "appointId"), "TCar", J("TCustomer", J("customerName", s(c, "customerName")))),
						"commentDate", s(c, "commentDate"), "commentLevel", s(c, "commentLevel"), "commentNote", s(c, "commentNote"));
				for (int i = 0; i < arr(c, "images").size(); i++) {
					x.add(IMG[i], arr(c, "images").get(i));
				}
				l.add(x);
			}
			return J("repair", pick(r, "headImg", "attendYear", "repairName", "brief", "repairCtName", "uploadIdPro"), "pageB", page(page, size, all.size()),
					"repairCommentList", l);
		}
		case "/carLajax/saveRepairManComment.do": {
			JsonObject a = find(appts, "appointId", p.get("appointId"));
			if (a == null) {
				return J("ctFlag", "0", "message", "订单不存在", "repairComment", J("commentId", ""));
			}
			JsonObject c = J("commentId", id(), "repairId", s(a, "repairId"), "appointId", s(a, "appointId"), "customerName", s(customer(s(a, "customerId")), "customerName"),
					"commentLevel", p.get("repairComment.commentLevel"), "commentNote", p.get("repairComment.commentNote"), "commentDate", now(), "images", new JsonArray());
			repComments.add(c);
			return J("ctFlag", "1", "message", "评价成功", "repairComment", pick(c, "commentId", "commentNote", "commentLevel"));
		}
		case "/carLajax/uploadServPictureAZ.do": {
			JsonObject c = find(repComments, "commentId", p.get("commentId"));
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int h = text.indexOf("filename=\"");
			if (c == null || h < 0 || ct == null || ct.indexOf("boundary=") < 0 || arr(c, "images").size() >= IMG.length) {
				return J("ctFlag", "0", "message", "上传失败");
			}
			String name = text.substring(h + 10, text.indexOf('"', h + 10));
			int from = text.indexOf("\r\n\r\n", h) + 4, to = text.indexOf("\r\n--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0], from);
			images.put(name, Arrays.copyOfRange(body, from, to));
			arr(c, "images").add(name);
			return J("ctFlag", "1", "message", "上传成功");
		}
		case "/carLajax/selfAppAppointServ.do":
		case "/carLajax/saveAppAppointServ.do":
			return appointHome(p);
		case "/carLajax/appointWashCar.do": {
			JsonObject car = car(p.get("appointment.TCar.carId"));
			String addr = p.getOrDefault("appointment.servAddress", "");
			if (car == null || addr.isEmpty()) {
				return J("ctFlag", "0", "message", car == null ? "请先完善下车辆信息" : "请填写服务地址");
			}
			String style = types.containsKey(p.get("car.carStyle")) ? p.get("car.carStyle") : s(car, "carStyle"), fee = washFee(style);
			JsonObject a = appt(s(car, "customerId"), car, null, servProd(o(seed, "wash"), fee), fee, LocalDate.now(), null, null);
			merge(a, J("servAddress", addr, "latItude", p.get("appointment.latItude"), "longItude", p.get("appointment.longItude")));
			return J("ctFlag", "1", "message", "预约成功", "appointment", J("appointId", s(a, "appointId")));
		}
		case "/carLajax/queryAddress.do": {
			String q = p.getOrDefault("searchAddress", "").trim();
			JsonArray l = new JsonArray();
			for (JsonElement e : arr(seed, "addresses")) {
				if (!q.isEmpty() && (s(o(e), "name").contains(q) || s(o(e), "district").contains(q))) {
					l.add(e);
				}
			}
			return J("resultAddress", GSON.toJson(J("status", 0, "result", l)));
		}
		default:
			return null;
		}
	}

	private JsonObject pay(String path, Map<String, String> p) {
		JsonObject a = find(appts, "appointId", p.get("appointId"));
		if (a == null) {
			return J("operFlag", 0, "message", "订单不存在");
		}
		JsonObject c = customer(s(a, "customerId"));
		if (path.contains("checkPayFlag")) {
			return J("operFlag", "3".equals(s(a, "status")) ? 1 : 0);
		}
		if (path.contains("toPay")) {
			return J("appointId", s(a, "appointId"), "payPoint", s(a, "price"), "integPoint", s(c, "balance"));
		}
		if (!open(a)) {
			return J("operFlag", 0, "message", "该订单已支付或已取消");
		}
		JsonObject k = find(coupons, "tkId", p.get("tkId"));
		if (p.get("tkId") != null && (k == null || !s(k, "customerId").equals(s(c, "customerId")) || k.has("used")
				|| LocalDateTime.parse(s(k, "expireDate")).isBefore(LocalDateTime.now()))) {
			return J("operFlag", 0, "message", "抵扣券不可用");
		}
		double need = Math.max(0, d(s(a, "price")) - (k == null ? 0 : d(s(k, "disPoint")))), balance = d(s(c, "balance"));
		if (path.contains("toWeiPay")) {
			String nonce = Long.toHexString(random.nextLong()), prepay = "wx" + a.get("appointId").getAsString() + System.currentTimeMillis(), ts = "" + System.currentTimeMillis() / 1000;
			return J("operFlag", 1, "xmlBody", "<appid>wxchezhu</appid><partnerid>1900000109</partnerid><prepayid>" + prepay + "</prepayid><package>Sign=WXPay</package><noncestr>"
					+ nonce + "</noncestr><timestamp>" + ts + "</timestamp><sign>" + Integer.toHexString((prepay + nonce + ts).hashCode()).toUpperCase() + "</sign><total_fee>"
					+ money(Math.max(0, need - balance)) + "</total_fee>");
		}
		if (need > balance) {
			return J("operFlag", 0, "message", "余额不足，请先充值或选择其他支付方式");
		}
		c.addProperty("balance", money(balance - need));
		if (k != null) {
			k.addProperty("used", true);
		}
		paid(a, now());
		return J("operFlag", 1, "message", "支付成功", "integPoint", s(c, "balance"));
	}

	private JsonObject appointHome(Map<String, String> p) {
		JsonObject car = car(p.get("car.carId"));
		String rid = p.getOrDefault("repairId", ""), code = p.get("disTick.TDiscountTick.exchangeCode"), hour = p.get("appointment.specificTime");
		hour = hour == null || !hour.matches("\\d{1,2}") ? null : String.format("%02d", Integer.parseInt(hour));
		LocalDate day = day(p.get("appointment.servTime"), p.get("appointment.appointDate"));
		String msg = car == null || !s(car, "customerId").equals(p.get("customer.customerId")) ? "请先完善下车辆信息" : hour == null ? "请选择服务时间"
				: day.isBefore(LocalDate.now()) ? "服务日期已过" : !rid.isEmpty() && find(arr(seed, "repairs"), "repairId", rid) == null ? "技师不存在"
				: busy(rid, day, hour) ? "该时段技师已有预约，请选择其他时间" : code == null ? null : codeError(code.toUpperCase());
		if (msg != null) {
			return J("ctFlag", "0", "message", msg);
		}
		String price = money(d(p.get("appointment.memberPoints")));
		JsonObject a = appt(s(car, "customerId"), car, null, servProd(homeProd(p.get("servProductId")), price), price, day, hour, rid.isEmpty() ? null : rid);
		a.addProperty("servAddress", p.get("appointment.servAddress"));
		JsonElement sel = JsonParser.parseString(p.getOrDefault("selectGoods", "[]"));
		for (JsonElement e : sel.isJsonArray() ? sel.getAsJsonArray() : new JsonArray()) {
			arr(a, "goods").add(J("goodsId", s(o(o(e), "TGoods"), "goodsId"), "buyNumber", s(o(e), "buyNumber"), "singlePrice", s(o(e), "singlePrice")));
		}
		if ("1".equals(p.get("isOnePrice"))) {
			for (JsonElement i : arr(o(seed, "onePrice"), "items")) {
				arr(a, "goods").add(J("goodsId", s(o(i), "goodsId"), "buyNumber", s(o(i), "amount"), "singlePrice", "0"));
			}
		}
		if (code != null) {
			usedCodes.add(code.toUpperCase());
		}
		return J("ctFlag", "1", "message", "预约成功", "appointment", J("appointId", s(a, "appointId")));
	}

	private JsonObject appt(String custId, JsonObject car, String shop, JsonObject prod, String price, LocalDate day, String hour, String repairId) {
		JsonObject a = J("appointId", id(), "customerId", custId, "carId", s(car, "carId"), "companyId", shop, "prod", prod, "price", price, "status", "1",
				"created", now(), "servDate", day.toString(), "hour", hour, "repairId", repairId, "goods", new JsonArray());
		appts.add(a);
		return a;
	}

	private void paid(JsonObject a, String when) {
		merge(a, J("status", "3", "consumePoint", s(a, "price"), "consumeDate", when));
	}

	/** kind 1: current, 2: expired, 3: paid, 4: paid home services (service records). */
	private JsonObject orders(String cid, int kind, double[] pos) {
		JsonArray l = new JsonArray();
		for (int i = appts.size() - 1; i >= 0; i--) {
			JsonObject a = o(appts.get(i));
			boolean paid = "3".equals(s(a, "status"));
			if (s(a, "customerId").equals(cid) && (kind == 1 ? current(a) : kind == 2 ? open(a) && !current(a)
					: paid && (kind == 3 || "5".equals(s(o(a, "prod"), "servType"))))) {
				l.add(order(a, pos));
			}
		}
		return J("dataList", l);
	}

	private JsonObject order(JsonObject a, double[] pos) {
		JsonObject car = find(cars, "carId", s(a, "carId")), sh = shop(s(a, "companyId")), rep = find(arr(seed, "repairs"), "repairId", s(a, "repairId"));
		String servTime = s(a, "hour") == null ? null : s(a, "servDate") + "T" + s(a, "hour") + ":00:00";
		JsonObject tApp = J("appointId", s(a, "appointId"), "appointDate", s(a, "created"), "appointServTime", servTime, "TRepair", pick(rep, "repairName", "headImg"));
		JsonArray ol = new JsonArray();
		for (JsonElement g : arr(a, "goods")) {
			ol.add(J("buyNumber", s(o(g), "buyNumber"), "singlePrice", s(o(g), "singlePrice"), "TGoods", tgoods(s(o(g), "goodsId")), "TAppointment", tApp));
		}
		String lat = sh != null ? s(sh, "latItude") : s(a, "latItude"), lng = sh != null ? s(sh, "longItude") : s(a, "longItude");
		return J("appointId", s(a, "appointId"), "status", s(a, "status"), "appointDate", s(a, "created"), "appointServTime", servTime, "memberPoints", s(a, "price"),
				"consumePoint", s(a, "consumePoint"), "consumeDate", s(a, "consumeDate"), "distance", pos == null || lat == null ? "0" : km(pos, d(lat), d(lng)),
				"brandName", name(s(car, "carBrand")), "certName", name(s(car, "certType")), "styleName", name(s(car, "carStyle")),
				"TCar", merge(tcar(car), J("TCustomer", cust(customer(s(a, "customerId"))))), "TCompany", sh == null ? null : company(sh), "TServProduct", a.get("prod"), "orderList", ol);
	}

	private boolean open(JsonObject a) {
		return "1".equals(s(a, "status")) || "2".equals(s(a, "status"));
	}

	private boolean current(JsonObject a) {
		return open(a) && !LocalDate.parse(s(a, "servDate")).isBefore(LocalDate.now());
	}

	private boolean busy(String repairId, LocalDate day, String hour) {
		for (JsonElement e : appts) {
			JsonObject a = o(e);
			if (repairId != null && repairId.equals(s(a, "repairId")) && day.toString().equals(s(a, "servDate")) && hour.equals(s(a, "hour")) && !"4".equals(s(a, "status"))) {
				return true;
			}
		}
		return false;
	}

	private String codeError(String code) {
		return find(arr(seed, "exchangeCodes"), "code", code) == null ? "兑换码无效" : usedCodes.contains(code) ? "该兑换码已使用" : null;
	}

	private JsonObject company(JsonObject sh) {
		String id = s(sh, "companyId");
		double sum = 0, min = Double.MAX_VALUE;
		int n = 0, ap = 0;
		for (JsonElement e : comments) {
			if (id.equals(s(o(e), "companyId"))) {
				sum += d(s(o(e), "servLevel"));
				n++;
			}
		}
		for (JsonElement e : arr(sh, "products")) {
			min = Math.min(min, d(s(o(e), "disPoint")));
		}
		for (JsonElement e : appts) {
			ap += id.equals(s(o(e), "companyId")) && current(o(e)) ? 1 : 0;
		}
		return merge(pick(sh, "companyId", "companyName", "shortName", "address", "imageName", "note", "latItude", "longItude"),
				J("serveLevel", n == 0 ? "0" : round(sum / n, 1), "priceNow", money(min), "hasAppoint", "" + ap));
	}

	private JsonArray commentsOf(String companyId, String servProductId) {
		JsonArray l = new JsonArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JsonObject c = o(comments.get(i));
			if (s(c, "companyId").equals(companyId) && (servProductId == null || servProductId.equals(s(c, "servProductId")))) {
				l.add(c);
			}
		}
		return l;
	}

	private JsonObject tcar(JsonObject car) {
		String style = name(s(car, "carStyle"));
		return car == null ? null : merge(pick(car, "carId", "lisenseNo", "carBrand", "certType", "carStyle"), J("brandName", name(s(car, "carBrand")),
				"certTypeName", name(s(car, "certType")), "carTypeName", name(s(car, "certType")) + (style == null ? "" : " " + style)));
	}

	private JsonObject tgoods(String id) {
		JsonObject g = goods.get(id);
		return g == null ? J("goodsId", id) : pick(g, "goodsId", "goodsName", "TGoodSort");
	}

	private JsonObject ctb(JsonObject style) {
		JsonObject model = style == null ? null : types.get(s(style, "PId"));
		return model == null ? null
				: J("firstLevelName", name(s(model, "PId")), "secondLevelName", s(model, "typeName"), "thirdLevelName", s(style, "typeName"));
	}

	private void index(JsonObject node, String parent) {
		node.addProperty("PId", parent);
		types.put(s(node, "typeId"), node);
		for (JsonElement k : arr(node, "list")) {
			index(o(k), s(node, "typeId"));
		}
	}

	private String name(String typeId) {
		return s(types.get(typeId), "typeName");
	}

	private String washFee(String styleId) {
		String fee = s(types.get(styleId), "washFee");
		return fee == null ? s(o(seed, "wash"), "servFee") : fee;
	}

	private JsonObject homeProd(String id) {
		JsonObject b = find(arr(seed, "beauty"), "servProductId", id);
		return b != null ? b : o(seed, "homeService");
	}

	private static JsonObject servProd(JsonObject pr, String price) {
		return merge(pick(pr, "servProductId", "servProductName", "servType", "notes"), J("consumePoint", price));
	}

	private JsonObject shop(String id) {
		return find(arr(seed, "shops"), "companyId", id);
	}

	private static JsonObject product(JsonObject shop, String id) {
		return shop == null ? null : find(arr(shop, "products"), "servProductId", id);
	}

	private static JsonObject cust(JsonObject c) {
		return pick(c, "customerId", "customerName", "sex", "mobilePhone");
	}

	private JsonObject customer(String id) {
		return find(customers, "customerId", id);
	}

	private JsonObject car(String id) {
		JsonObject c = find(cars, "carId", id);
		return c == null || c.has("deleted") ? null : c;
	}

	private List<JsonObject> carsOf(String cid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : cars) {
			if (s(o(e), "customerId").equals(cid) && !o(e).has("deleted")) {
				l.add(o(e));
			}
		}
		return l;
	}

	private String id() {
		return "" + ++seq;
	}

	private static JsonArray kids(JsonArray list, String... keys) {
		JsonArray l = new JsonArray();
		for (JsonElement e : list) {
			l.add(pick(o(e), keys));
		}
		return l;
	}

	private static JsonObject page(int page, int size, int rows) {
		return J("pageIndex", page, "pageSize", size, "rowCount", rows, "pageCount", (rows + size - 1) / size);
	}

	/** Position sent as msb.latItude/msb.longItude. */
	private static double[] pos(Map<String, String> p) {
		return new double[] {d(p.get("msb.latItude")), d(p.get("msb.longItude"))};
	}

	private static String km(double[] a, double lat, double lng) {
		double r = Math.PI / 180, x = Math.sin((lat - a[0]) * r / 2), y = Math.sin((lng - a[1]) * r / 2);
		return String.format(Locale.ROOT, "%.3f", 12742 * Math.asin(Math.sqrt(x * x + Math.cos(a[0] * r) * Math.cos(lat * r) * y * y)));
	}

	/** A day code "0".."3" counts from today; otherwise the yyyy-MM-dd date. */
	private static LocalDate day(String code, String date) {
		if (code != null && code.matches("\\d")) {
			return LocalDate.now().plusDays(Integer.parseInt(code));
		}
		return date != null && date.matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.parse(date) : LocalDate.now();
	}

	private static String now() {
		return LocalDateTime.now().format(TS);
	}

	private static String money(double v) {
		return round(v, 2);
	}

	private static String round(double v, int scale) {
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static double d(String v) {
		try {
			return Double.parseDouble(v);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void form(String q, Map<String, String> p) {
		if (q != null && !q.isEmpty()) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject o(JsonElement e) {
		return e.getAsJsonObject();
	}

	private static JsonObject o(JsonObject o, String k) {
		return o.getAsJsonObject(k);
	}

	private static JsonArray arr(JsonObject o, String k) {
		return o == null || !o.has(k) ? new JsonArray() : o.getAsJsonArray(k);
	}

	private static JsonObject find(JsonArray a, String k, String v) {
		for (JsonElement e : a) {
			if (v != null && v.equals(s(o(e), k))) {
				return o(e);
			}
		}
		return null;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (from != null && from.has(k) && !from.get(k).isJsonNull()) {
				o.add(k, from.get(k));
			}
		}
		return from == null ? null : o;
	}

	private static JsonObject merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			into.add(e.getKey(), e.getValue());
		}
		return into;
	}

	/** A JSON object from key/value pairs; null values are left out. */
	private static JsonObject J(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v != null) {
				o.addProperty((String) kv[i], v.toString());
			}
		}
		return o;
	}
}
