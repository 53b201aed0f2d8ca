// Stands in for the app's own server (which can't be had here): what that server holds, in memory,
// seeded from data.json. Tests read the state through the accessors below.
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Model {

	// 种子数据 (data.json)
	List<Product> products = new ArrayList<Product>();
	List<Category> categories = new ArrayList<Category>();
	List<Target> targets = new ArrayList<Target>();
	Version version;
	String videocover;

	// 运行中产生的数据
	List<User> users = new ArrayList<User>();
	List<Record> records = new ArrayList<Record>();
	List<Complaint> complaints = new ArrayList<Complaint>();
	List<Message> messages = new ArrayList<Message>();
	List<Video> videos = new ArrayList<Video>();
	List<Suggestion> suggestions = new ArrayList<Suggestion>();

	/** Last id handed out; ids of everything share one sequence, above the seeded ids. */
	int lastId;

	public List<User> users() {
		return users;
	}

	public List<Record> records() {
		return records;
	}

	public List<Complaint> complaints() {
		return complaints;
	}

	public List<Message> messages() {
		return messages;
	}

	public List<Video> videos() {
		return videos;
	}

	public List<Suggestion> suggestions() {
		return suggestions;
	}

	void initIds() {
		for (Product p : products) {
			raise(p.id);
		}
		for (Category c : categories) {
			raise(c.id);
			for (Article a : c.articles) {
				raise(a.id);
			}
		}
		for (Target t : targets) {
			raise(t.id);
		}
	}

	private void raise(String id) {
		try {
			lastId = Math.max(lastId, Integer.parseInt(id));
		} catch (NumberFormatException e) {
			// 非数字 id 不占序号
		}
	}

	String nextId() {
		return String.valueOf(++lastId);
	}

	public static class Product {
		public String id, code, name, spec, brand, factory, originplace, cate, img;
	}

	public static class Category {
		public String id, title;
		public List<Article> articles = new ArrayList<Article>();
	}

	public static class Article {
		/** inputtime: "yyyy-MM-dd HH:mm" */
		public String id, title, content, inputtime;
	}

	public static class Target {
		public String id, cate;
	}

	public static class Version {
		public String appversion, description, isforceupdate;
	}

	public static class User {
		/** userportrait: the stored picture's file name, or null */
		public String uid, username, userphone, password, userportrait;
	}

	/** One looked-up product of a user; the identification upload adds its details and pictures. */
	public static class Record {
		public String id, uid, productId, buytime, buyaddr, pictime, picaddr, remarks;
		/** The complaint's id once one is made. */
		public String cid;
		/** File names of the uploaded pictures. */
		public List<String> imgs = new ArrayList<String>();
	}

	public static class Complaint {
		public String id, uid, pid, pname, comto, tousufenlei, buytime, name, tel, provinces, address, remark;
	}

	public static class Message {
		public String uid, info, addtime;
	}

	public static class Video {
		/** file: the stored video's file name */
		public String id, uid, file, title, desc;
	}

	public static class Suggestion {
		public String uid, content, addtime;
	}
}
