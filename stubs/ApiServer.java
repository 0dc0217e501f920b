// Stand-in for the decoration service's API server (with ver.php and the app-recommend page) and the IM server's file upload/download: in memory, seeded. Run: java stubs/ApiServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {
	static final String IMG_IP = "http://api.decoration-service.example/upload/";
	static final String IM_FILES = "http://chat-server.example:8484/im-server/files/";

	static class Pro {
		String id, phone, pwd, role, name, province, city, avatar, introduce, experience, charging, expert, consule, trading, browse, visitor, skStyle, skSpace;
		List<String> otherStyle = new ArrayList<String>(), otherSpace = new ArrayList<String>();
	}
	static class Cust { String id, nick, phone, avatar; }
	static class Group { String id, owner, name; boolean def; }
	static class Honor { String id, owner, name, img; }
	static class Case { String id, owner, name, status, community, style, houseType, price, thumb, thumbBig; Object albums; }
	static class Msg { String id, title, time, content; }
	static class Comment { String id, pro, mobile, content, grade, trustee, time, uname, ucommunity; }
	static class Community { String id, name, province, city, districtId, district, streetId, street, address, lon, lat; }

	static Map<String, String> styles, spaces, parts, houseTypes, prices, experiences, dict;
	static Map<String, Pro> pros;
	static Map<String, Cust> custs;
	static List<Group> groups;
	static Map<String, Map<String, String>> contacts; // owner -> (c_id -> g_id)
	static Map<String, List<String>> followers; // pro -> cu_ids, newest first
	static List<Honor> honors;
	static List<Case> cases;
	static List<Msg> msgs;
	static List<Comment> comments;
	static List<Community> communities;
	static List<String[]> feedbacks;
	static Map<String, byte[]> files = new HashMap<String, byte[]>();
	static int seq;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		seed();
		for (int port : new int[] { 80, 8484 }) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", ApiServer::serve);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("ApiServer listening on 127.0.0.1:80 and 127.0.0.1:8484");
	}

	// ---------- seed ----------

	static Map<String, String> dict(String first, String... names) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		int id = Integer.parseInt(first);
		for (String n : names) {
			m.put(String.valueOf(id++), n);
		}
		dict.putAll(m);
		return m;
	}

	static String image(String name, int rgb) {
		try {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, 96, 96);
			g.setColor(Color.WHITE);
			g.fillOval(24, 24, 48, 48);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			files.put("upload/" + name, out.toByteArray());
		} catch (Exception e) {
			files.put("upload/" + name, new byte[0]);
		}
		return IMG_IP + name;
	}

	static Pro pro(String id, String phone, String pass, String role, String name, String province, String city, String exp, String charging,
			String intro, String skStyle, String otherStyles, String skSpace, String otherSpaces, String consule, String trading, String visitor) {
		Pro p = new Pro();
		p.id = id; p.phone = phone; p.pwd = md5(pass); p.role = role; p.name = name; p.province = province; p.city = city;
		p.experience = exp; p.charging = charging; p.introduce = intro; p.expert = styles.get(skStyle);
		p.skStyle = skStyle; p.otherStyle.addAll(Arrays.asList(otherStyles.split(",")));
		p.skSpace = skSpace; p.otherSpace.addAll(Arrays.asList(otherSpaces.split(",")));
		p.consule = consule; p.trading = trading; p.visitor = visitor; p.browse = String.valueOf(Integer.parseInt(visitor) * 4);
		p.avatar = image("avatar_" + id + ".png", 0x3a7bd5 + Integer.parseInt(id) * 4000);
		pros.put(id, p);
		return p;
	}

	static Group group(String id, String owner, String name, boolean def) {
		Group g = new Group();
		g.id = id; g.owner = owner; g.name = name; g.def = def;
		groups.add(g);
		contacts.computeIfAbsent(owner, k -> new LinkedHashMap<String, String>());
		return g;
	}

	static String time(int minutesAgo) {
		return java.time.LocalDateTime.of(2024, 6, 1, 9, 30).minusMinutes(minutesAgo)
				.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	static void seed() {
		dict = new LinkedHashMap<String, String>();
		styles = dict("101", "现代简约", "中式", "欧式", "美式", "田园", "地中海", "混搭");
		spaces = dict("201", "客厅", "卧室", "餐厅", "厨房", "卫生间", "书房", "阳台", "儿童房");
		parts = dict("301", "背景墙", "吊顶", "玄关", "隔断", "飘窗", "橱柜");
		houseTypes = dict("401", "一室", "二室", "三室", "四室", "复式", "别墅");
		prices = dict("501", "5万以下", "5-10万", "10-20万", "20万以上");
		experiences = dict("601", "1-3年", "3-5年", "5-10年", "10年以上");

		communities = new ArrayList<Community>();
		String[][] cs = {
				{ "40001", "滨湖世纪城", "安徽", "合肥", "3401", "包河区", "340101", "滨湖街道", "徽州大道与紫云路交口", "117.290", "31.740" },
				{ "40002", "万科森林公园", "安徽", "合肥", "3402", "蜀山区", "340201", "南岗镇", "长江西路与黄山路交口", "117.150", "31.850" },
				{ "40003", "绿地国际花都", "安徽", "合肥", "3403", "瑶海区", "340301", "七里站街道", "站前路88号", "117.320", "31.880" },
				{ "40004", "山水华府", "安徽", "合肥", "3404", "政务区", "340401", "天鹅湖街道", "潜山路与习友路交口", "117.210", "31.810" },
				{ "40005", "翠屏新城", "江苏", "南京", "3201", "江宁区", "320101", "东山街道", "双龙大道1号", "118.830", "31.950" },
				{ "40006", "金地湖城大境", "江苏", "南京", "3202", "浦口区", "320201", "江浦街道", "浦珠北路59号", "118.620", "32.060" } };
		for (String[] c : cs) {
			Community m = new Community();
			m.id = c[0]; m.name = c[1]; m.province = c[2]; m.city = c[3]; m.districtId = c[4]; m.district = c[5];
			m.streetId = c[6]; m.street = c[7]; m.address = c[8]; m.lon = c[9]; m.lat = c[10];
			communities.add(m);
		}

		pros = new LinkedHashMap<String, Pro>();
		pro("10001", "13800000001", "design123", "1", "张设计", "安徽", "合肥", "5", "100-200元/平米", "专注现代简约住宅设计，擅长小户型空间规划。",
				"101", "102,103", "201", "202,206", "12", "3", "56");
		pro("10002", "13800000002", "manager123", "2", "李项目", "安徽", "合肥", "8", "按工程造价的5%收取", "负责施工现场管理与进度把控。",
				"102", "104", "204", "205", "7", "5", "31");
		pro("10003", "13800000003", "company123", "3", "安居装饰公司", "江苏", "南京", "12", "全包每平米800元起", "一站式家装服务，设计施工一体化。",
				"103", "101,106", "201", "203", "20", "9", "88");
		Pro n = pro("10004", "13800000004", "newbie123", "1", "王新人", "安徽", "合肥", "", "", "", "", "", "", "", "0", "0", "0");
		n.expert = "";
		n.otherStyle.clear();
		n.otherSpace.clear();

		custs = new LinkedHashMap<String, Cust>();
		String[] nicks = { "王先生", "赵女士", "陈先生", "刘女士", "杨先生", "13912345678" };
		for (int i = 1; i <= 24; i++) {
			Cust c = new Cust();
			c.id = String.valueOf(20000 + i);
			c.nick = i <= nicks.length ? nicks[i - 1] : "业主" + i;
			c.phone = i == 6 ? "13912345678" : String.format("139000000%02d", i);
			c.avatar = image("cu_" + c.id + ".png", 0xd5683a + i * 2500);
			custs.put(c.id, c);
		}

		followers = new HashMap<String, List<String>>();
		List<String> f = new ArrayList<String>();
		for (int i = 24; i >= 1; i--) {
			f.add(String.valueOf(20000 + i));
		}
		followers.put("10001", f);
		followers.put("10002", new ArrayList<String>(Arrays.asList("20006", "20005", "20002")));
		followers.put("10003", new ArrayList<String>());
		followers.put("10004", new ArrayList<String>());

		groups = new ArrayList<Group>();
		contacts = new HashMap<String, Map<String, String>>();
		group("50001", "10001", "我的好友", true);
		group("50002", "10001", "意向客户", false);
		group("50003", "10002", "我的好友", true);
		group("50004", "10003", "我的好友", true);
		group("50005", "10004", "我的好友", true);
		contacts.get("10001").put("20001", "50001");
		contacts.get("10001").put("20006", "50001");
		contacts.get("10001").put("20003", "50002");
		contacts.get("10002").put("20002", "50003");

		comments = new ArrayList<Comment>();
		String[] texts = { "设计很用心，方案改了几次都很耐心。", "沟通及时，效果图和实际很接近。", "整体还行，工期稍微拖了几天。", "收费偏高，细节处理不到位。" };
		String[] grades = { "1", "1", "0", "2" };
		int[][] counts = { { 10001, 23 }, { 10002, 3 } };
		int cid = 80001;
		for (int[] pc : counts) {
			for (int i = 0; i < pc[1]; i++) {
				Cust c = custs.get(String.valueOf(20001 + i % 24));
				Comment m = new Comment();
				m.id = String.valueOf(cid++); m.pro = String.valueOf(pc[0]); m.mobile = c.phone;
				m.uname = i % 5 == 4 ? "" : c.nick; m.content = texts[i % 4]; m.grade = grades[i % 4];
				m.trustee = i % 2 == 0 ? "装修托管" : ""; m.time = time(i * 1440 + 60);
				m.ucommunity = communities.get(i % communities.size()).name;
				comments.add(m);
			}
		}

		msgs = new ArrayList<Msg>();
		image("notice.png", 0x2e8b57);
		for (int i = 22; i >= 1; i--) {
			Msg m = new Msg();
			m.id = String.valueOf(30000 + i);
			m.title = i == 22 ? "平台服务协议更新通知" : i == 21 ? "案例发布规范说明" : "系统通知第" + i + "期";
			m.time = time((22 - i) * 720);
			m.content = "<p>" + m.title + "</p><p>尊敬的用户，感谢您使用本平台。</p>"
					+ (i % 2 == 0 ? "<img src=\"" + IMG_IP + "notice.png\" width=\"800\" height=\"600\"/>" : "");
			msgs.add(m);
		}

		honors = new ArrayList<Honor>();
		String[] hs = { "优秀项目经理", "安全施工标兵" };
		for (int i = 0; i < hs.length; i++) {
			Honor h = new Honor();
			h.id = String.valueOf(70001 + i); h.owner = "10002"; h.name = hs[i]; h.img = image("honor_" + h.id + ".png", 0xc9a227 + i * 3000);
			honors.add(h);
		}
		cases = new ArrayList<Case>();
		feedbacks = new ArrayList<String[]>();
		seq = Math.max(seq, 60000);
	}

	// ---------- HTTP ----------

	static class Req {
		String path, method;
		List<String[]> params = new ArrayList<String[]>();
		List<Object[]> files = new ArrayList<Object[]>(); // {name, filename, bytes}

		String first(String k) {
			for (String[] p : params) {
				if (p[0].equals(k)) return p[1];
			}
			return null;
		}

		String last(String k) {
			String v = null;
			for (String[] p : params) {
				if (p[0].equals(k)) v = p[1];
			}
			return v;
		}

		String s(String k) {
			String v = first(k);
			return v == null ? "" : v.trim();
		}
	}

	static class Answer {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
	}

	static void serve(HttpExchange ex) {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery(), r.params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
				if (m.find()) multipart(body, m.group(1), r);
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), r.params);
			}
			Answer a;
			synchronized (ApiServer.class) {
				a = route(r);
			}
			ex.getResponseHeaders().set("Content-Type", a.type);
			ex.sendResponseHeaders(a.code, a.body.length == 0 ? -1 : a.body.length);
			ex.getResponseBody().write(a.body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void form(String s, List<String[]> out) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			out.add(new String[] { dec(k), dec(v) });
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) {
				if (b[i + j] != d[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static void multipart(byte[] b, String boundary, Req r) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] hd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int p = indexOf(b, d, 0);
		while (p >= 0) {
			int s = p + d.length;
			if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
			s += 2;
			int next = indexOf(b, d, s);
			if (next < 0) break;
			int h = indexOf(b, hd, s);
			if (h >= 0 && h + 4 <= next - 2) {
				String head = new String(b, s, h - s, StandardCharsets.UTF_8);
				String name = attr(head, "name"), fn = attr(head, "filename");
				byte[] part = Arrays.copyOfRange(b, h + 4, next - 2);
				if (name != null && fn == null) r.params.add(new String[] { name, new String(part, StandardCharsets.UTF_8) });
				else if (name != null) r.files.add(new Object[] { name, fn, part });
			}
			p = next;
		}
	}

	static Answer answer(int code, String type, byte[] body) {
		Answer a = new Answer();
		a.code = code;
		a.type = type;
		a.body = body;
		return a;
	}

	static Answer json(Object o) {
		return answer(200, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Answer ok(String msg, Object data) {
		return json(obj("result", 1, "msg", msg, "data", data));
	}

	static Answer fail(String msg) {
		return json(obj("result", 0, "msg", msg));
	}

	static Answer route(Req r) {
		String p = r.path;
		if (p.startsWith("/upload/") || p.startsWith("/im-server/files/")) {
			byte[] b = files.get(p.substring(1));
			return b == null ? answer(404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8))
					: answer(200, contentType(p), b);
		}
		if (p.equals("/im-server/file_api.do")) return imUpload(r);
		if (p.equals("/ver.php")) return version(r);
		if (p.equals("/client") || p.equals("/client/")) return recommendPage(r);
		if (p.equals("/stub/feedbacks")) {
			List<Object> l = new ArrayList<Object>();
			for (String[] f : feedbacks) l.add(obj("u_id", f[0], "tel", f[1], "content", f[2], "app", f[3]));
			return json(l);
		}
		if (p.equals("/stub/reset")) {
			seed();
			return ok("已重置", obj());
		}
		if (p.equals("/imageAction_upload")) return upload(r);
		if (p.equals("/")) {
			return "imageAction_upload".equals(r.first("method")) ? upload(r) : fail("接口不存在");
		}
		if (p.endsWith(".action") && p.lastIndexOf('/') == 0) {
			try {
				return action(p.substring(1, p.length() - 7), r);
			} catch (NumberFormatException e) {
				return fail("参数错误");
			}
		}
		return answer(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	static String contentType(String p) {
		String l = p.toLowerCase();
		if (l.endsWith(".png")) return "image/png";
		if (l.endsWith(".jpg") || l.endsWith(".jpeg")) return "image/jpeg";
		if (l.endsWith(".gif")) return "image/gif";
		if (l.endsWith(".amr")) return "audio/amr";
		return "application/octet-stream";
	}

	static String next() {
		return String.valueOf(++seq);
	}

	static String baseName(String fn) {
		String n = fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return n.isEmpty() ? "file" : n;
	}

	static Answer upload(Req r) {
		List<Object> data = new ArrayList<Object>();
		for (Object[] f : r.files) {
			String n = baseName((String) f[1]);
			int dot = n.lastIndexOf('.');
			String name = next() + (dot > 0 ? n.substring(dot).toLowerCase() : ".jpg");
			files.put("upload/" + name, (byte[]) f[2]);
			data.add(obj("img_s", name, "img_l", name, "img_ip", IMG_IP));
		}
		if (data.isEmpty()) return json(obj("result", 0, "msg", "没有收到图片", "data", data));
		return ok("上传成功", data);
	}

	static Answer imUpload(Req r) {
		for (Object[] f : r.files) {
			if ("file".equals(f[0])) {
				String name = next() + "_" + baseName((String) f[1]);
				files.put("im-server/files/" + name, (byte[]) f[2]);
				return json(obj("result", 1, "url", IM_FILES + name));
			}
		}
		return json(obj("result", 0, "msg", "上传失败，没有收到文件"));
	}

	static Answer version(Req r) {
		if (!"b_decoration".equals(r.first("app"))) return fail("未知的应用");
		return json(obj("result", 1, "msg", "当前已是最新版本", "version", "1.0", "url", "http://app.decoration-service.example/download/b_decoration.apk",
				"description", "修复已知问题"));
	}

	static Answer recommendPage(Req r) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>应用推荐</title></head><body><h3>应用推荐</h3>"
				+ "<p>应用：" + esc(r.s("app")) + "</p><p>平台：" + esc(r.s("type")) + "</p></body></html>";
		return answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------- actions ----------

	static String actor(Req r) {
		String v = r.last("u_id");
		return v == null ? "" : v.trim();
	}

	static int num(Req r, String k, int def) {
		String v = r.s(k);
		if (v.isEmpty()) return def;
		int n = Integer.parseInt(v);
		return n < 1 ? def : n;
	}

	static <T> List<T> page(List<T> all, Req r) {
		int page = num(r, "page", 1);
		int size = r.s("pagesize").isEmpty() ? num(r, "papgesize", 20) : num(r, "pagesize", 20);
		int from = (page - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static Answer action(String name, Req r) {
		Pro me = pros.get(actor(r));
		switch (name) {
		case "loginAction_login": {
			String phone = r.s("phone");
			for (Pro p : pros.values()) {
				if (p.phone.equals(phone) && p.pwd.equalsIgnoreCase(r.s("password"))) return ok("登录成功", user(p));
			}
			return fail("手机号或密码错误");
		}
		case "userAction_updatePassword":
			if (me == null) return fail("请先登录");
			if (!me.pwd.equalsIgnoreCase(r.s("pre_pwd"))) return fail("原密码错误");
			if (!r.s("password").matches("[0-9a-fA-F]{32}")) return fail("新密码格式不正确");
			me.pwd = r.s("password").toLowerCase();
			return ok("修改密码成功", user(me));
		case "userAction_updateUserInfo": {
			if (me == null) return fail("请先登录");
			String a = r.s("u_avatar");
			if (a.isEmpty()) return fail("头像地址不能为空");
			me.avatar = full(a, IMG_IP);
			return ok("修改成功", user(me));
		}
		case "userExtendAction_businessInfoSetting":
			if (me == null) return fail("请先登录");
			return ok("获取成功", obj("province_city", new ArrayList<Object>(), "experience", multi(experiences), "style", multi(styles), "space", multi(spaces)));
		case "userExtendAction_updateBusinessInfo": {
			if (me == null) return fail("请先登录");
			List<String> os = ids(r.s("u_other_style_ids")), op = ids(r.s("u_other_space_ids"));
			if (!styles.containsKey(r.s("u_skilled_style_id")) || !spaces.containsKey(r.s("u_skilled_space_id"))
					|| !styles.keySet().containsAll(os) || !spaces.keySet().containsAll(op)) return fail("修改失败，风格或空间不存在");
			if (r.s("u_experience").isEmpty()) return fail("请填写从业经验");
			me.experience = r.s("u_experience");
			me.charging = r.s("u_charging_standard");
			me.introduce = r.s("u_introduce");
			me.skStyle = r.s("u_skilled_style_id");
			me.skSpace = r.s("u_skilled_space_id");
			me.expert = styles.get(me.skStyle);
			me.otherStyle = os;
			me.otherSpace = op;
			return ok("修改成功", user(me));
		}
		case "userExtendAction_getBusinessIntroduceById":
		case "userExtendAction_getDetailById": {
			Pro p = pros.get(r.s("dp_id"));
			return p == null ? fail("设计师不存在") : ok("获取成功", designerPm(p));
		}
		case "appUserCertificateAction_getCertificateList": {
			String u = r.s("u_id");
			if (!pros.containsKey(u)) return fail("用户不存在");
			List<Object> l = new ArrayList<Object>();
			for (Honor h : honors) {
				if (h.owner.equals(u)) l.add(honor(h));
			}
			return ok("获取成功", l);
		}
		case "appUserCertificateAction_saveCertificate": {
			if (me == null) return fail("请先登录");
			if (r.s("honor_name").isEmpty()) return fail("请输入荣誉名称");
			if (r.s("honor_img").isEmpty()) return fail("请上传荣誉图片");
			Honor h = new Honor();
			h.id = next(); h.owner = me.id; h.name = r.s("honor_name"); h.img = full(r.s("honor_img"), IMG_IP);
			honors.add(0, h);
			return ok("添加荣誉成功", honor(h));
		}
		case "appUserCertificateAction_deletCertificate":
			for (Honor h : honors) {
				if (h.id.equals(r.s("h_id")) && h.owner.equals(r.s("u_id"))) {
					honors.remove(h);
					return ok("删除成功", obj("h_id", h.id));
				}
			}
			return fail("删除失败，荣誉不存在");
		case "myRequirementAction_getCustomerList": {
			List<String> f = followers.get(r.s("u_id"));
			if (f == null) return fail("用户不存在");
			List<Object> l = new ArrayList<Object>();
			for (String id : page(f, r)) {
				Cust c = custs.get(id);
				l.add(obj("cu_id", c.id, "cu_nickname", c.nick, "cu_avatar", c.avatar, "cu_phone", c.phone));
			}
			return ok("获取成功", l);
		}
		case "userCertificateAction_getDealEvaluateList": {
			String u = r.s("u_id");
			if (!pros.containsKey(u)) return fail("用户不存在");
			List<Comment> all = new ArrayList<Comment>();
			for (Comment c : comments) {
				if (c.pro.equals(u)) all.add(c);
			}
			List<Object> l = new ArrayList<Object>();
			for (Comment c : page(all, r)) {
				l.add(obj("c_id", c.id, "c_mobile", c.mobile, "c_content", c.content, "c_grade", c.grade, "c_trusteeship_name", c.trustee,
						"c_addtime", c.time, "c_u_name", c.uname, "c_u_community", c.ucommunity));
			}
			return ok("获取成功", l);
		}
		case "bSystemMsgAction_getList": {
			List<Object> l = new ArrayList<Object>();
			for (Msg m : page(msgs, r)) {
				l.add(obj("m_id", m.id, "m_title", m.title, "m_addtime", m.time, "m_unread", "1"));
			}
			return ok("获取成功", l);
		}
		case "bSystemMsgAction_getDetail":
			for (Msg m : msgs) {
				if (m.id.equals(r.s("m_id"))) return ok("获取成功", obj("m_id", m.id, "m_title", m.title, "m_addtime", m.time, "m_content", m.content, "m_unread", "1"));
			}
			return fail("消息不存在");
		case "neighborHouseAction_getByBasisId":
			return ok("获取成功", obj("style", base(styles), "part", base(parts), "space", base(spaces), "house_type", base(houseTypes), "total_price", base(prices)));
		case "neighborHouseAction_getCommunity": {
			String k = r.s("keywords").toLowerCase();
			List<Object> l = new ArrayList<Object>();
			for (Community c : communities) {
				if ((c.name + " " + c.city + c.district + c.street + c.address).toLowerCase().contains(k)) {
					l.add(obj("c_id", c.id, "c_name", c.name, "c_city", c.city, "c_province", c.province, "c_district_id", c.districtId,
							"c_district", c.district, "c_street_id", c.streetId, "c_street", c.street, "c_address", c.address, "c_longitude", c.lon, "c_latitude", c.lat));
				}
			}
			return ok("获取成功", l);
		}
		case "neighborHouseAction_picSaUp":
			return publish(r, me);
		case "neighborHouseAction_getPicList":
		case "neighborHouseAction_getZjgdPic": {
			boolean mine = name.endsWith("getPicList");
			String owner = mine ? actor(r) : r.s("dp_id"), status = r.s(mine ? "status" : "type");
			if (!pros.containsKey(owner)) return fail(mine ? "请先登录" : "设计师不存在");
			if (!status.equals("0") && !status.equals("1")) return fail("参数错误");
			List<Case> all = new ArrayList<Case>();
			for (Case c : cases) {
				if (c.owner.equals(owner) && c.status.equals(status)) all.add(c);
			}
			List<Object> l = new ArrayList<Object>();
			for (Case c : page(all, r)) {
				l.add(caseJson(c, true));
			}
			return ok("获取成功", l);
		}
		case "neighborHouseAction_caseAlbum": {
			Case c = findCase(r.s("c_id"));
			return c == null ? fail("案例不存在") : ok("获取成功", album(c));
		}
		case "neighborHouseAction_getByPicId": {
			Case c = findCase(r.s("c_id"));
			return c == null ? fail("案例不存在") : ok("获取成功", caseJson(c, false));
		}
		case "neighborHouseAction_deletePicCase": {
			Case c = findCase(r.s("n_id"));
			if (c == null || !c.owner.equals(actor(r))) return fail("删除失败，案例不存在");
			cases.remove(c);
			return ok("案例删除成功", obj("c_id", c.id));
		}
		case "contactAction_getContactList":
		case "contactAction_getGroups": {
			if (me == null) return fail("请先登录");
			List<Object> l = new ArrayList<Object>();
			for (Group g : groups) {
				if (g.owner.equals(me.id)) l.add(groupJson(g));
			}
			return ok("获取成功", l);
		}
		case "contactAction_getContactInfo":
		case "imAction_getCSSInfoById": {
			Cust c = custs.get(r.s(name.startsWith("im") ? "css_id" : "c_id"));
			return c == null ? fail("联系人不存在") : ok("获取成功", contact(c, me));
		}
		case "contactAction_getContactInfoList": {
			List<Object> l = new ArrayList<Object>();
			for (String id : ids(r.s("c_ids"))) {
				if (custs.containsKey(id)) l.add(contact(custs.get(id), me));
			}
			return ok("获取成功", l);
		}
		case "contactAction_addContact":
		case "contactAction_moveContact": {
			if (me == null) return fail("请先登录");
			Group g = findGroup(r.s("g_id"), me);
			String c = r.s("c_id");
			if (g == null || !custs.containsKey(c)) return fail("操作失败，分组或联系人不存在");
			Map<String, String> mine = contacts.get(me.id);
			if (name.endsWith("moveContact") && !mine.containsKey(c)) return fail("操作失败，联系人不在通讯录中");
			mine.put(c, g.id);
			return ok("操作成功", groupJson(g));
		}
		case "contactAction_deleteContact":
			if (me == null) return fail("请先登录");
			if (contacts.get(me.id).remove(r.s("c_id")) == null) return fail("删除失败，联系人不在通讯录中");
			return ok("删除成功", obj("c_id", r.s("c_id")));
		case "contactAction_createGroup": {
			if (me == null) return fail("请先登录");
			if (r.s("g_name").isEmpty()) return fail("分组名称不能为空");
			return ok("创建成功", groupJson(group(next(), me.id, r.s("g_name"), false)));
		}
		case "contactAction_deleteGroup": {
			if (me == null) return fail("请先登录");
			Group g = findGroup(r.s("g_id"), me);
			if (g == null) return fail("删除失败，分组不存在");
			if (g.def) return fail("默认分组不能删除");
			Group def = null;
			for (Group d : groups) {
				if (d.owner.equals(me.id) && d.def) def = d;
			}
			for (Map.Entry<String, String> e : contacts.get(me.id).entrySet()) {
				if (e.getValue().equals(g.id)) e.setValue(def.id);
			}
			groups.remove(g);
			return ok("删除成功", obj("g_id", g.id));
		}
		case "moreAction_feedback": {
			String tel = r.first("tel") == null ? "" : r.first("tel");
			if (r.s("content").isEmpty()) return fail("请输入反馈内容");
			if (!tel.isEmpty() && !tel.matches("\\d{11}")) return fail("手机号码格式不正确");
			feedbacks.add(new String[] { actor(r), tel, r.s("content"), r.s("app") });
			return ok("提交成功，感谢您的反馈", obj("id", String.valueOf(feedbacks.size())));
		}
		default:
			return fail("接口不存在");
		}
	}

	static List<String> ids(String s) {
		List<String> l = new ArrayList<String>();
		for (String x : s.split(",")) {
			if (!x.trim().isEmpty()) l.add(x.trim());
		}
		return l;
	}

	static String full(String path, String ip) {
		if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
		return (ip == null || ip.isEmpty() ? IMG_IP : ip) + path;
	}

	static Object style(String id) {
		return id == null || !dict.containsKey(id) ? null : obj("id", id, "name", dict.get(id));
	}

	static List<Object> styleList(List<String> ids) {
		List<Object> l = new ArrayList<Object>();
		for (String id : ids) {
			if (dict.containsKey(id)) l.add(style(id));
		}
		return l;
	}

	static List<Object> base(Map<String, String> d) {
		return styleList(new ArrayList<String>(d.keySet()));
	}

	static List<Object> multi(Map<String, String> d) {
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, String> e : d.entrySet()) {
			l.add(obj("id", e.getKey(), "name", e.getValue(), "checked", false));
		}
		return l;
	}

	static Map<String, Object> user(Pro p) {
		Map<String, Object> m = obj("u_id", p.id, "u_role", p.role, "u_name", p.name, "u_city", p.city, "u_province", p.province, "u_phone", p.phone,
				"u_expert", p.expert, "u_introduce", p.introduce, "u_experience", p.experience, "u_attent", String.valueOf(followers.get(p.id).size()),
				"u_consule", p.consule, "u_trading", p.trading, "u_browse", p.browse, "u_visitor", p.visitor, "u_avatar", p.avatar,
				"u_charging_standard", p.charging);
		if (style(p.skStyle) != null) m.put("u_skilled_style", style(p.skStyle));
		m.put("u_other_style", styleList(p.otherStyle));
		if (style(p.skSpace) != null) m.put("u_skilled_space", style(p.skSpace));
		m.put("u_other_space", styleList(p.otherSpace));
		return m;
	}

	static Map<String, Object> designerPm(Pro p) {
		int products = 0;
		List<Object> hs = new ArrayList<Object>();
		for (Case c : cases) {
			if (c.owner.equals(p.id)) products++;
		}
		for (Honor h : honors) {
			if (h.owner.equals(p.id)) hs.add(honor(h));
		}
		return obj("dp_id", p.id, "dp_type", p.role, "dp_avatar", p.avatar, "dp_name", p.name, "dp_charging_standard", p.charging,
				"dp_attention_count", String.valueOf(followers.get(p.id).size()), "dp_signed_count", p.trading, "dp_product_count", String.valueOf(products),
				"dp_boutique_count", "0", "dp_consule_count", p.consule, "dp_city", p.city, "is_attention", "0", "dp_introduce", p.introduce,
				"dp_skilled_style", style(p.skStyle), "dp_skilled_space", style(p.skSpace), "dp_other_style", styleList(p.otherStyle),
				"dp_other_space", styleList(p.otherSpace), "dp_experience", p.experience, "dp_phone", p.phone, "dp_province", p.province, "dp_honor", hs);
	}

	static Map<String, Object> honor(Honor h) {
		return obj("h_id", h.id, "h_name", h.name, "h_img", h.img);
	}

	static Group findGroup(String id, Pro me) {
		for (Group g : groups) {
			if (g.id.equals(id) && g.owner.equals(me.id)) return g;
		}
		return null;
	}

	static Map<String, Object> contact(Cust c, Pro me) {
		String g = me == null ? null : contacts.get(me.id).get(c.id);
		return obj("c_id", c.id, "c_name", c.nick, "c_avatar", c.avatar, "g_id", g == null ? "" : g, "is_friend", g == null ? "0" : "1");
	}

	static Map<String, Object> groupJson(Group g) {
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, String> e : contacts.get(g.owner).entrySet()) {
			if (e.getValue().equals(g.id)) l.add(obj("c_id", e.getKey(), "c_name", custs.get(e.getKey()).nick, "c_avatar",
					custs.get(e.getKey()).avatar, "g_id", g.id, "is_friend", "1"));
		}
		return obj("g_id", g.id, "g_name", g.name, "g_contacts", l);
	}

	// ---------- cases ----------

	static Case findCase(String id) {
		for (Case c : cases) {
			if (c.id.equals(id)) return c;
		}
		return null;
	}

	static Community community(String id) {
		for (Community c : communities) {
			if (c.id.equals(id)) return c;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static Answer publish(Req r, Pro me) {
		if (me == null) return fail("请先登录");
		Case c = r.s("c_id").isEmpty() ? new Case() : findCase(r.s("c_id"));
		if (c == null || (c.owner != null && !c.owner.equals(me.id))) return fail("案例发布失败，案例不存在");
		if (r.s("c_name").isEmpty()) return fail("案例发布失败，请填写案例名称");
		if (community(r.s("c_community_id")) == null) return fail("案例发布失败，小区不存在");
		if (!styles.containsKey(r.s("c_style_id")) || !houseTypes.containsKey(r.s("c_house_type_id"))) return fail("案例发布失败，风格或户型不存在");
		if (!r.s("status").equals("0") && !r.s("status").equals("1")) return fail("案例发布失败，状态不正确");
		if (r.s("c_thumb").isEmpty()) return fail("案例发布失败，请上传封面图片");
		String price = r.s("c_total_price");
		if (!price.matches("\\d+(\\.\\d{0,2})?") || new BigDecimal(price).compareTo(new BigDecimal("9999.99")) > 0) return fail("案例发布失败，总价格式不正确");
		Object albums;
		try {
			albums = r.s("c_albums").isEmpty() ? obj() : new Json(r.s("c_albums")).value();
		} catch (RuntimeException e) {
			return fail("案例发布失败，相册格式不正确");
		}
		if (albums == null) albums = obj();
		if (!(albums instanceof Map)) return fail("案例发布失败，相册格式不正确");
		for (String k : new String[] { "design", "construction_node", "space", "part" }) {
			if (!(((Map<String, Object>) albums).get(k) instanceof List)) ((Map<String, Object>) albums).put(k, new ArrayList<Object>());
		}
		if (c.id == null) {
			c.id = next();
			c.owner = me.id;
		}
		cases.remove(c);
		cases.add(0, c);
		c.name = r.s("c_name"); c.community = r.s("c_community_id"); c.style = r.s("c_style_id"); c.houseType = r.s("c_house_type_id");
		c.price = r.s("c_total_price"); c.status = r.s("status"); c.thumb = r.s("c_thumb"); c.thumbBig = r.s("c_thumb_big"); c.albums = albums;
		return ok(r.s("c_id").isEmpty() ? "案例发布成功" : "案例修改成功", obj("c_id", c.id));
	}

	static Map<String, Object> caseJson(Case c, boolean list) {
		Community m = community(c.community);
		Map<String, Object> o = obj("c_id", c.id, "c_name", c.name, "status", c.status, "c_community_id", c.community,
				"c_community_name", m.name, "address", m.province + " " + m.city + " " + m.district, "c_style_id", c.style,
				"c_style", dict.get(c.style), "c_house_type_id", c.houseType, "c_house_type", dict.get(c.houseType), "c_total_price", c.price,
				"c_thumb", list ? full(c.thumb, IMG_IP) : c.thumb, "c_thumb_big", list ? full(c.thumbBig, IMG_IP) : c.thumbBig, "img_ip", IMG_IP);
		if (!list) o.put("c_albums", c.albums);
		return o;
	}

	static List<?> listOf(Object o) {
		return o instanceof List ? (List<?>) o : new ArrayList<Object>();
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static Map<String, Object> album(Case c) {
		Map<?, ?> a = (Map<?, ?>) c.albums;
		List<Object[]> named = new ArrayList<Object[]>(); // {id, name, images}
		named.add(new Object[] { "design", "设计图", a.get("design") });
		named.add(new Object[] { "construction_node", "施工节点图", a.get("construction_node") });
		for (String key : new String[] { "space", "part" }) {
			for (Object o : listOf(a.get(key))) {
				if (o instanceof Map) {
					String id = str(((Map<?, ?>) o).get("c_id"));
					named.add(new Object[] { key + "_" + id, dict.containsKey(id) ? dict.get(id) : "其他", ((Map<?, ?>) o).get("imgs") });
				}
			}
		}
		List<Object> albums = new ArrayList<Object>();
		int n = 0;
		for (Object[] al : named) {
			List<Object> imgs = new ArrayList<Object>();
			for (Object o : listOf(al[2])) {
				if (o instanceof Map && !str(((Map<?, ?>) o).get("img_s")).isEmpty()) {
					Map<?, ?> im = (Map<?, ?>) o;
					imgs.add(obj("img_s", full(str(im.get("img_s")), str(im.get("img_ip"))), "counts", String.valueOf(++n)));
				}
			}
			if (!imgs.isEmpty()) albums.add(obj("c_id", al[0], "c_name", al[1], "images", imgs));
		}
		String big = c.thumbBig == null || c.thumbBig.isEmpty() ? c.thumb : c.thumbBig;
		return obj("imageCounts", String.valueOf(n), "is_fav", "0", "c_thumb_big", full(big, IMG_IP), "n_albums", albums);
	}

	// ---------- JSON ----------

	static String toJson(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) o).size(); i++) {
				if (i > 0) sb.append(',');
				write(sb, ((List<?>) o).get(i));
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char ch : o.toString().toCharArray()) {
				switch (ch) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
					else sb.append(ch);
				}
			}
			sb.append('"');
		}
	}

	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		char peek() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
			if (i >= s.length()) throw new IllegalArgumentException("end of JSON");
			return s.charAt(i);
		}

		void expect(char c) {
			if (peek() != c) throw new IllegalArgumentException("expected " + c + " at " + i);
			i++;
		}

		Object value() {
			char c = peek();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				if (peek() == '}') { i++; return m; }
				while (true) {
					String k = string();
					expect(':');
					m.put(k, value());
					if (peek() == ',') { i++; continue; }
					expect('}');
					return m;
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				if (peek() == ']') { i++; return l; }
				while (true) {
					l.add(value());
					if (peek() == ',') { i++; continue; }
					expect(']');
					return l;
				}
			}
			if (c == '"') return string();
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			return new BigDecimal(s.substring(st, i));
		}

		String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') { sb.append(c); continue; }
				char e = s.charAt(i++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: sb.append(e);
				}
			}
		}
	}

	static String md5(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
