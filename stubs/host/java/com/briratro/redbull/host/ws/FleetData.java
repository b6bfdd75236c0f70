/*
 * Host-side stand-in (tests and the local start, not part of the app): the data of the local
 * fleet web-service stand-in (FleetServer). Loaded from a seed file (stubs/host/seed/fleet.xml:
 * drivers with credentials and feature flags, vehicles with their units, time zones, jobs, nearby
 * vehicles, the object-store keys) and then holding everything the app sends: status changes,
 * inspections, assignments, timecard events, job updates, points of interest, push registrations
 * and stored objects. Tests read what was stored through records(kind) and object(bucket, key).
 */
package com.briratro.redbull.host.ws;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FleetData {

	/** Kinds of records the server keeps. */
	public static final String STATUS = "status", INSPECTION = "inspection", ASSIGNMENT = "assignment",
			TIMECARD = "timecard", JOB_UPDATE = "jobupdate", POI = "poi", PUSH = "pushreg";

	/** A driver of the seed: credentials, feature flags and what the login reply carries. */
	public static final class Driver {
		public int id;
		public String login, password, name, bucket, country, dispatchNote;
		public int ruleSet;
		public final List<String> features = new ArrayList<String>();
		/** Token and signing key of the current login; null until the driver logs in. */
		public volatile String token, signingKey;
	}

	public final List<Driver> drivers = new ArrayList<Driver>();
	public final List<Map<String, String>> timeZones = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> vehicles = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> nearby = new ArrayList<Map<String, String>>();
	/** Jobs with the driver they are for under the key "@driver". */
	public final List<Map<String, String>> jobs = new ArrayList<Map<String, String>>();
	/** The object store: host name (s3service.s3-endpoint), access key and signing secret. */
	public String endpoint, accessKey, secretKey;

	private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	private long lastTicks = 0;

	/** Loads the seed file. */
	public static FleetData load(File seed) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(seed);
		FleetData data = new FleetData();
		Element root = doc.getDocumentElement();
		for (Element e : children(root)) {
			String tag = e.getLocalName();
			if (tag.equals("store")) {
				data.endpoint = e.getAttribute("endpoint");
				data.accessKey = e.getAttribute("accessKey");
				data.secretKey = e.getAttribute("secretKey");
			} else if (tag.equals("driver")) {
				Driver d = new Driver();
				d.id = Integer.parseInt(e.getAttribute("doid"));
				d.login = e.getAttribute("login");
				d.password = e.getAttribute("password");
				d.name = e.getAttribute("dn");
				d.bucket = e.getAttribute("s3b");
				d.country = e.getAttribute("ciso");
				d.dispatchNote = e.getAttribute("dt");
				d.ruleSet = Integer.parseInt(e.getAttribute("rset"));
				for (Element f : children(e))
					d.features.add(f.getTextContent().trim());
				data.drivers.add(d);
			} else if (tag.equals("rbtz")) {
				data.timeZones.add(fields(e));
			} else if (tag.equals("veh")) {
				data.vehicles.add(fields(e));
			} else if (tag.equals("nrveh")) {
				data.nearby.add(fields(e));
			} else if (tag.equals("job")) {
				Map<String, String> job = fields(e);
				job.put("@driver", e.getAttribute("driver"));
				job.put("modticks", String.valueOf(data.nextTicks()));
				data.jobs.add(job);
			}
		}
		return data;
	}

	static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				result.add((Element) nodes.item(i));
		return result;
	}

	/** The child elements by local name, in order; an i:nil element gives null. */
	static Map<String, String> fields(Element parent) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Element c : children(parent)) {
			boolean nil = "true".equals(c.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
			map.put(c.getLocalName(), nil ? null : c.getTextContent());
		}
		return map;
	}

	/** A strictly increasing server time stamp (ms), used as modification ticks. */
	public synchronized long nextTicks() {
		long now = System.currentTimeMillis();
		lastTicks = Math.max(now, lastTicks + 1);
		return lastTicks;
	}

	public Driver driverByLogin(String login) {
		for (Driver d : drivers)
			if (d.login.equalsIgnoreCase(login))
				return d;
		return null;
	}

	public Driver driverById(int id) {
		for (Driver d : drivers)
			if (d.id == id)
				return d;
		return null;
	}

	public Driver driverByToken(String token) {
		for (Driver d : drivers)
			if (token != null && token.equals(d.token))
				return d;
		return null;
	}

	/** Keeps a record the app sent. */
	public void add(String kind, Map<String, String> record) {
		list(kind).add(record);
	}

	/** What the app sent of one kind, oldest first. */
	public List<Map<String, String>> records(String kind) {
		return list(kind);
	}

	private List<Map<String, String>> list(String kind) {
		List<Map<String, String>> l = records.get(kind);
		if (l == null) {
			records.putIfAbsent(kind, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
			l = records.get(kind);
		}
		return l;
	}

	public byte[] object(String bucket, String key) {
		return objects.get(bucket + "/" + key);
	}

	/** The keys stored in a bucket. */
	public List<String> objectKeys(String bucket) {
		List<String> keys = new ArrayList<String>();
		for (String k : objects.keySet())
			if (k.startsWith(bucket + "/"))
				keys.add(k.substring(bucket.length() + 1));
		return keys;
	}

	public void putObject(String bucket, String key, byte[] content) {
		objects.put(bucket + "/" + key, content);
	}
}
