// Stand-in for the camera maker's player/decoder library (org.MediaPlayer.PlayM4), written for this project.
// Ports 0..15: getPort -> openStream (needs the device stand-in's 40-byte "SIMH" header; width and height
// little-endian at 8 and 10) -> play -> stop -> closeStream -> freePort. Nothing is decoded: inputData counts
// packets (before play they queue up to the buffer size); getJPEG writes a grey JPEG of the header's size.
// Each call prints one line (inputData: a stream's first packet and changed failures). getLastError codes:
// 1 bad parameter or port not in use, 2 wrong order, 3 unknown header, 4 buffer too small/full, 5 no free
// port, 6 no frame yet; ports outside 0..15 share one last error.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

public class Player {
	public static class MPInteger { public int value; }

	private static final int PORTS = 16, FREE = 0, TAKEN = 1, OPEN = 2, PLAYING = 3;
	private static Player instance;
	private final Port[] ports = new Port[PORTS];
	private int outsideError;	// last error of calls naming a port outside 0..15

	private static class Port { int state, error, width, height, bufferSize; long bytes, packets, queued; }

	private Player() { for (int i = 0; i < PORTS; i++) ports[i] = new Port(); }

	public static synchronized Player getInstance() {
		if (instance == null) instance = new Player();
		return instance;
	}

	public synchronized int getPort() {
		for (int i = 0; i < PORTS; i++)
			if (ports[i].state == FREE) {
				ports[i] = new Port();
				ports[i].state = TAKEN;
				log("getPort -> " + i);
				return i;
			}
		outsideError = 5;
		log("getPort -> -1, error 5");
		return -1;
	}

	public synchronized boolean freePort(int port) {
		int e = check(port, TAKEN, TAKEN);
		if (e == 0) ports[port].state = FREE;
		return done(port, e, "freePort port=" + port);
	}

	public synchronized boolean setStreamOpenMode(int port, int mode) {
		int e = check(port, TAKEN, TAKEN);
		if (e == 0 && mode != 0 && mode != 1) e = 1;
		return done(port, e, "setStreamOpenMode port=" + port + " mode=" + mode);
	}

	/**
	 * Only the key's presence and bit length are checked and the key is neither stored nor used,
	 * unlike PlayM4, where this call sets the key for decrypting an encrypted stream.
	 */
	public synchronized boolean setSecretKey(int port, int keyType, byte[] key, int keyLen) {
		int e = check(port, TAKEN, PLAYING);
		if (e == 0 && (key == null || keyLen <= 0 || keyLen > key.length * 8)) e = 1;
		return done(port, e, "setSecretKey port=" + port + " type=" + keyType + " bits=" + keyLen);
	}

