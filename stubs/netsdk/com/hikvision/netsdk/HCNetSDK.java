// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// Simulates ONE recorder in-process; every call prints one line. User, live and playback handles share one
// counter from 0. A stream (daemon thread) sends a 40-byte header (type 1: "SIMH", version, kind 0 main/1 sub/
// 2 playback, channel, width 704 and height 576 little-endian at 8 and 10), then "SIMD" data (type 2) every
// 40 ms; a playback ends after its span. Errors: 1 user/password, 3 not initialised, 9 wrong order,
// 12 invalid play handle, 17 parameter, 23 not supported, 43 buffer too small, 47 user not logged in; 0 after a success.
package com.hikvision.netsdk;

import java.io.ByteArrayOutputStream;
import java.util.*;

public class HCNetSDK {
	public static final int NET_DVR_GET_IPPARACFG_V40 = 6125;
	public static final int NET_DVR_PLAYSTART = 1, NET_DVR_PLAYPAUSE = 3, NET_DVR_PLAYRESTART = 4;
	private static final int ARM = 3205, DISARM = 3206, PRESET_SET = 8, PRESET_GOTO = 39;

	private static HCNetSDK instance;
	private boolean inited;
	private int nextHandle, lastError;
	private ExceptionCallBack exceptionCb;
	private final Set<Integer> users = new HashSet<Integer>();
	private final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
	private final Set<Integer> armed = new HashSet<Integer>();	// device state: armed channels
	private final Set<String> presets = new HashSet<String>();	// device state: "channel/index"

	public static synchronized HCNetSDK getInstance() {
		if (instance == null) instance = new HCNetSDK();
		return instance;
	}

	public synchronized boolean NET_DVR_Init() { inited = true; return ok("NET_DVR_Init"); }

	public boolean NET_DVR_Cleanup() {
		List<Stream> ended;
		synchronized (this) { ended = end(null); users.clear(); exceptionCb = null; inited = false; ok("NET_DVR_Cleanup"); }
		for (Stream s : ended) s.await();
		return true;
	}

