/*
 * Stand-in for the relay server and the devices, which can't be had here. One program, on this
 * machine: the server's TCP port 11104 (accounts, device list, PIN checks, alarm log) and UDP
 * port 11102 (the relay to the devices), the Wi-Fi setup port 7001 of the ESPTouch stand-in, and
 * the local TCP port 180 where a device on the local network answers LOCAL_GET_ID with its ID.
 * State lives in memory; the devices, their settings and the alarm log are read from the data
 * files beside this one. Start it with `java -cp target/classes standin.StandIn`, or in-process
 * with StandIn.start(dir). Codes and forgotten passwords are printed, not sent as text messages.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Each of the four ports gets its own daemon thread that answers one request per turn. Serve and
 * relay are synchronized on this object, so the account and device maps change under one lock. The
 * local-ID and Wi-Fi-setup loops take the first device marked local without that lock.
 */
public class StandIn {
	public static final int SERVER_PORT = 11104;
	public static final int RELAY_PORT = 11102;
	public static final int TOUCH_PORT = 7001;
	public static final int LOCAL_PORT = 180;

	/** One stand-in device, with its state and the values of every settings screen. */
	public static class Device {
		public final String id;
		public final int type;
		public final String pin;
		public boolean online;
		public final boolean local;
		/** Type 0: action bits, four temperatures, water level. */
		public int actions;
		public String[] temps = {"55", "48", "111", "30"};
		public String level = "80";
		/** Type 1: state (0 off, 1 standby, 2 circulating, 3 pause), return-water temperature, mode bits. */
		public int state = 1;
		public String temperature = "42";
		public int modes;
		public long circulationEnd;
		public String ssid, key;
		public final Map<String, String> settings = new HashMap<String, String>();

		public Device(String id, int type, String pin, boolean online, boolean local) {
			this.id = id;
			this.type = type;
			this.pin = pin;
			this.online = online;
			this.local = local;
		}

		synchronized String answer(String command) {
			String[] f = command.split("\\$", -1);
			String name = f[0];
			if (name.equals("read_dev_info")) {
				return devInfo();
			} else if (name.startsWith("cmd_")) {
				int bit = bitOf(name.substring(4));
				actions = f[1].equals("1") ? actions | bit : actions & ~bit;
				return devInfo();
			} else if (name.equals("read_rsxh_info")) {
				return rsxhInfo();
			} else if (name.equals("power")) {
				state = f[1].equals("1") ? 1 : 0;
				return rsxhInfo();
			} else if (name.equals("sdxh_start")) {
				state = 2;
				circulationEnd = System.currentTimeMillis() + circulationSeconds() * 1000L;
				return rsxhInfo();
			} else if (name.equals("change_wifi")) {
				ssid = f[1];
				key = f[2];
				return "01&";
			} else if (name.startsWith("read_") && name.endsWith("_config")) {
				String values = settings.get(name.substring(5, name.length() - 7));
				return values == null ? "ERROR" : values;
			} else if (name.startsWith("config_") || name.startsWith("rconfig_")) {
				String key = name.startsWith("r") ? "r" + name.substring(8) : name.substring(7);
				StringBuilder values = new StringBuilder();
				for (int i = 1; i < f.length - 1; i++)
					values.append(f[i]).append('&');
				settings.put(key, values.toString());
				return "01&";
			}
			return "ERROR";
		}

		private static int bitOf(String action) {
			if (action.equals("gdhs"))
				return 1;
			if (action.equals("wcxh"))
				return 2;
			if (action.equals("sdjr"))
				return 4;
			return action.equals("sdss") ? 8 : 0;
		}

		private String devInfo() {
			return actions + "&" + temps[0] + "&" + temps[1] + "&" + temps[2] + "&" + temps[3] + "&" + level;
		}

		/** A circulation lasts as long as the return-water time setting says: minutes & seconds. */
		private int circulationSeconds() {
			// A device whose type has no rhssj line in settings.txt circulates for 0 minutes and
			// 30 seconds, and a later rconfig_hssj command overrides this. For example, "2&15&"
			// gives 2*60+15 = 135 seconds.
			String[] t = settings.getOrDefault("rhssj", "0&30&").split("&");
			return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
		}