	public synchronized boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
		int e = check(port, TAKEN, TAKEN);
		if (e == 0 && (header == null || headerSize < 40 || headerSize > header.length || bufferSize <= 0)) e = 1;
		if (e == 0 && !new String(header, 0, 4).equals("SIMH")) e = 3;
		Port p = ports[port < 0 || port >= PORTS ? 0 : port];
		if (e == 0) {
			p.state = OPEN; p.bufferSize = bufferSize; p.bytes = p.packets = p.queued = 0;
			p.width = (header[8] & 0xFF) | (header[9] & 0xFF) << 8;
			p.height = (header[10] & 0xFF) | (header[11] & 0xFF) << 8;
		}
		return done(port, e, "openStream port=" + port + " headerSize=" + headerSize + " bufferSize=" + bufferSize
				+ (e == 0 ? " picture=" + p.width + "x" + p.height : ""));
	}

	/**
	 * The holder is only logged and nothing is drawn, unlike PlayM4, which renders the decoded
	 * video onto the given surface.
	 */
	public synchronized boolean play(int port, SurfaceHolder holder) {
		int e = check(port, OPEN, OPEN);
		if (e == 0) { ports[port].state = PLAYING; ports[port].queued = 0; }
		return done(port, e, "play port=" + port + " holder=" + (holder == null ? "null" : "set"));
	}

	public synchronized boolean inputData(int port, byte[] data, int size) {
		String call = "inputData port=" + port + " size=" + size;
		int e = check(port, OPEN, PLAYING);
		if (e == 0 && (data == null || size <= 0 || size > data.length)) e = 1;
		Port p = e == 0 ? ports[port] : null;
		if (e == 0 && p.state == OPEN && p.queued + size > p.bufferSize) e = 4;
		if (e != 0) return e == error(port) ? false : done(port, e, call);	// a repeated failure is not printed again
		p.bytes += size;
		if (p.state == OPEN) p.queued += size;
		p.error = 0;
		if (p.packets++ == 0) log(call + " -> true (first packet)");
		return true;
	}

	public synchronized boolean stop(int port) {
		int e = check(port, PLAYING, PLAYING);
		if (e == 0) ports[port].state = OPEN;
		return done(port, e, "stop port=" + port + (e == 0 ? " after " + ports[port].packets + " packets, " + ports[port].bytes + " bytes" : ""));
	}

	public synchronized boolean closeStream(int port) {
		int e = check(port, OPEN, OPEN);
		if (e == 0) ports[port].state = TAKEN;
		return done(port, e, "closeStream port=" + port);
	}

	/**
	 * Only the port state and region number are checked and no display window is attached, unlike
	 * PlayM4, which shows the picture for that region on the given surface.
	 */
	public synchronized boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
		int e = check(port, OPEN, PLAYING);
		if (e == 0 && regionNum < 0) e = 1;
		return done(port, e, "setVideoWindow port=" + port + " region=" + regionNum + " holder=" + (holder == null ? "null" : "set"));
	}

	public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
		int e = check(port, OPEN, PLAYING);
		if (e == 0 && (width == null || height == null)) e = 1;
		if (e == 0) { width.value = ports[port].width; height.value = ports[port].height; }
		return done(port, e, "getPictureSize port=" + port + (e == 0 ? " " + width.value + "x" + height.value : ""));
	}

	public synchronized boolean getJPEG(int port, byte[] buf, int bufSize, MPInteger outSize) {
		int e = check(port, PLAYING, PLAYING);
		if (e == 0 && (buf == null || outSize == null || bufSize < 0 || bufSize > buf.length)) e = 1;
		if (e == 0 && ports[port].packets == 0) e = 6;
		byte[] pic = e == 0 ? com.hikvision.netsdk.HCNetSDK.jpeg(ports[port].width, ports[port].height, "PlayM4 stand-in port " + port + " frame " + ports[port].packets) : null;
		if (e == 0 && pic.length > bufSize) e = 4;
		if (e == 0) { System.arraycopy(pic, 0, buf, 0, pic.length); outSize.value = pic.length; }
		return done(port, e, "getJPEG port=" + port + " bufSize=" + bufSize + (e == 0 ? " picture=" + pic.length + "B" : ""));
	}

	public synchronized int getLastError(int port) {
		log("getLastError port=" + port + " -> " + error(port));
		return error(port);
	}

	// 0 when the port is in use and its state lies in lo..hi; else 1 (not a port in use) or 2 (wrong order)
	private int check(int port, int lo, int hi) {
		if (port < 0 || port >= PORTS || ports[port].state == FREE) return 1;
		return ports[port].state < lo || ports[port].state > hi ? 2 : 0;
	}

	private int error(int port) { return port >= 0 && port < PORTS ? ports[port].error : outsideError; }

	private boolean done(int port, int e, String call) {
		if (port >= 0 && port < PORTS) ports[port].error = e;
		else outsideError = e;
		log(call + (e == 0 ? " -> true" : " -> false, error " + e));
		return e == 0;
	}

	private static void log(String line) { System.out.println("Player stand-in: " + line); }
}
