// Stands in for the app's own server (which can't be had here): the calls "User/<name>", each
// answered from the Model and the request. Replies: {"code":"1","message":…,"data":…} or
// {"code":"0","message":<why>}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Api {

	/** A refused call; its message goes back to the app. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message);
		}
	}

	private final Model m;
	private final StubServer server;

	Api(Model m, StubServer server) {
		this.m = m;
		this.server = server;
	}

	/** files: the file parts when the request was a multipart form, else null. Null = no such call. */
	JsonObject call(String name, Map<String, String> p, List<StubServer.Upload> files) throws IOException {
		switch (name) {
		case "register":
			return register(p);
		case "login":
			return login(p);
		case "forgotPwd":
			return forgotPwd(p);
		case "modifyUserProfile":
			return modifyUserProfile(p);
		case "editUserPortrait":
			return editUserPortrait(p, files);
		case "loginOut":
			user(p);
			return ok("退出成功", null);
		case "searchProduct":
			return files == null ? searchProduct(p) : identify(p, files);
		case "proDetails":
			return proDetails(p);
		case "myProduct":
			return myProduct(p);
		case "complaintTo":
			return complaintTo(p);
		case "complaint":
			return complaint(p);
		case "comDetails":
			return comDetails(p);
		case "myMessage":
			return myMessage(p);
		case "search":
			return search(p);
		case "association":
			return association();
		case "assoList":
			return assoList(p);
		case "assoDetail":
			return assoDetail(p);
		case "checkversion":
			return checkversion();
		case "upload":
			return upload(p, files);
		case "uploadEdit":
			return uploadEdit(p);
		case "getUploadRes":
			return getUploadRes(p);
		case "suggest":
			return suggest(p);
		default:
			return null;
		}
	}

	// ---- 用户 ----

	private JsonObject register(Map<String, String> p) {
		String phone = required(p, "userphone", "请输入手机号");
		String password = required(p, "password", "请输入密码");
		if (userByPhone(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		Model.User u = new Model.User();
		u.uid = m.nextId();
		u.userphone = phone;
		u.password = password;
		u.username = required(p, "username", "请输入昵称");
		m.users.add(u);
		message(u.uid, "欢迎注册，" + u.username + "！拍下商品条码即可查询商品信息。");
		return ok("注册成功", loginData(u));
	}

	private JsonObject login(Map<String, String> p) {
		Model.User u = userByPhone(value(p, "userphone"));
		if (u == null || !u.password.equals(value(p, "password"))) {
			throw new Fail("手机号或密码错误");
		}
		return ok("登录成功", loginData(u));
	}

	private JsonObject forgotPwd(Map<String, String> p) {
		Model.User u = userByPhone(value(p, "userphone"));
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		String password = required(p, "password", "请输入新密码");
		if (!password.equals(value(p, "surepwd"))) {
			throw new Fail("两次输入的密码不一致");
		}
		u.password = password;
		return ok("修改成功", null);
	}

	private JsonObject modifyUserProfile(Map<String, String> p) {
		Model.User u = user(p);
		if (p.containsKey("username")) {
			u.username = required(p, "username", "请输入昵称");
		}
		if (p.containsKey("userphone")) {
			String phone = required(p, "userphone", "请输入手机号");
			Model.User other = userByPhone(phone);
			if (other != null && other != u) {
				throw new Fail("该手机号已被使用");
			}
			u.userphone = phone;
		}
		if (p.containsKey("password")) {
			if (!u.password.equals(value(p, "opwd"))) {
				throw new Fail("原密码错误");
			}
			u.password = required(p, "password", "请输入新密码");
		}
		return ok("修改成功", loginData(u));
	}

	private JsonObject editUserPortrait(Map<String, String> p, List<StubServer.Upload> files) throws IOException {
		Model.User u = user(p);
		StubServer.Upload file = file(files, "file");
		if (file == null) {
			throw new Fail("请选择头像");
		}
		u.userportrait = server.store(file);
		JsonObject o = ok("上传成功", null);
		o.addProperty("userportrait", server.fileUrl(u.userportrait));
		return o;
	}

	// ---- 商品与记录 ----

	/** Camera lookup: the product with that code, added to the user's records (when logged in). */
	private JsonObject searchProduct(Map<String, String> p) {
		Model.Product pr = productByCode(value(p, "code"));
		if (pr == null) {
			throw new Fail("未找到该商品");
		}
		Model.User u = userById(value(p, "uid"));
		if (u == null) {
			return ok("查询成功", detail(pr, pr.id));
		}
		Model.Record r = new Model.Record();
		r.id = m.nextId();
		r.uid = u.uid;
		r.productId = pr.id;
		m.records.add(r);
		return ok("查询成功", detail(r));
	}

	/**
	 * Identification upload: the details and pictures go to the user's latest record of that
	 * code still without details (the one its lookup made), else to a new record.
	 */
	private JsonObject identify(Map<String, String> p, List<StubServer.Upload> files) throws IOException {
		Model.User u = user(p);
		Model.Product pr = productByCode(value(p, "code"));
		if (pr == null) {
			throw new Fail("未找到该商品");
		}
		Model.Record r = null;
		for (Model.Record x : m.records) {
			if (x.uid.equals(u.uid) && x.productId.equals(pr.id) && x.buytime == null && x.imgs.isEmpty()) {
				r = x;
			}
		}
		if (r == null) {
			r = new Model.Record();
			r.id = m.nextId();
			r.uid = u.uid;
			r.productId = pr.id;
			m.records.add(r);
		}
		r.buytime = value(p, "buytime");
		r.buyaddr = value(p, "buyaddr");
		r.pictime = value(p, "pictime");
		r.picaddr = value(p, "picaddr");
		r.remarks = p.get("remarks");
		for (StubServer.Upload f : files) {
			if ("upload".equals(f.name)) {
				r.imgs.add(server.store(f));
			}
		}
		message(u.uid, "您上传的「" + pr.name + "」鉴别资料已收到，共" + r.imgs.size() + "张图片。");
		JsonObject data = new JsonObject();
		data.addProperty("id", r.id);
		return ok("上传成功", data);
	}

	/** id: a record's id, or a product's id (search results). */
	private JsonObject proDetails(Map<String, String> p) {
		String id = value(p, "id");
		for (Model.Record r : m.records) {
			if (r.id.equals(id)) {
				return ok("获取成功", detail(r));
			}
		}
		for (Model.Product pr : m.products) {
			if (pr.id.equals(id)) {
				return ok("获取成功", detail(pr, pr.id));
			}
		}
		throw new Fail("商品不存在");
	}

	private JsonObject myProduct(Map<String, String> p) {
		Model.User u = user(p);
		JsonArray list = new JsonArray();
		for (Model.Record r : newestFirst(m.records)) {
			if (r.uid.equals(u.uid)) {
				JsonObject o = productItem(product(r.productId));
				o.addProperty("id", r.id);
				if (r.cid != null) {
					o.addProperty("cid", r.cid);
					o.addProperty("iscom", "1");
				} else {
					o.addProperty("iscom", "2");
				}
				list.add(o);
			}
		}
		return ok("获取成功", list);
	}

	// ---- 投诉 ----

	private JsonObject complaintTo(Map<String, String> p) {
		record(value(p, "id"));
		JsonArray list = new JsonArray();
		for (Model.Target t : m.targets) {
			JsonObject o = new JsonObject();
			o.addProperty("id", t.id);
			o.addProperty("cate", t.cate);
			list.add(o);
		}
		return ok("获取成功", list);
	}

	private JsonObject complaint(Map<String, String> p) {
		Model.User u = user(p);
		Model.Record r = record(value(p, "pid"));
		if (!r.uid.equals(u.uid)) {
			throw new Fail("记录不存在");
		}
		if (r.cid != null) {
			throw new Fail("该商品已投诉");
		}
		Model.Complaint c = new Model.Complaint();
		c.comto = required(p, "comto", "请选择投诉至");
		if (target(c.comto) == null) {
			throw new Fail("投诉对象不存在");
		}
		c.tousufenlei = required(p, "tousufenlei", "请选择投诉分类");
		c.buytime = required(p, "buytime", "请选择购买时间");
		c.name = required(p, "name", "请输入您的姓名");
		c.tel = required(p, "tel", "请输入联系电话");
		c.provinces = required(p, "provinces", "请选择省市区");
		c.address = required(p, "address", "请输入你的详细街道名称");
		c.remark = p.get("remark");
		c.pname = value(p, "pname").length() > 0 ? value(p, "pname") : product(r.productId).name;
		c.id = m.nextId();
		c.uid = u.uid;
		c.pid = r.id;
		m.complaints.add(c);
		r.cid = c.id;
		message(u.uid, "您对「" + c.pname + "」的投诉已收到，投诉编号" + c.id + "，我们会尽快处理。");
		JsonObject data = new JsonObject();
		data.addProperty("id", c.id);
		return ok("投诉成功", data);
	}

	private JsonObject comDetails(Map<String, String> p) {
		Model.User u = user(p);
		String id = value(p, "id");
		for (Model.Complaint c : m.complaints) {
			if (c.id.equals(id) && c.uid.equals(u.uid)) {
				JsonObject o = new JsonObject();
				o.addProperty("pname", c.pname);
				o.addProperty("comto", target(c.comto).cate);
				o.addProperty("buytime", c.buytime);
				o.addProperty("name", c.name);
				o.addProperty("tel", c.tel);
				o.addProperty("provinces", c.provinces);
				o.addProperty("address", c.address);
				o.addProperty("comment", c.remark);
				return ok("获取成功", o);
			}
		}
		throw new Fail("投诉不存在");
	}

	// ---- 消息、搜索、消协、版本 ----

	private JsonObject myMessage(Map<String, String> p) {
		Model.User u = user(p);
		JsonArray list = new JsonArray();
		for (Model.Message msg : newestFirst(m.messages)) {
			if (msg.uid.equals(u.uid)) {
				JsonObject o = new JsonObject();
				o.addProperty("info", msg.info);
				o.addProperty("addtime", msg.addtime);
				list.add(o);
			}
		}
		return ok("获取成功", list);
	}

	private JsonObject search(Map<String, String> p) {
		String key = required(p, "keyword", "请输入搜索关键字").toLowerCase();
		JsonArray products = new JsonArray();
		for (Model.Product pr : m.products) {
			if (matches(key, pr.name, pr.brand, pr.factory, pr.code, pr.cate, pr.spec)) {
				products.add(productItem(pr));
			}
		}
		JsonArray articles = new JsonArray();
		for (Model.Category c : m.categories) {
			for (Model.Article a : c.articles) {
				if (matches(key, a.title, a.content)) {
					JsonObject o = new JsonObject();
					o.addProperty("id", a.id);
					o.addProperty("title", a.title);
					o.addProperty("content", a.content);
					articles.add(o);
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("products", products);
		data.add("articles", articles);
		return ok("搜索成功", data);
	}

	private JsonObject association() {
		JsonArray list = new JsonArray();
		for (Model.Category c : m.categories) {
			list.add(idTitle(c.id, c.title));
		}
		return ok("获取成功", list);
	}

	private JsonObject assoList(Map<String, String> p) {
		String id = value(p, "id");
		for (Model.Category c : m.categories) {
			if (c.id.equals(id)) {
				JsonArray list = new JsonArray();
				for (Model.Article a : c.articles) {
					list.add(idTitle(a.id, a.title));
				}
				return ok("获取成功", list);
			}
		}
		throw new Fail("分类不存在");
	}

	private JsonObject assoDetail(Map<String, String> p) {
		String id = value(p, "id");
		for (Model.Category c : m.categories) {
			for (Model.Article a : c.articles) {
				if (a.id.equals(id)) {
					JsonObject o = new JsonObject();
					o.addProperty("title", a.title);
					o.addProperty("content", a.content);
					try {
						long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(a.inputtime).getTime();
						o.addProperty("inputtime", String.valueOf(ms / 1000));
					} catch (ParseException e) {
						throw new Fail("文章时间有误");
					}
					return ok("获取成功", o);
				}
			}
		}
		throw new Fail("文章不存在");
	}

	private JsonObject checkversion() {
		JsonObject o = new JsonObject();
		o.addProperty("appversion", m.version.appversion);
		o.addProperty("description", m.version.description);
		o.addProperty("downloadurl", server.fileUrl("app.apk"));
		o.addProperty("isforceupdate", m.version.isforceupdate);
		return ok("获取成功", o);
	}

	// ---- 视频、图片资料、意见 ----

	private JsonObject upload(Map<String, String> p, List<StubServer.Upload> files) throws IOException {
		Model.User u = user(p);
		StubServer.Upload file = file(files, "upload");
		if (file == null) {
			throw new Fail("请选择视频");
		}
		Model.Video v = new Model.Video();
		v.id = m.nextId();
		v.uid = u.uid;
		v.file = server.store(file);
		m.videos.add(v);
		JsonObject data = new JsonObject();
		data.addProperty("id", v.id);
		return ok("上传成功", data);
	}

	private JsonObject uploadEdit(Map<String, String> p) {
		String id = value(p, "id");
		for (Model.Video v : m.videos) {
			if (v.id.equals(id)) {
				v.title = required(p, "title", "请输入标题");
				v.desc = value(p, "desc");
				return ok("保存成功", null);
			}
		}
		throw new Fail("视频不存在");
	}

	private JsonObject getUploadRes(Map<String, String> p) {
		Model.User u = user(p);
		JsonArray pro = new JsonArray();
		for (Model.Record r : newestFirst(m.records)) {
			if (r.uid.equals(u.uid)) {
				for (String img : r.imgs) {
					JsonObject o = new JsonObject();
					o.addProperty("img", server.fileUrl(img));
					o.addProperty("remarks", r.remarks);
					pro.add(o);
				}
			}
		}
		JsonArray mp4 = new JsonArray();
		for (Model.Video v : newestFirst(m.videos)) {
			if (v.uid.equals(u.uid)) {
				JsonObject o = new JsonObject();
				o.addProperty("title", v.title);
				o.addProperty("desc", v.desc);
				o.addProperty("url", server.fileUrl(m.videocover));
				o.addProperty("upload", server.fileUrl(v.file));
				mp4.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("pro", pro);
		data.add("mp4", mp4);
		return ok("获取成功", data);
	}

	private JsonObject suggest(Map<String, String> p) {
		Model.User u = user(p);
		Model.Suggestion s = new Model.Suggestion();
		s.uid = u.uid;
		s.content = required(p, "content", "请输入您的意见");
		s.addtime = now();
		m.suggestions.add(s);
		message(u.uid, "感谢您的意见反馈，我们会认真阅读。");
		return ok("提交成功", null);
	}

	// ---- 工具 ----

	private static JsonObject ok(String message, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "1");
		o.addProperty("message", message);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String required(Map<String, String> p, String key, String why) {
		String v = value(p, key);
		if (v.length() == 0) {
			throw new Fail(why);
		}
		return v;
	}

	private static boolean matches(String key, String... fields) {
		for (String f : fields) {
			if (f != null && f.toLowerCase().contains(key)) {
				return true;
			}
		}
		return false;
	}

	private static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private void message(String uid, String info) {
		Model.Message msg = new Model.Message();
		msg.uid = uid;
		msg.info = info;
		msg.addtime = now();
		m.messages.add(msg);
	}

	/** The user named by "uid"; a call that needs one fails without. */
	private Model.User user(Map<String, String> p) {
		Model.User u = userById(value(p, "uid"));
		if (u == null) {
			throw new Fail("请先登录");
		}
		return u;
	}

	private Model.User userById(String uid) {
		for (Model.User u : m.users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private Model.User userByPhone(String phone) {
		for (Model.User u : m.users) {
			if (u.userphone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private Model.Product productByCode(String code) {
		for (Model.Product pr : m.products) {
			if (pr.code.equals(code)) {
				return pr;
			}
		}
		return null;
	}

	private Model.Product product(String id) {
		for (Model.Product pr : m.products) {
			if (pr.id.equals(id)) {
				return pr;
			}
		}
		return null;
	}

	private Model.Record record(String id) {
		for (Model.Record r : m.records) {
			if (r.id.equals(id)) {
				return r;
			}
		}
		throw new Fail("记录不存在");
	}

	private Model.Target target(String id) {
		for (Model.Target t : m.targets) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	private static StubServer.Upload file(List<StubServer.Upload> files, String name) {
		if (files != null) {
			for (StubServer.Upload f : files) {
				if (name.equals(f.name)) {
					return f;
				}
			}
		}
		return null;
	}

	private JsonObject loginData(Model.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("username", u.username);
		o.addProperty("userphone", u.userphone);
		o.addProperty("userportrait", server.fileUrl(u.userportrait));
		return o;
	}

	private static JsonObject idTitle(String id, String title) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("title", title);
		return o;
	}

	/** Product bean: id, img, name, spec, factory. */
	private JsonObject productItem(Model.Product pr) {
		JsonObject o = new JsonObject();
		o.addProperty("id", pr.id);
		o.addProperty("img", server.fileUrl(pr.img));
		o.addProperty("name", pr.name);
		o.addProperty("spec", pr.spec);
		o.addProperty("factory", pr.factory);
		return o;
	}

	/** GoodsDeatilData of a product alone. */
	private static JsonObject detail(Model.Product pr, String id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", pr.name);
		o.addProperty("code", pr.code);
		o.addProperty("spec", pr.spec);
		o.addProperty("brand", pr.brand);
		o.addProperty("factory", pr.factory);
		o.addProperty("originplace", pr.originplace);
		o.addProperty("cate", pr.cate);
		o.add("imgs", new JsonArray());
		return o;
	}

	/** GoodsDeatilData of a record: its product, what the user added, its pictures. */
	private JsonObject detail(Model.Record r) {
		JsonObject o = detail(product(r.productId), r.id);
		o.addProperty("buytime", r.buytime);
		o.addProperty("buyaddr", r.buyaddr);
		o.addProperty("remarks", r.remarks);
		JsonArray imgs = new JsonArray();
		for (String img : r.imgs) {
			JsonObject i = new JsonObject();
			i.addProperty("upload", server.fileUrl(img));
			imgs.add(i);
		}
		o.add("imgs", imgs);
		return o;
	}
}