		private String rsxhInfo() {
			long left = 0;
			if (state == 2) {
				left = (circulationEnd - System.currentTimeMillis() + 999) / 1000;
				if (left <= 0) {
					state = 1;
					left = 0;
				}
			}
			return state + "&" + left / 60 + "&" + left % 60 + "&" + temperature + "&" + modes;
		}
	}

	public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	public final Map<String, String> codes = new HashMap<String, String>();
	public final Map<String, List<String>> owned = new HashMap<String, List<String>>();
	public final Map<String, List<String>> alarms = new HashMap<String, List<String>>();
	private final Random random = new Random();
	private final List<AutoCloseable> sockets = new ArrayList<AutoCloseable>();
	private final List<Thread> threads = new ArrayList<Thread>();

	/** Reads the data files in dir and opens the four ports on this machine. */
	public static StandIn start(String dir) throws IOException {
		StandIn s = new StandIn();
		for (String[] f : read(new File(dir, "devices.txt")))
			s.devices.put(f[0], new Device(f[0], Integer.parseInt(f[1]), f[2], f[3].equals("1"), f[4].equals("1")));
		for (String[] f : read(new File(dir, "settings.txt")))
			for (Device d : s.devices.values())
				if (d.type == Integer.parseInt(f[0]))
					d.settings.put(f[1], f[2]);
		for (String[] f : read(new File(dir, "accounts.txt"))) {
			s.passwords.put(f[0], f[1]);
			s.owned.put(f[0], new ArrayList<String>(List.of(f).subList(2, f.length)));
		}
		for (String[] f : read(new File(dir, "alarms.txt")))
			s.alarms.computeIfAbsent(f[0], k -> new ArrayList<String>()).add(f[1]);
		s.open();
		return s;
	}

