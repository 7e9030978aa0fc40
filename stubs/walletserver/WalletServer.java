/*
 * Stand-in for the app's wallet server (a stand-in, not the real one): the RRQWalletService calls of
 * shared/API.md, the images it holds, the about page and the update package. JDK only, state in
 * memory, seeded from seed.txt; SMS codes are made here and written to stdout instead of being sent.
 * Run: java walletserver.WalletServer [port=8080] [seed=stubs/walletserver/seed.txt]
 */
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WalletServer {
	static class Acct { int id, type; String mobile, pwd, name, pay, icon = "", licence = "", token; BigDecimal bal, pts; }
	static class Tx { long time = System.currentTimeMillis(); int state; Acct from, to; BigDecimal amt; String phone = ""; }
	static class Card { int id, bankId; Acct owner; String name, card, open; }
	static class Msg { int id; Acct owner; String[] notice; boolean read; }
	static class Refuse extends RuntimeException { Refuse(String m) { super(m); } }

	final List<Acct> accts = new ArrayList<>();
	final List<Tx> txs = new ArrayList<>();
	final List<Card> cards = new ArrayList<>();
	final List<Msg> msgs = new ArrayList<>();
	final List<String[]> notices = new ArrayList<>(), orders = new ArrayList<>(), providerOrders = new ArrayList<>(), feedback = new ArrayList<>();
	final Map<Integer, String> banks = new LinkedHashMap<>();
	final List<String> banners = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	/** The SMS code last sent to each mobile, until a call takes it. */
	final Map<String, String> codes = new HashMap<>();
	final SecureRandom rnd = new SecureRandom();
	BigDecimal ratio, pointRatio;
	String version, pkg, host;
	int seq;
	Map<String, String> p;
	HttpServer http;

	public static void main(String[] a) throws IOException {
		WalletServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080, Paths.get(a.length > 1 ? a[1] : "stubs/walletserver/seed.txt"));
		System.out.println("wallet server stand-in on http://127.0.0.1:" + s.port() + "/");
	}

	/** Starts on 127.0.0.1 (port 0 picks a free one) with the seed file at stubs/walletserver/seed.txt. */
	public static WalletServer start(int port) throws IOException {
		return start(port, Paths.get("stubs/walletserver/seed.txt"));
	}

	public static WalletServer start(int port, Path seed) throws IOException {
		WalletServer s = new WalletServer();
		s.load(seed);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void load(Path seed) throws IOException {
		Path dir = seed.toAbsolutePath().getParent();
		for (String line : Files.readAllLines(seed, UTF_8)) {
			line = line.replaceAll("#.*", "").trim();
			if (line.isEmpty())
				continue;
			String[] f = line.split("\\s+", line.startsWith("notice") ? 4 : 8);
			switch (f[0]) {
			case "account":
				add(f[1], f[2], Integer.parseInt(f[3]), f[4], f[5]).bal = new BigDecimal(f[6]);
				accts.get(accts.size() - 1).pts = new BigDecimal(f[7]);
				break;
			case "bank": banks.put(Integer.parseInt(f[1]), f[2]); break;
			case "banner": banners.add(f[1]); files.put(f[1], Files.readAllBytes(dir.resolve(f[1]))); break;
			case "notice": notices.add(new String[] { f[1], f[2], f[3] }); break;
			case "ratio": ratio = new BigDecimal(f[1]); break;
			case "pointRatio": pointRatio = new BigDecimal(f[1]); break;
			case "version": version = f[1]; pkg = f[2]; files.put(pkg, Files.readAllBytes(dir.resolve(pkg))); break;
			default: throw new IOException("seed: unknown line " + line);
			}
		}
		for (Acct a : accts)
			deliver(a);
	}

	Acct add(String mobile, String pwd, int type, String name, String pay) {
		Acct a = new Acct();
		a.id = ++seq;
		a.mobile = mobile; a.pwd = pwd; a.type = type; a.name = name; a.pay = pay;
		a.bal = a.pts = BigDecimal.ZERO;
		accts.add(a);
		return a;
	}

	void deliver(Acct a) {
		for (String[] n : notices) {
			Msg m = new Msg();
			m.id = ++seq; m.owner = a; m.notice = n;
			msgs.add(m);
		}
	}

	synchronized void handle(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().replaceFirst("^/RRQWalletService/", ""), type = "application/json; charset=utf-8";
		byte[] out;
		int st = 200;
		try {
			if (x.getRequestMethod().equals("GET")) {
				if (name.equals("framework/AboutOut")) {
					out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body><h3>关于我们</h3><p>最新版本："
							+ version + "</p><p>已有 " + accts.size() + " 位用户在使用。</p></body></html>").getBytes(UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					out = files.get(name);
					type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/vnd.android.package-archive";
				}
			} else {
				p = new HashMap<>();
				String q = x.getRequestURI().getRawQuery(), body = new String(x.getRequestBody().readAllBytes(), UTF_8);
				for (String kv : ((q == null ? "" : q) + "&" + body).split("&")) {
					String[] f = kv.split("=", 2);
					if (!f[0].isEmpty())
						p.put(URLDecoder.decode(f[0], UTF_8), f.length > 1 ? URLDecoder.decode(f[1], UTF_8) : "");
				}
				host = x.getRequestHeaders().getFirst("Host");
				Object r;
				try {
					r = call(name);
				} catch (Refuse e) {
					Map<String, Object> m = m("code", 101, "msg", e.getMessage());
					if (name.equals("userLogin"))
						m.put("isDebug", 0);
					if (name.equals("transactionList")) {
						m.put("totleShou", "0");
						m.put("totleZhicu", "0");
					}
					r = m;
				}
				if (r instanceof String)
					type = "text/plain; charset=utf-8";
				out = r == null ? null : (r instanceof String ? (String) r : json(r)).getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			st = 500;
			out = e.toString().getBytes(UTF_8);
		}
		if (out == null) {
			st = 404;
			out = "not found".getBytes(UTF_8);
			type = "text/plain; charset=utf-8";
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(st, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** One RRQWalletService call on the parameters in p: a Map answered as JSON, a String as plain text, null if unknown. */
	Object call(String method) {
		Acct a, b;
		BigDecimal n;
		switch (method) {
		case "userLogin":
			a = find(q("mobile"), q("type"));
			if (a == null)
				throw new Refuse("账号不存在");
			if (!q("token").isEmpty() && !q("token").equals(a.token))
				throw new Refuse("登录已失效，请重新登录");
			if (q("token").isEmpty() && !a.pwd.equals(q("pwd")))
				throw new Refuse("密码错误");
			if (a.token == null)
				a.token = new BigInteger(128, rnd).toString(16);
			return ok("登录成功", "isDebug", 0, "results", m("userId", "" + a.id, "userName", a.name, "mobile", a.mobile, "icon", a.icon,
					"paymentPwd", a.pay, "integral", s(a.pts), "balance", s(a.bal), "token", a.token));
		case "userRegister":
			mobile(q("mobile"));
			if (!q("userType").matches("[12]"))
				throw new Refuse("用户类型不正确");
			if (find(q("mobile"), q("userType")) != null)
				throw new Refuse("该手机号已注册");
			if (q("pwd").isEmpty() || q("name").isEmpty())
				throw new Refuse("请填写登录密码和昵称");
			payPwd(q("pwdPay"));
			String lic = "";
			if (q("userType").equals("2")) {
				if (q("imgLicense").isEmpty())
					throw new Refuse("商家须上传营业执照");
				lic = store(q("imgLicense"));
			}
			code(q("mobile"));
			a = add(q("mobile"), q("pwd"), Integer.parseInt(q("userType")), q("name"), q("pwdPay"));
			a.licence = lic;
			deliver(a);
			return ok("注册成功");
		case "sendIdentifyingCode":
			mobile(q("mobile"));
			codes.put(q("mobile"), "" + (1000 + rnd.nextInt(9000)));
			System.out.println("code " + codes.get(q("mobile")) + " for " + q("mobile"));
			return ok("验证码已发送");
		case "forgetPwd":
			a = find(q("mobile"), q("type"));
			if (a == null)
				throw new Refuse("账号不存在");
			nonEmpty(q("pwd"), "请输入新密码");
			code(q("mobile"));
			a.pwd = q("pwd");
			a.token = null;
			return ok("密码已重置，请重新登录");
		case "userInformation":
			return ok("", "results", card(user()));
		case "userbalance":
			return ok("", "results", m("balance", s(user().bal)));
		case "userIntegral":
			return ok("", "results", m("integral", s(user().pts)));
		case "bannerList":
			List<Object> l = new ArrayList<>();
			for (int i = 0; i < banners.size(); i++)
				l.add(m("img", banners.get(i), "bannerId", "" + (i + 1)));
			return ok("", "results", l);
		case "versionInformation":
			if (cmp(version, q("version")) <= 0)
				throw new Refuse("已是最新版本");
			return ok("发现新版本 " + version, "url", "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/RRQWalletService/" + pkg);
		case "transactionList":
			return bill(user(), q("yearMonth"));
		case "isReadMessage": {
			Acct u = user();
			return ok("", "isAlreadyRead", msgs.stream().anyMatch(m -> m.owner == u && !m.read) ? "1" : "0");
		}
		case "alertIcon":
			a = user();
			a.icon = store(q("icon"));
			return ok("头像修改成功");
		case "MyAccountsList":
			a = user();
			List<Acct> to = new ArrayList<>();
			for (int i = txs.size() - 1; i >= 0; i--)
				if (txs.get(i).state == 4 && txs.get(i).from == a && !to.contains(txs.get(i).to))
					to.add(txs.get(i).to);
			return ok("", "results", to.stream().map(this::card).toList());
		case "searchMobileUser":
			mobile(q("mobile"));
			a = find(q("mobile"), "1");
			a = a == null ? find(q("mobile"), "2") : a;
			if (a == null)
				throw new Refuse("该手机号未注册");
			return ok("", "results", card(a));
		case "transferCount":
		case "userPayment":
			boolean tr = method.equals("transferCount");
			a = user();
			b = byId(q(tr ? "recUserId" : "usId"));
			if (b == null)
				throw new Refuse("收款账户不存在");
			if (b == a)
				throw new Refuse(tr ? "不能给自己转账" : "不能向自己付款");
			if (!a.pay.equals(q("pwdPay")))
				throw new Refuse("支付密码不正确");
			n = take(a, amount(tr ? "money" : "price"));
			b.bal = b.bal.add(n);
			tx(tr ? 4 : 5, a, b, n);
			return ok((tr ? "已向" + b.name + "转账" : "已向" + b.name + "付款") + s(n) + "V特");
		case "exhcangeRatio":
			return ok("", "ratio", ratio.doubleValue());
		case "integralRatio":
			user();
			return ok("", "ratio", pointRatio.doubleValue());
		case "chongzhi":
			boolean good = q("telNum").matches("\\d{11}") && q("money").matches("\\d+(\\.\\d+)?") && new BigDecimal(q("money")).signum() > 0;
			providerOrders.add(new String[] { q("orderid"), q("telNum"), q("money"), good ? "accepted" : "refused" });
			return good ? "0" : "1";
		case "rechargeCard":
			a = user();
			mobile(q("telNum"));
			tx(6, a, null, take(a, amount("money").multiply(ratio))).phone = q("telNum");
			return ok("手机充值成功");
		case "generateOrder":
			a = user();
			n = amount("money");
			String num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
			orders.add(new String[] { num, "" + a.id, s(n), "pending" });
			return ok("", "results", m("orderNum", num));
		case "userTiXian": {
			Acct u = user();
			n = amount("money");
			if (q("type").equals("1"))
				nonEmpty(q("alipayAccount"), "请填写支付宝账号");
			else if (!q("type").equals("2") || cards.stream().noneMatch(c -> c.owner == u && c.card.equals(q("bankCard"))))
				throw new Refuse("银行卡不存在");
			tx(3, u, null, take(u, n));
			return ok("提现申请已提交");
		}
		case "userBankList": {
			Acct u = user();
			return ok("", "results", cards.stream().filter(c -> c.owner == u).map(c -> m("bindBankId", "" + c.id, "bankId", "" + c.bankId,
					"bankName", banks.get(c.bankId), "bankCard", c.card, "name", c.name, "openAccountBank", c.open)).toList());
		}
		case "deleteBankCard": {
			Acct u = user();
			if (!cards.removeIf(c -> c.owner == u && ("" + c.id).equals(q("bindBankId"))))
				throw new Refuse("银行卡不存在");
			return ok("删除成功");
		}
		case "bankList":
			return ok("", "results", banks.entrySet().stream().map(e -> m("bankId", "" + e.getKey(), "name", e.getValue())).toList());
		case "userBindBank":
			Card c = new Card();
			c.owner = user();
			if (!q("bankId").matches("\\d{1,9}") || !banks.containsKey(c.bankId = Integer.parseInt(q("bankId"))))
				throw new Refuse("银行不存在");
			if (!q("bankCard").matches("\\d{12,19}"))
				throw new Refuse("银行卡号不正确");
			c.name = nonEmpty(q("name"), "请填写持卡人姓名");
			c.card = q("bankCard");
			c.open = q("openAccountBank");
			c.id = ++seq;
			cards.add(c);
			return ok("添加成功");
		case "integralCard":
			a = user();
			n = amount("integral");
			if (a.pts.compareTo(n) < 0)
				throw new Refuse("积分不足");
			a.pts = a.pts.subtract(n);
			BigDecimal v = n.multiply(pointRatio);
			a.bal = a.bal.add(v);
			tx(1, a, null, v);
			return ok("兑换成功，获得" + s(v) + "V特");
		case "messgeList": {
			Acct u = user();
			int page = Math.max(1, num(q("pageNum"))), size = Math.max(1, num(q("pageSize")));
			return ok("", "results", msgs.stream().filter(m -> m.owner == u)
					.sorted(Comparator.comparing((Msg m) -> m.notice[0]).thenComparing(m -> m.id).reversed())
					.skip((long) (page - 1) * size).limit(size).map(m -> m("messageId", "" + m.id, "title", m.notice[1], "content", m.notice[2],
							"createDate", m.notice[0], "isRead", m.read ? "1" : "0")).toList());
		}
		case "messageDtl":
			Msg g = msgs.stream().filter(m -> ("" + m.id).equals(q("messageId"))).findFirst().orElseThrow(() -> new Refuse("公告不存在"));
			g.read = true;
			return ok("", "results", m("title", g.notice[1], "content", g.notice[2], "createDate", g.notice[0]));
		case "alertPwd":
			a = user();
			if (!a.pwd.equals(q("oldPwd")))
				throw new Refuse("原密码不正确");
			a.pwd = nonEmpty(q("newPwd"), "请输入新密码");
			a.token = null;
			return ok("密码修改成功");
		case "alertPayamentPwd":
			a = user();
			payPwd(q("pwdPay"));
			code(a.mobile);
			a.pay = q("pwdPay");
			return ok("支付密码修改成功");
		case "alertMobile":
			mobile(q("newMobile"));
			List<Acct> own = accts.stream().filter(x -> x.mobile.equals(q("mobile"))).toList();
			if (own.isEmpty())
				throw new Refuse("账号不存在");
			for (Acct x : own)
				if (find(q("newMobile"), "" + x.type) != null)
					throw new Refuse("新手机号已被注册");
			code(q("mobile"));
			own.forEach(x -> x.mobile = q("newMobile"));
			return ok("手机号修改成功");
		case "alertUser":
			user().name = nonEmpty(q("name"), "请输入昵称");
			return ok("昵称修改成功");
		case "feedBack":
			feedback.add(new String[] { "" + user().id, nonEmpty(q("content"), "请填写反馈内容") });
			return ok("感谢您的反馈");
		}
		return null;
	}

	/** transactionList: the month's transactions of a, by day newest first, with each day's and the month's income and spending. */
	Map<String, Object> bill(Acct a, String ym) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		TreeMap<String, List<Tx>> days = new TreeMap<>(Comparator.reverseOrder());
		for (Tx t : txs)
			if ((t.from == a || t.to == a) && f.format(new Date(t.time)).startsWith(ym + "-"))
				days.computeIfAbsent(f.format(new Date(t.time)), k -> new ArrayList<>()).add(0, t);
		BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
		List<Object> res = new ArrayList<>();
		for (Map.Entry<String, List<Tx>> d : days.entrySet()) {
			BigDecimal di = BigDecimal.ZERO, dout = BigDecimal.ZERO;
			List<Object> trades = new ArrayList<>();
			for (Tx t : d.getValue()) {
				if (t.to == a || t.state < 3)
					di = di.add(t.amt);
				else
					dout = dout.add(t.amt);
				Acct to = t.to == null ? t.from : t.to;
				trades.add(m("price", s(t.amt), "state", t.state, "userId", "" + t.from.id, "userName", t.from.name, "recUserName", to.name,
						"icon", t.from.icon, "recIcon", to.icon, "phone", t.phone));
			}
			in = in.add(di);
			out = out.add(dout);
			res.add(m("createTime", d.getKey(), "shou", s(di), "zhicu", s(dout), "tradeArray", trades));
		}
		return ok("", "totleShou", s(in), "totleZhicu", s(out), "results", res);
	}

	String q(String k) {
		return p.getOrDefault(k, "");
	}

	Acct find(String mobile, String type) {
		return accts.stream().filter(a -> a.mobile.equals(mobile) && ("" + a.type).equals(type)).findFirst().orElse(null);
	}

	Acct byId(String id) {
		return accts.stream().filter(a -> ("" + a.id).equals(id)).findFirst().orElse(null);
	}

	Acct user() {
		Acct a = byId(q("userId"));
		if (a == null)
			throw new Refuse("用户不存在");
		return a;
	}

	/** Takes the SMS code last sent to the mobile; refuses a missing or other code. */
	void code(String mobile) {
		if (q("code").isEmpty() || !q("code").equals(codes.get(mobile)))
			throw new Refuse("验证码不正确");
		codes.remove(mobile);
	}

	Map<String, Object> card(Acct a) {
		return m("userId", "" + a.id, "userName", a.name, "mobile", a.mobile, "icon", a.icon);
	}

	static void mobile(String s) {
		if (!s.matches("\\d{11}"))
			throw new Refuse("手机号须为11位数字");
	}

	static String payPwd(String s) {
		if (!s.matches("\\d{6}"))
			throw new Refuse("支付密码须为6位数字");
		return s;
	}

	static String nonEmpty(String s, String why) {
		if (s.trim().isEmpty())
			throw new Refuse(why);
		return s;
	}

	static int num(String s) {
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : 0;
	}

	BigDecimal amount(String k) {
		BigDecimal n;
		try {
			n = new BigDecimal(q(k).trim());
		} catch (NumberFormatException e) {
			throw new Refuse("金额格式不正确");
		}
		if (n.signum() <= 0)
			throw new Refuse("金额必须大于0");
		return n;
	}

	static BigDecimal take(Acct a, BigDecimal n) {
		if (a.bal.compareTo(n) < 0)
			throw new Refuse("余额不足");
		a.bal = a.bal.subtract(n);
		return n;
	}

	Tx tx(int state, Acct from, Acct to, BigDecimal n) {
		Tx t = new Tx();
		t.state = state; t.from = from; t.to = to; t.amt = n;
		txs.add(t);
		return t;
	}

	/** Keeps an uploaded image (Base64 of its bytes) and gives the name it is served under. */
	String store(String b64) {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			b = new byte[0];
		}
		if (b.length == 0)
			throw new Refuse("图片上传失败");
		String name = "img" + (++seq) + ".jpg";
		files.put(name, b);
		return name;
	}

	static int cmp(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(part(x, i), part(y, i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	static long part(String[] v, int i) {
		String d = i < v.length ? v[i].replaceAll("\\D", "") : "";
		return d.isEmpty() ? 0 : Long.parseLong(d.substring(0, Math.min(d.length(), 18)));
	}

	static String s(BigDecimal n) {
		return n.stripTrailingZeros().toPlainString();
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String msg, Object... kv) {
		Map<String, Object> m = m("code", 100, "msg", msg);
		m.putAll(m(kv));
		return m;
	}

	static String json(Object o) {
		if (o instanceof Map<?, ?> mp) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			mp.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
			return j.toString();
		}
		if (o instanceof Collection<?> l) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			l.forEach(v -> j.add(json(v)));
			return j.toString();
		}
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}
}
