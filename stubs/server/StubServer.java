/*
 * StubServer: a stand-in for the app's .NET server, for runs and tests on this machine. It answers the SOAP 1.1
 * service (/mservices/CinematoGraphyService.svc), the multipart upload endpoints (/mservices/FileUpload.asmx/X)
 * and serves uploaded files under /Uploads/, the protocol as WebHelper and its callers use it. JDK only:
 *     java stubs/server/StubServer.java 8080
 * Users, session keys, profiles, videos, likes and comments are held in memory, starting from seed.txt (beside
 * this file; the system property stubserver.dir names another folder). Files live in a new temp directory.
 * Every answer is a JSON object {"result": "1" on success, another value otherwise, "message", "data"}; empty
 * text goes out as "". Dates are UTC text in the format yyyy-MM-dd'T'HH:mm:ss (DATE_FORMAT).
 */
package com.fenrotix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	static final String STORE = "Uploads/CinematoGraphStore/", USER_IMAGES = "Uploads/UserImages/",
			VIDEOS = "Uploads/Videos/";

	static class User {
		String id, faceBookId, faceBookName = "", first = "", last = "", email = "", mobile = "", channel = "",
				timeZone = "", photo = USER_IMAGES + "default.png", session;
	}

	static class Video {
		String id, owner, visible, created, title, tags, description, guid, videoFileName = "", orgName = "",
				orgSize = "", width = "", height = "";
		Set<String> likes = new LinkedHashSet<String>();
	}

	static class Comment {
		String id, videoId, userId, reported = "0", created, text;
	}

	/** One part of a multipart/form-data body; filename is null for a plain field. */
	static class Part {
		String filename;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
	private final Set<String> zoneIds = new LinkedHashSet<String>();
	private final String zoneList;
	private final Path root;
	private final int port;
	private int lastUser, lastVideo, lastComment;

	/** Starts a server with the seed data on the loopback port given (0: any free port); returns the port. */
	public static int start(int port) {
		try {
			if (System.getProperty("java.awt.headless") == null)
				System.setProperty("java.awt.headless", "true");
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			final StubServer s = new StubServer(http.getAddress().getPort(),
					new File(System.getProperty("stubserver.dir", "stubs/server")));
			http.createContext("/mservices/CinematoGraphyService.svc", s::soap);
			http.createContext("/mservices/FileUpload.asmx/", s::upload);
			http.createContext("/Uploads/", s::file);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			return s.port;
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public static void main(String[] args) {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server listening on http://127.0.0.1:" + port + " (Ctrl-C stops it)");
	}

	StubServer(int port, File dir) throws IOException {
		this.port = port;
		root = Files.createTempDirectory("stubserver");
		for (String d : new String[] {STORE, USER_IMAGES, VIDEOS})
			Files.createDirectories(root.resolve(d));
		writeImage(solid(Color.LIGHT_GRAY, 64, 64), "png", root.resolve(USER_IMAGES + "default.png"));
		// the time-zone list of the profile screen: the JDK's region zones by standard offset
		List<String> ids = new ArrayList<String>();
		for (String id : ZoneId.getAvailableZoneIds())
			if (id.contains("/") && !id.startsWith("Etc/") && !id.startsWith("SystemV/"))
				ids.add(id);
		final Instant now = Instant.now();
		Collections.sort(ids, Comparator.comparing((String id) -> ZoneId.of(id).getRules().getStandardOffset(now)
				.getTotalSeconds()).thenComparing(id -> id));
		List<Object> zones = new ArrayList<Object>();
		for (String id : ids) {
			String offset = ZoneId.of(id).getRules().getStandardOffset(now).getId();
			zones.add(map("Id", id, "Value", "(UTC" + (offset.equals("Z") ? "+00:00" : offset) + ") " + id.replace('_', ' ')));
			zoneIds.add(id);
		}
		zoneList = json(zones);
		seed(dir);
	}

	/** Reads seed.txt (format in its comments) and makes the placeholder media of its users and videos. */
	private void seed(File dir) throws IOException {
		byte[] mp4 = Files.readAllBytes(new File(dir, "seed.mp4").toPath());
		for (String line : Files.readAllLines(new File(dir, "seed.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("user")) {
				User u = new User();
				u.id = f[1];
				u.faceBookId = f[2];
				u.first = f[3];
				u.last = f[4];
				u.faceBookName = f[3] + " " + f[4];
				u.email = f[5];
				u.mobile = f[6];
				u.channel = f[7];
				u.timeZone = f[8];
				u.photo = USER_IMAGES + "user" + u.id + ".png";
				Color c = Color.getHSBColor(users.size() * 0.3f, 0.5f, 0.8f);
				writeImage(solid(c, 64, 64), "png", root.resolve(u.photo));
				users.put(u.id, u);
				lastUser = Math.max(lastUser, Integer.parseInt(u.id));
			} else if (f[0].equals("video")) {
				Video v = new Video();
				v.id = f[1];
				v.owner = f[2];
				v.visible = f[3];
				v.created = f[4];
				v.title = f[6];
				v.tags = f[7];
				v.description = f[8];
				v.guid = String.format("5eed%028d", Integer.parseInt(v.id));
				v.videoFileName = v.guid + ".mp4";
				v.orgName = "seed.mp4";
				v.orgSize = "" + mp4.length;
				v.width = "160";
				v.height = "120";
				BufferedImage image = solid(new Color(Integer.parseInt(f[5], 16)), 160, 120);
				writeImage(image, "png", root.resolve(STORE + v.guid + "_1.png"));
				writeImage(image, "gif", root.resolve(STORE + v.guid + ".gif"));
				Files.write(root.resolve(STORE + v.guid + ".mp4"), mp4);
				videos.put(v.id, v);
				lastVideo = Math.max(lastVideo, Integer.parseInt(v.id));
			} else if (f[0].equals("like")) {
				videos.get(f[1]).likes.add(f[2]);
			} else if (f[0].equals("comment")) {
				Comment c = new Comment();
				c.id = f[1];
				c.videoId = f[2];
				c.userId = f[3];
				c.reported = f[4];
				c.created = f[5];
				c.text = f[6];
				comments.put(c.id, c);
				lastComment = Math.max(lastComment, Integer.parseInt(c.id));
			}
		}
	}

	// ---------------------------------------------------------------- SOAP service

	private void soap(HttpExchange ex) throws IOException {
		String op = "Unknown";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(read(ex.getRequestBody())))
					.getDocumentElement();
			Element header = child(envelope, "Header"), body = child(envelope, "Body");
			Element request = body == null ? null : child(body, null);
			if (request == null)
				throw new IllegalArgumentException("no operation in the SOAP body");
			op = request.getLocalName();
			Map<String, Object> answer;
			synchronized (this) {
				answer = operation(op, texts(request), auth(texts(header)), base(ex));
			}
			if (answer == null)
				throw new IllegalArgumentException("unknown operation " + op);
			reply(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + op + "Response xmlns=\"http://tempuri.org/\"><"
					+ op + "Result>" + xml(json(answer)) + "</" + op + "Result></" + op + "Response></s:Body></s:Envelope>");
		} catch (Exception e) {
			reply(ex, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
					+ "<faultstring>" + xml(op + ": " + e) + "</faultstring></s:Fault></s:Body></s:Envelope>");
		}
	}

	/** The signed-in user named by the un/pwd headers, or null when they are missing or wrong. */
	private synchronized User auth(Map<String, String> headers) {
		User u = users.get(headers.get("un"));
		return u != null && u.session != null && u.session.equals(headers.get("pwd")) ? u : null;
	}

	private Map<String, Object> operation(String op, Map<String, String> p, User me, String base) {
		Map<String, Object> expired = answer("0", "Your session has expired, please sign in again", null);
		switch (op) {
			case "SignIn":
				return signIn(p, base);
			case "GetCinematographs1": {
				String type = p.get("Type");
				List<Video> list = new ArrayList<Video>();
				if (type.equals("mycinematograph")) {
					if (me == null)
						return expired;
					for (Video v : videos.values())
						if (v.owner.equals(me.id))
							list.add(v);
				} else if (type.equals("recent") || type.equals("leaderboard")) {
					for (Video v : videos.values())
						if (v.visible.equals("1"))
							list.add(v);
				} else {
					return answer("0", "Unknown list type " + type, null);
				}
				Comparator<Video> newest = Comparator.comparing((Video v) -> v.created)
						.thenComparing(v -> Integer.parseInt(v.id)).reversed();
				Collections.sort(list, type.equals("leaderboard")
						? Comparator.comparing((Video v) -> -v.likes.size()).thenComparing(newest) : newest);
				return page(list, p, base);
			}
			case "GetCinematographForSearch":
			case "GetCinematographForTag": {
				String text = p.get("SearchText").trim().toLowerCase();
				List<Video> list = new ArrayList<Video>(); // newest first: videos are held in the order made
				for (Video v : videos.values()) {
					boolean match = op.endsWith("Tag") ? Arrays.asList(v.tags.toLowerCase().split(";")).contains(text)
							: (v.title + "\n" + v.description + "\n" + v.tags).toLowerCase().contains(text);
					if (v.visible.equals("1") && match)
						list.add(0, v);
				}
				return page(list, p, base);
			}
			case "DeleteUserVideoView":
			case "UpdateUserVideoDetail": {
				if (me == null)
					return expired;
				Video v = null;
				for (Video each : videos.values())
					if (op.startsWith("Delete") ? each.id.equals(p.get("VideoID")) : each.guid.equals(p.get("FileGUID")))
						v = each;
				if (v == null)
					return answer("0", "This video no longer exists", null);
				if (!v.owner.equals(me.id))
					return answer("0", "You can change only your own videos", null);
				if (op.startsWith("Delete")) {
					final String id = v.id;
					videos.remove(id);
					comments.values().removeIf(c -> c.videoId.equals(id));
					return answer("1", "Your video was deleted", null);
				}
				v.title = p.get("Title");
				v.description = p.get("Description");
				v.tags = p.get("Tags");
				v.visible = "1".equals(p.get("isVisible")) ? "1" : "0";
				return answer("1", "Your video was updated", null);
			}
			case "UserLikedVideo": {
				if (me == null)
					return expired;
				Video v = videos.get(p.get("VideoID"));
				if (v == null || !(v.visible.equals("1") || v.owner.equals(me.id)))
					return answer("0", "This video no longer exists", null);
				boolean like = "1".equals(p.get("IsLiked"));
				if (like)
					v.likes.add(me.id);
				else
					v.likes.remove(me.id);
				return answer("1", like ? "Liked" : "Unliked", "" + v.likes.size());
			}
			case "GetVideoComments": {
				List<Object> list = new ArrayList<Object>();
				for (Comment c : comments.values())
					if (c.videoId.equals(p.get("VideoID"))) {
						User u = users.get(c.userId);
						list.add(0, map("ID", c.id, "VideoID", c.videoId, "Comments", c.text, "IsReportAbused", c.reported,
								"UserName", (u.first + " " + u.last).trim(), "UserPhoto", base + u.photo,
								"CreatedDateTime", c.created, "CreatedBy", c.userId));
					}
				return list.isEmpty() ? answer("0", "No comments yet", null) : answer("1", "Success", list);
			}
			case "InsertUpdateUserVideoComment": {
				if (me == null)
					return expired;
				String text = p.get("Comment").trim();
				if (text.isEmpty())
					return answer("0", "Please enter a comment", null);
				Comment c = comments.get(p.get("CommentID"));
				if ("0".equals(p.get("CommentID"))) {
					if (!videos.containsKey(p.get("VideoID")))
						return answer("0", "This video no longer exists", null);
					c = new Comment();
					c.id = "" + ++lastComment;
					c.videoId = p.get("VideoID");
					c.userId = me.id;
					c.created = now();
					comments.put(c.id, c);
				} else if (c == null || !c.userId.equals(me.id)) {
					return answer("0", "You can edit only your own comments", null);
				}
				c.text = text;
				return answer("1", "0".equals(p.get("CommentID")) ? "Comment added" : "Comment updated", c.id);
			}
			case "UpdateUserVideoCommentStatus": {
				if (me == null)
					return expired;
				Comment c = comments.get(p.get("CommentID"));
				if (c == null)
					return answer("0", "This comment no longer exists", null);
				if ("deleted".equals(p.get("Status"))) {
					if (!c.userId.equals(me.id))
						return answer("0", "You can delete only your own comments", null);
					comments.remove(c.id);
					return answer("1", "Comment deleted", null);
				}
				if ("report abused".equals(p.get("Status"))) {
					c.reported = "1";
					return answer("1", "Comment reported", null);
				}
				return answer("0", "Unknown comment status " + p.get("Status"), null);
			}
			case "FetchUserDetails":
			case "SaveUserDetails": {
				if (me == null || !me.id.equals(p.get("UserID")))
					return expired;
				if (op.startsWith("Fetch")) {
					List<Object> table = new ArrayList<Object>();
					table.add(map("FirstName", me.first, "LastName", me.last, "MobileNo", me.mobile, "Email", me.email,
							"ChannelName", me.channel, "TimeZone", me.timeZone, "Timezonelist", zoneList));
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("Table", table);
					return answer("1", "Success", data);
				}
				String zone = p.get("Timezone");
				if (!zone.isEmpty() && !zoneIds.contains(zone))
					return answer("0", "Unknown time zone " + zone, null);
				me.first = p.get("FirstName");
				me.last = p.get("LastName");
				me.email = p.get("EmailAddress");
				me.mobile = p.get("MobileNo");
				me.channel = p.get("ChannelName");
				me.timeZone = zone;
				return answer("1", "Your profile was saved", null);
			}
			default:
				return null;
		}
	}

	/** Finds or makes the user of the FaceBookID and gives a new session key. */
	private Map<String, Object> signIn(Map<String, String> p, String base) {
		String faceBookId = p.get("FaceBookID");
		if (faceBookId.isEmpty())
			return answer("2", "Facebook sign-in failed, please try again", null);
		User u = null;
		for (User each : users.values())
			if (each.faceBookId.equals(faceBookId))
				u = each;
		if (u == null) {
			u = new User();
			u.id = "" + ++lastUser;
			u.faceBookId = faceBookId;
			u.faceBookName = p.get("FaceBookName");
			u.email = p.get("EmailAddress");
			u.first = p.get("FirstName");
			u.last = p.get("LastName");
			u.mobile = p.get("MobileNumber");
			users.put(u.id, u);
		}
		u.session = UUID.randomUUID().toString();
		Map<String, Object> data = map("Userid", u.id, "Sessionkey", u.session, "Firstname", u.first,
				"Lastname", u.last, "Userlogo", base + u.photo);
		return answer("1", "Welcome " + u.first, data);
	}

	/** Rows Pageindex (1-based) to Pageindex + Pagesize - 1 of the list, as Video JSON for the UserID given. */
	private Map<String, Object> page(List<Video> list, Map<String, String> p, String base) {
		int index = number(p.get("Pageindex"), 1), size = number(p.get("Pagesize"), 10);
		if (index < 1 || size < 1 || index > list.size())
			return answer("0", list.isEmpty() ? "No videos found" : "No more videos", null);
		List<Object> rows = new ArrayList<Object>();
		for (Video v : list.subList(index - 1, Math.min(list.size(), index - 1 + size))) {
			User owner = users.get(v.owner);
			String media = base + STORE + v.guid;
			rows.add(map("ID", v.id, "Name", (owner.first + " " + owner.last).trim(), "Description", v.description,
					"Userimage", base + owner.photo, "FileGUID", v.guid,
					"IsLikedByUser", v.likes.contains(p.get("UserID")) ? "1" : "0", "CreatedBy", v.owner,
					"UserGUID", v.owner, "MaskedImage", media + ".gif", "GIFStatus", "2", "IsVisible", v.visible,
					"Likes", "" + v.likes.size(), "Tags", v.tags, "VideoFileName", v.videoFileName, "Title", v.title,
					"ImageUri", media + "_1.png", "VideoUri", media + ".mp4", "Org_Video_Size", v.orgSize,
					"Org_Video_Name", v.orgName, "MaskedVideoFile", v.guid + ".mp4", "ImageWidth", v.width,
					"ImageHeight", v.height, "filename", media + "_1.png", "URLName", "", "ChannelName", owner.channel,
					"CreatedDateTime", v.created));
		}
		return answer("1", "Success", rows);
	}

	// ---------------------------------------------------------------- uploads and files

	private void upload(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().replaceAll(".*/", "");
		Map<String, Part> parts = multipart(ex);
		Map<String, Object> answer;
		synchronized (this) {
			answer = uploadOperation(op, parts, base(ex));
		}
		if (answer == null) {
			reply(ex, 404, "text/plain", "unknown upload " + op);
			return;
		}
		reply(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ "<string xmlns=\"http://tempuri.org/\">" + json(answer) + "</string>");
	}

	private Map<String, Object> uploadOperation(String op, Map<String, Part> parts, String base) throws IOException {
		Part image = parts.get("Image");
		if (image == null || image.data.length == 0)
			return answer("0", "No file received", null);
		if (op.equals("UploadVideo")) {
			String name = UUID.randomUUID().toString().replace("-", "") + ".mp4";
			Files.write(root.resolve(VIDEOS + name), image.data);
			return answer("1", "Video uploaded", name + "|" + text(parts, "Filename") + "|" + image.data.length);
		}
		User u = users.get(text(parts, "Userid"));
		if (u == null)
			return answer("0", "Please sign in first", null);
		if (op.equals("UploadUserImage")) {
			String name = USER_IMAGES + "user" + u.id + "-" + System.currentTimeMillis() + ".png";
			BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image.data));
			if (picture == null)
				return answer("0", "The picture could not be read", null);
			writeImage(picture, "png", root.resolve(name));
			u.photo = name;
			return answer("1", "Your picture was uploaded", base + name);
		}
		if (!op.equals("UploadFrame1"))
			return null;
		String videoFile = text(parts, "VideoFileName");
		Path uploaded = root.resolve(VIDEOS).resolve(new File(videoFile).getName());
		BufferedImage masked = ImageIO.read(new ByteArrayInputStream(image.data));
		Part frame = parts.get("Image1");
		BufferedImage thumbnail = frame == null ? null : ImageIO.read(new ByteArrayInputStream(frame.data));
		if (videoFile.isEmpty() || !Files.isRegularFile(uploaded))
			return answer("0", "Please upload the video first", null);
		if (masked == null)
			return answer("0", "The frame could not be read", null);
		if (text(parts, "Title").trim().isEmpty())
			return answer("0", "Please enter title", null);
		Video v = new Video();
		v.id = "" + ++lastVideo;
		v.owner = u.id;
		v.visible = "1".equals(text(parts, "IsVisible")) ? "1" : "0";
		v.created = now();
		v.title = text(parts, "Title").trim();
		v.tags = text(parts, "Tags");
		v.description = text(parts, "Description");
		v.guid = UUID.randomUUID().toString().replace("-", "");
		v.videoFileName = videoFile;
		v.orgName = text(parts, "Org_Video_Name");
		v.orgSize = text(parts, "Org_Video_Size");
		v.width = text(parts, "ImageWidth").isEmpty() ? "" + masked.getWidth() : text(parts, "ImageWidth");
		v.height = text(parts, "ImageHeight").isEmpty() ? "" + masked.getHeight() : text(parts, "ImageHeight");
		// the real server renders the cinemagraph; here the video is copied and the masked frame becomes the GIF
		Files.copy(uploaded, root.resolve(STORE + v.guid + ".mp4"), StandardCopyOption.REPLACE_EXISTING);
		writeImage(masked, "gif", root.resolve(STORE + v.guid + ".gif"));
		writeImage(thumbnail == null ? masked : thumbnail, "png", root.resolve(STORE + v.guid + "_1.png"));
		videos.put(v.id, v);
		return answer("1", "Your video was created", v.guid + ".mp4|" + base + STORE + v.guid + "_1.png");
	}

	private void file(HttpExchange ex) throws IOException {
		Path path = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
		if (!path.startsWith(root) || !Files.isRegularFile(path)) {
			reply(ex, 404, "text/plain", "not found");
			return;
		}
		String name = path.getFileName().toString();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
				: name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		byte[] data = Files.readAllBytes(path);
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(200, head ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		if (!head)
			out.write(data);
		out.close();
	}

	/** The parts of a multipart/form-data request body by name. */
	private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
		Map<String, Part> parts = new HashMap<String, Part>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		byte[] body = read(ex.getRequestBody());
		if (!m.find())
			return parts;
		byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// the first boundary has no CRLF before it: search from a virtual CRLF before the body
		int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
		while (at >= -2) {
			int start = at + delimiter.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, headerEnd + 4);
			if (headerEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				Part part = new Part();
				part.filename = filename.find() ? filename.group(1) : null;
				part.data = Arrays.copyOfRange(body, headerEnd + 4, next);
				parts.put(name.group(1), part);
			}
			at = next;
		}
		return parts;
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> answer(String result, String message, Object data) {
		return map("result", result, "message", message, "data", data);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/** JSON of maps, lists and text (null as ""); <, > and & are escaped so the text is also safe in XML. */
	static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return out.append('}').toString();
		}
		if (value instanceof List) {
			out.append('[');
			for (Object each : (List<?>) value)
				out.append(out.length() > 1 ? "," : "").append(json(each));
			return out.append(']').toString();
		}
		out.append('"');
		for (char c : (value == null ? "" : value.toString()).toCharArray())
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20 || c == '<' || c == '>' || c == '&')
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		return out.append('"').toString();
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The first child element with the local name given (any name when null). */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	/** The text of each child element by local name; a missing or nil element reads as "". */
	private static Map<String, String> texts(Element parent) {
		Map<String, String> texts = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String value = super.get(key);
				return value == null ? "" : value;
			}
		};
		if (parent != null)
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					texts.put(n.getLocalName(), n.getTextContent().trim());
		return texts;
	}

	private static String text(Map<String, Part> parts, String name) {
		return parts.containsKey(name) ? parts.get(name).text() : "";
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** The base URL the client used, so that the URLs handed out point back at this server. */
	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host == null ? "127.0.0.1:" + port : host) + "/";
	}

	private static BufferedImage solid(Color color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/** Writes the image as RGB: transparent parts (the rubbed-away mask) come out white. */
	private static void writeImage(BufferedImage image, String format, Path path) throws IOException {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(image, 0, 0, null);
		g.dispose();
		if (!ImageIO.write(rgb, format, path.toFile()))
			throw new IOException("no image writer for " + format);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