	private static List<String[]> read(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.trim().split("\\s+"));
		return rows;
	}

	private void open() throws IOException {
		InetAddress here = InetAddress.getLoopbackAddress();
		final ServerSocket server = new ServerSocket(SERVER_PORT, 50, here);
		final ServerSocket local = new ServerSocket(LOCAL_PORT, 50, here);
		final DatagramSocket relay = new DatagramSocket(RELAY_PORT, here);
		final DatagramSocket touch = new DatagramSocket(TOUCH_PORT, here);
		sockets.add(server);
		sockets.add(local);
		sockets.add(relay);
		sockets.add(touch);
		loop(() -> {
			try (Socket c = server.accept()) {
				write(c, serve(readOnce(c)));
			}
		});
		loop(() -> {
			try (Socket c = local.accept()) {
				Device d = localDevice();
				if (readOnce(c).equals("LOCAL_GET_ID") && d != null)
					write(c, d.id);
			}
		});
		loop(() -> {
			DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
			relay.receive(p);
			String answer = relay(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
			if (answer != null)
				reply(relay, p, answer);
		});
		loop(() -> {
			DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
			touch.receive(p);
			String[] f = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n", -1);
			Device d = localDevice();
			if (f.length == 3 && d != null) {
				d.ssid = f[0];
				d.key = f[2];
				// The answer gives a made-up BSSID and the loopback address, not a real adapter's.
				// The BSSID is the fixed prefix 18:fe:34 followed by characters 1 to 6 of the
				// local device's ID, so ID D123456 gives 18:fe:34:12:34:56.
				reply(touch, p, "18:fe:34:" + d.id.substring(1, 3) + ":" + d.id.substring(3, 5) + ":" + d.id.substring(5, 7)
						+ "\n" + here.getHostAddress());
			}
		});
	}

	private interface Job {
		void run() throws IOException;
	}

	private void loop(final Job job) {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					job.run();
				} catch (IOException e) {
					if (isClosed())
						return;
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
		threads.add(t);
	}

	private boolean isClosed() {
		return ((ServerSocket) sockets.get(0)).isClosed();
	}

	/** Closes the four ports and returns once they are free again. */
	public void stop() {
		for (AutoCloseable s : sockets) {
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private Device localDevice() {
		for (Device d : devices.values())
			if (d.local)
				return d;
		return null;
	}

	private static String readOnce(Socket c) throws IOException {
		byte[] buf = new byte[1024];
		InputStream in = c.getInputStream();
		int n = in.read(buf);
		return n <= 0 ? "" : new String(buf, 0, n, StandardCharsets.UTF_8);
	}

	private static void write(Socket c, String reply) throws IOException {
		c.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
		c.getOutputStream().flush();
	}

	private static void reply(DatagramSocket s, DatagramPacket to, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		s.send(new DatagramPacket(b, b.length, to.getSocketAddress()));
	}

	/** ICP2P0259#device#U#PIN or G7S3#phone#seq#command#: the device's answer, or none. */
	synchronized String relay(String datagram) {
		String[] f = datagram.split("#");
		Device d = f.length >= 7 ? devices.get(f[1]) : null;
		if (d == null || !d.online)
			return null;
		if (!f[3].equals("G7S3") && !f[3].equals(d.pin))
			return "ERROR_PIN^";
		return "accept" + f[5] + "^" + d.answer(f[6]) + "^";
	}

	/** fyzn2015#1#n#fields#: the server's reply to request n. */
	synchronized String serve(String request) {
		String[] f = request.split("#");
		if (f.length < 4 || !f[0].equals("fyzn2015"))
			return "ERROR";
		String phone = f[3];
		Device d = devices.get(f[3]);
		switch (Integer.parseInt(f[2])) {
		case 6:
			return f.length > 4 && f[4].equals(passwords.get(phone)) ? "SUCCESS#" : "FAIL";
		case 7:
			if (f.length < 9 || passwords.containsKey(phone) || !f[8].equals(codes.get(phone)))
				return "FAIL";
			passwords.put(phone, f[4]);
			owned.put(phone, new ArrayList<String>());
			codes.remove(phone);
			return "SUCCESS";
		case 8:
			List<String> list = owned.get(phone);
			if (list == null || list.isEmpty())
				return "NODEV";
			StringBuilder reply = new StringBuilder("SUCCESS#" + list.size() + "#");
			for (String id : list) {
				Device o = devices.get(id);
				reply.append(id).append('#').append(o.type).append('#').append(o.online ? 1 : 0).append('#');
			}
			return reply.toString();
		case 9:
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(phone, code);
			System.out.println("stand-in: verification code for " + phone + ": " + code);
			return "SUCCESS";
		case 11:
			return "SUCCESS";
		case 12:
			if (f.length < 7 || d == null || !f[4].equals(d.pin) || !f[6].equals(passwords.get(f[5])))
				return "FAIL";
			if (!owned.get(f[5]).contains(d.id))
				owned.get(f[5]).add(d.id);
			return "SUCCESS";
		case 13:
			if (f.length < 6 || d == null || !f[4].equals(d.pin) || !owned.containsKey(f[5]) || !owned.get(f[5]).remove(d.id))
				return "FAIL";
			return "SUCCESS";
		case 14:
			if (d == null)
				return "NODEV";
			List<String> records = alarms.getOrDefault(d.id, new ArrayList<String>());
			StringBuilder log = new StringBuilder("SUCCESS#" + records.size() + "#");
			for (int i = 0; i < records.size(); i++)
				log.append(i + 1).append('#').append(records.get(i).replace(',', '#')).append('#');
			return log.toString();
		case 15:
			if (!passwords.containsKey(phone))
				return "FAIL";
			System.out.println("stand-in: password for " + phone + ": " + passwords.get(phone));
			return "SUCCESS";
		case 16:
			return f.length > 4 && d != null && f[4].equals(d.pin) ? "SUCCESS" : "FAIL";
		default:
			return "ERROR";
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		start(args.length > 0 ? args[0] : "stubs/standin");
		System.out.println("stand-in relay server and devices listening on 127.0.0.1");
		Thread.currentThread().join();
	}
}