	/**
	 * Only prints the call in this stub and writes nothing under dir, unlike the real SDK, which
	 * writes its log files there.
	 */
	public synchronized boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDel) {
		return ok("NET_DVR_SetLogToFile level=" + level + " dir=" + dir + " autoDel=" + autoDel);
	}

	public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cb) {
		exceptionCb = cb;
		return ok("NET_DVR_SetExceptionCallBack " + (cb == null ? "null" : "set"));
	}

	public synchronized int NET_DVR_GetLastError() { log("NET_DVR_GetLastError -> " + lastError); return lastError; }

	/**
	 * Accepts any non-empty user and password for any ip and port without connecting in this stub,
	 * unlike the real SDK, which logs in to the device over the network and fails on wrong
	 * credentials or an unreachable device.
	 */
	public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String pass, NET_DVR_DEVICEINFO_V30 info) {
		String call = "NET_DVR_Login_V30 ip=" + ip + " port=" + port + " user=" + user;
		if (!inited) return failH(3, call);
		if (ip == null || ip.trim().isEmpty() || port < 1 || port > 65535 || info == null) return failH(17, call);
		if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) return failH(1, call);
		byte[] sn = ("SIM-DVR-" + ip.trim() + ":" + port).getBytes();
		info.sSerialNumber = Arrays.copyOf(sn, Math.max(48, sn.length));
		info.byChanNum = 1;
		info.byStartChan = 1;
		users.add(nextHandle);
		return handle(call);
	}

	public boolean NET_DVR_Logout_V30(int user) {
		List<Stream> ended;
		synchronized (this) {
			String call = "NET_DVR_Logout_V30 user=" + user;
			if (!users.remove(user)) return fail(47, call);
			ended = end(user);
			ok(call);
		}
		for (Stream s : ended) s.await();
		return true;
	}

	/**
	 * Fills two fixed fields and ignores channel in this stub, unlike the real SDK, which reads
	 * the configuration from the device.
	 */
	public synchronized boolean NET_DVR_GetDVRConfig(int user, int command, int channel, NET_DVR_IPPARACFG_V40 out) {
		String call = "NET_DVR_GetDVRConfig user=" + user + " command=" + command + " channel=" + channel;
		if (!users.contains(user)) return fail(47, call);
		if (command != NET_DVR_GET_IPPARACFG_V40) return fail(23, call);
		if (out == null) return fail(17, call);
		out.dwAChanNum = 1;
		out.dwStartDChan = 33;
		return ok(call);
	}

	public synchronized int NET_DVR_RealPlay_V30(int user, NET_DVR_CLIENTINFO info, RealPlayCallBack cb, boolean blocked) {
		String call = "NET_DVR_RealPlay_V30 user=" + user + (info == null ? " info=null"
				: " channel=" + info.lChannel + " linkMode=0x" + Integer.toHexString(info.lLinkMode)) + " blocked=" + blocked;
		if (!users.contains(user)) return failH(47, call);
		if (info == null || info.lChannel < 1 || cb == null) return failH(17, call);
		Stream s = new Stream(nextHandle, user, info.lChannel, (info.lLinkMode & 0x80000000) != 0 ? 1 : 0, -1);
		s.live = cb;
		streams.put(s.handle, s);
		handle(call);
		s.start();
		return s.handle;
	}

	public boolean NET_DVR_StopRealPlay(int play) { return stop(play, false, "NET_DVR_StopRealPlay handle=" + play); }

	public synchronized boolean NET_DVR_PTZControl_Other(int user, int channel, int command, int stop) {
		return ptz("NET_DVR_PTZControl_Other user=" + user + " channel=" + channel + " command=" + command + " stop=" + stop, user, channel, command, stop, 1);
	}

	public synchronized boolean NET_DVR_PTZControlWithSpeed_Other(int user, int channel, int command, int stop, int speed) {
		return ptz("NET_DVR_PTZControlWithSpeed_Other user=" + user + " channel=" + channel + " command=" + command
				+ " stop=" + stop + " speed=" + speed, user, channel, command, stop, speed);
	}

	private boolean ptz(String call, int user, int channel, int command, int stop, int speed) {
		if (!users.contains(user)) return fail(47, call);
		boolean known = (command >= 11 && command <= 16) || (command >= 21 && command <= 24) || command == 29;
		if (channel < 1 || !known || (stop != 0 && stop != 1) || speed < 1 || speed > 7) return fail(17, call);
		return ok(call);
	}

	public synchronized boolean NET_DVR_PTZPreset_Other(int user, int channel, int presetCommand, int presetIndex) {
		String call = "NET_DVR_PTZPreset_Other user=" + user + " channel=" + channel + " command=" + presetCommand + " preset=" + presetIndex;
		if (!users.contains(user)) return fail(47, call);
		if (channel < 1 || presetIndex < 1 || presetIndex > 255 || (presetCommand != PRESET_SET && presetCommand != PRESET_GOTO)) return fail(17, call);
		String key = channel + "/" + presetIndex;
		if (presetCommand == PRESET_SET) presets.add(key);
		else if (!presets.contains(key)) return fail(17, call + " (never set)");
		return ok(call);
	}

	/**
	 * Returns a generated grey picture whatever para asks for in this stub, unlike the real SDK,
	 * which captures a frame from the camera.
	 */
	public synchronized boolean NET_DVR_CaptureJPEGPicture_NEW(int user, int channel, NET_DVR_JPEGPARA para, byte[] buf, int bufSize, INT_PTR outSize) {
		String call = "NET_DVR_CaptureJPEGPicture_NEW user=" + user + " channel=" + channel + " bufSize=" + bufSize
				+ (para == null ? " para=null" : " quality=" + para.wPicQuality + " size=" + para.wPicSize);
		if (!users.contains(user)) return fail(47, call);
		if (channel < 1 || para == null || buf == null || outSize == null || bufSize < 0 || bufSize > buf.length) return fail(17, call);
		byte[] pic = jpeg(704, 576, "SIM-DVR channel " + channel + " at " + new Date());
		if (pic.length > bufSize) return fail(43, call);
		System.arraycopy(pic, 0, buf, 0, pic.length);
		outSize.iValue = pic.length;
		return ok(call + " picture=" + pic.length + "B");
	}

	public synchronized boolean NET_DVR_RemoteControl(int user, int command, NET_DVR_REMOTECONTROL_ALARM_PARAM param) {
		String call = "NET_DVR_RemoteControl user=" + user + " command=" + command + " channel=" + (param == null ? "null" : "" + param.dwChannel);
		if (!users.contains(user)) return fail(47, call);
		if (command != ARM && command != DISARM) return fail(23, call);
		if (param == null || param.dwChannel < 1) return fail(17, call);
		if (command == ARM) armed.add(param.dwChannel);
		else armed.remove(param.dwChannel);
		return ok(call + (command == ARM ? " armed" : " disarmed"));
	}

	public synchronized int NET_DVR_PlayBackByTime(int user, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) {
		String call = "NET_DVR_PlayBackByTime user=" + user + " channel=" + channel + " start=" + text(start) + " stop=" + text(stop);
		if (!users.contains(user)) return failH(47, call);
		long a = millis(start), b = millis(stop);
		if (channel < 1 || a < 0 || b < 0 || a >= b) return failH(17, call);
		streams.put(nextHandle, new Stream(nextHandle, user, channel, 2, (b - a) / 40));
		return handle(call);
	}

	public synchronized boolean NET_DVR_SetPlayDataCallBack(int playbackHandle, PlaybackCallBack cb) {
		String call = "NET_DVR_SetPlayDataCallBack handle=" + playbackHandle + " " + (cb == null ? "null" : "set");
		Stream s = streams.get(playbackHandle);
		if (s == null || s.kind != 2) return fail(12, call);
		s.recorded = cb;
		return ok(call);
	}

	public synchronized boolean NET_DVR_PlayBackControl(int playbackHandle, int controlCode, int inValue) {
		String call = "NET_DVR_PlayBackControl handle=" + playbackHandle + " code=" + controlCode + " in=" + inValue;
		Stream s = streams.get(playbackHandle);
		if (s == null || s.kind != 2) return fail(12, call);
		if (controlCode == NET_DVR_PLAYSTART) {
			if (s.thread != null) return fail(9, call);
			s.start();
		} else if (controlCode == NET_DVR_PLAYPAUSE || controlCode == NET_DVR_PLAYRESTART) {
			if (s.thread == null) return fail(9, call);
			s.paused = controlCode == NET_DVR_PLAYPAUSE;
		} else return fail(23, call);
		return ok(call);
	}

	public boolean NET_DVR_StopPlayBack(int playbackHandle) { return stop(playbackHandle, true, "NET_DVR_StopPlayBack handle=" + playbackHandle); }

	// Ends a stream; waits (outside the lock) for its thread so no callback follows the return.
	private boolean stop(int handle, boolean playback, String call) {
		Stream s;
		synchronized (this) {
			s = streams.get(handle);
			if (s == null || (s.kind == 2) != playback) return fail(12, call);
			streams.remove(handle);
			s.halt();
			ok(call);
		}
		s.await();
		return true;
	}

	private List<Stream> end(Integer user) {
		List<Stream> out = new ArrayList<Stream>();
		for (Iterator<Stream> it = streams.values().iterator(); it.hasNext();) {
			Stream s = it.next();
			if (user == null || s.user == user) { it.remove(); s.halt(); out.add(s); }
		}
		return out;
	}

	private boolean ok(String call) { lastError = 0; log(call + " -> true"); return true; }
	private boolean fail(int code, String call) { lastError = code; log(call + " -> false, error " + code); return false; }
	private int failH(int code, String call) { fail(code, call); return -1; }
	private int handle(String call) { lastError = 0; log(call + " -> " + nextHandle); return nextHandle++; }
	static void log(String line) { System.out.println("HCNetSDK stand-in: " + line); }

	private static String text(NET_DVR_TIME t) {
		return t == null ? "null" : String.format("%04d-%02d-%02d_%02d:%02d:%02d", t.dwYear, t.dwMonth, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
	}

	private static long millis(NET_DVR_TIME t) {	// -1 for a missing or impossible date
		if (t == null) return -1;
		try {
			Calendar c = new GregorianCalendar(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
			c.setLenient(false);
			return c.getTimeInMillis();
		} catch (IllegalArgumentException e) { return -1; }
	}

	// A grey baseline greyscale JPEG of w x h: each 8x8 block is DC 0 and end of block, 2 bits.
	public static byte[] jpeg(int w, int h, String note) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] q = new byte[65], dc = new byte[18], ac = new byte[18];
		Arrays.fill(q, 1, 65, (byte) 1);	// quantiser 1
		dc[1] = ac[1] = 1; ac[0] = 0x10;	// Huffman tables: one code "0", for symbol 0
		byte[][] parts = {note.getBytes(), q, {8, (byte) (h >> 8), (byte) h, (byte) (w >> 8), (byte) w, 1, 1, 0x11, 0}, dc, ac, {1, 1, 0, 0, 63, 0}};
		int[] markers = {0xFE, 0xDB, 0xC0, 0xC4, 0xC4, 0xDA};
		int bits = 2 * ((w + 7) / 8) * ((h + 7) / 8);
		o.write(0xFF); o.write(0xD8);
		for (int i = 0; i < 6; i++) {
			o.write(0xFF); o.write(markers[i]); o.write((parts[i].length + 2) >> 8); o.write(parts[i].length + 2);
			o.write(parts[i], 0, parts[i].length);
		}
		o.write(new byte[bits / 8], 0, bits / 8);
		if (bits % 8 != 0) o.write((1 << (8 - bits % 8)) - 1);
		o.write(0xFF); o.write(0xD9);
		return o.toByteArray();
	}

	private static class Stream implements Runnable {
		final int handle, user, channel, kind;	// kind 0 main, 1 sub, 2 playback
		final long packets;	// data packets to send, -1 endless
		volatile RealPlayCallBack live;
		volatile PlaybackCallBack recorded;
		volatile boolean running = true, paused;
		Thread thread;

		Stream(int handle, int user, int channel, int kind, long packets) {
			this.handle = handle; this.user = user; this.channel = channel; this.kind = kind; this.packets = packets;
		}

		void start() {
			thread = new Thread(this, "netsdk-stream-" + handle);
			thread.setDaemon(true);
			thread.start();
		}

		void halt() { running = false; if (thread != null) thread.interrupt(); }

		void await() {
			if (thread != null && thread != Thread.currentThread())
				try { thread.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}

		public void run() {
			String name = kind == 2 ? "fPlayDataCallBack" : "fRealDataCallBack";
			long n = -1;	// -1 until the header is sent, then data packets sent
			while (running && (packets < 0 || n < packets)) {
				PlaybackCallBack p = recorded;
				if (kind != 2 || (!paused && p != null)) {
					byte[] data = n < 0 ? header() : packet(n);
					int type = n < 0 ? 1 : 2;
					if (n <= 0) log(name + " handle=" + handle + " type=" + type + " size=" + data.length);
					if (kind == 2) p.fPlayDataCallBack(handle, type, data, data.length);
					else live.fRealDataCallBack(handle, type, data, data.length);
					n++;
				}
				try { Thread.sleep(40); } catch (InterruptedException e) { return; }
			}
			if (running) log(name + " handle=" + handle + " end of span after " + n + " data packets");
		}

		byte[] header() {
			byte[] b = Arrays.copyOf("SIMH".getBytes(), 40);
			b[4] = 1; b[5] = (byte) kind; b[6] = (byte) channel;
			b[8] = (byte) 704; b[9] = (byte) (704 >> 8); b[10] = (byte) 576; b[11] = (byte) (576 >> 8); b[12] = 25;
			return b;
		}

		byte[] packet(long n) {
			byte[] b = new byte[kind == 1 ? 512 : 2048];
			for (int i = 0; i < b.length; i++) b[i] = (byte) (n + i);
			System.arraycopy("SIMD".getBytes(), 0, b, 0, 4);
			b[4] = (byte) channel;
			return b;
		}
	}
}
