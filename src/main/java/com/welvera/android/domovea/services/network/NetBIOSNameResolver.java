package com.welvera.android.domovea.services.network;

import android.util.Log;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Random;

/**
 * NetBIOS name service client over UDP (RFC 1002, sections 4.2.12 to 4.2.18).
 * <p>
 * Wire format (big-endian): a 12-byte header NAME_TRN_ID(2) FLAGS(2) QDCOUNT(2) ANCOUNT(2)
 * NSCOUNT(2) ARCOUNT(2), then the question QUESTION_NAME QUESTION_TYPE(2) QUESTION_CLASS(2)=0x0001.
 * A name is 16 bytes (15 upper-case characters padded with spaces, then a suffix byte), sent
 * "first-level encoded": each byte as two letters 'A'+high nibble, 'A'+low nibble, preceded by the
 * length byte 0x20 and followed by 0x00.
 * <ul>
 * <li>Name query ({@link #resolveNetBIOSName}): FLAGS 0x0110 (RD, broadcast), QDCOUNT 1,
 * QUESTION_NAME = the name with suffix 0x00, QUESTION_TYPE NB 0x0020; sent to the discovery
 * broadcast address on the NetBIOS port. Positive answer: FLAGS with R (0x8000) set and RCODE
 * (low 4 bits) 0, ANCOUNT 1, answer RR_NAME (encoded name or a 0xC0xx pointer), RR_TYPE 0x0020,
 * RR_CLASS 1, TTL(4), RDLENGTH(2), RDATA = NB_FLAGS(2) NB_ADDRESS(4) entries; the first address is
 * taken.</li>
 * <li>Node status query ({@link #getNetBIOSName}): FLAGS 0x0000, QDCOUNT 1, QUESTION_NAME = "*"
 * padded with 0x00 bytes, QUESTION_TYPE NBSTAT 0x0021; sent to the host on the NetBIOS port.
 * Answer: R set, RCODE 0, ANCOUNT 1, RR_TYPE 0x0021, RDATA = NUM_NAMES(1) then per name 15 name
 * bytes + suffix(1) + NAME_FLAGS(2) (0x8000 = group name), statistics after them are ignored. The
 * first unique name with suffix 0x00 is taken, else the first unique name.</li>
 * </ul>
 * Answers go to the source port of the query; answers with another NAME_TRN_ID are ignored. Each
 * query is sent up to {@value #RETRY_COUNT} times, {@value #RETRY_TIMEOUT_MS} ms apart.
 */
public class NetBIOSNameResolver {

	private static final String TAG = NetBIOSNameResolver.class.getSimpleName();

	public static final int TYPE_NB = 0x0020;
	public static final int TYPE_NBSTAT = 0x0021;
	public static final int CLASS_IN = 0x0001;
	private static final int FLAG_RESPONSE = 0x8000;
	private static final int FLAGS_NAME_QUERY = 0x0110;
	private static final int FLAGS_NODE_STATUS = 0x0000;
	private static final int NAME_FLAG_GROUP = 0x8000;
	private static final int SUFFIX_WORKSTATION = 0x00;
	private static final int NAME_LENGTH = 16;

	private static final int RETRY_COUNT = 3;
	private static final int RETRY_TIMEOUT_MS = 750;
	private static final int MAX_DATAGRAM_SIZE = 1024;

	private final NetworkService networkService;
	private final String broadcastAddress;
	private final int netbiosPort;
	private final Random random = new Random();

	/**
	 * @param broadcastAddress address name queries are broadcast to
	 * @param netbiosPort port the NetBIOS name service listens on
	 */
	public NetBIOSNameResolver(NetworkService networkService, String broadcastAddress, int netbiosPort) {
		this.networkService = networkService;
		this.broadcastAddress = broadcastAddress;
		this.netbiosPort = netbiosPort;
	}

	/**
	 * Resolves a NetBIOS name by a broadcast name query.
	 *
	 * @param host the NetBIOS name (at most 15 characters, case ignored)
	 * @param port local UDP port the query is sent from, null for any free port; when it is taken,
	 *            a free port is used instead
	 * @return the address of the first host that claims the name, null when none answers or the
	 *         text is no NetBIOS name
	 */
	public InetAddress resolveNetBIOSName(String host, Integer port) throws NoLocalConnectedException, IOException {
		if (!networkService.hasLocalConnection()) {
			throw new NoLocalConnectedException();
		}
		if (host == null) {
			return null;
		}
		String name = host.trim().toUpperCase(Locale.US);
		if (name.length() == 0 || name.length() > NAME_LENGTH - 1) {
			return null;
		}
		byte[] rawName = new byte[NAME_LENGTH];
		byte[] chars = name.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < NAME_LENGTH - 1; i++) {
			rawName[i] = i < chars.length ? chars[i] : (byte) ' ';
		}
		rawName[NAME_LENGTH - 1] = (byte) SUFFIX_WORKSTATION;

		byte[] rdata = query(InetAddress.getByName(broadcastAddress), port, true, FLAGS_NAME_QUERY, rawName, TYPE_NB);
		// NB_FLAGS(2) then NB_ADDRESS(4)
		if (rdata == null || rdata.length < 6) {
			return null;
		}
		byte[] ip = new byte[4];
		System.arraycopy(rdata, 2, ip, 0, 4);
		return InetAddress.getByAddress(ip);
	}

	/**
	 * Asks a host for its NetBIOS name by a node status query.
	 *
	 * @return the host's unique name, trimmed, or null when it does not answer or has none
	 */
	public String getNetBIOSName(InetAddress address) throws NoLocalConnectedException, IOException {
		if (!networkService.hasLocalConnection()) {
			throw new NoLocalConnectedException();
		}
		byte[] rawName = new byte[NAME_LENGTH];
		rawName[0] = (byte) '*';
		byte[] rdata = query(address, null, false, FLAGS_NODE_STATUS, rawName, TYPE_NBSTAT);
		if (rdata == null || rdata.length < 1) {
			return null;
		}
		int count = rdata[0] & 0xFF;
		String firstUnique = null;
		for (int i = 0; i < count; i++) {
			int offset = 1 + i * 18;
			if (offset + 18 > rdata.length) {
				break;
			}
			int suffix = rdata[offset + 15] & 0xFF;
			int flags = ((rdata[offset + 16] & 0xFF) << 8) | (rdata[offset + 17] & 0xFF);
			if ((flags & NAME_FLAG_GROUP) != 0) {
				continue;
			}
			String name = new String(rdata, offset, 15, StandardCharsets.US_ASCII).trim();
			if (name.length() == 0) {
				continue;
			}
			if (suffix == SUFFIX_WORKSTATION) {
				return name;
			}
			if (firstUnique == null) {
				firstUnique = name;
			}
		}
		return firstUnique;
	}

	/**
	 * Sends one question and returns the RDATA of the first positive answer, null if none comes.
	 */
	private byte[] query(InetAddress target, Integer localPort, boolean broadcast, int flags, byte[] rawName, int type) throws IOException {
		int transactionId;
		synchronized (random) {
			transactionId = random.nextInt(0x10000);
		}
		byte[] request = buildRequest(transactionId, flags, rawName, type);
		DatagramSocket socket = open(localPort);
		try {
			socket.setBroadcast(broadcast);
			socket.setSoTimeout(RETRY_TIMEOUT_MS);
			byte[] buffer = new byte[MAX_DATAGRAM_SIZE];
			for (int attempt = 0; attempt < RETRY_COUNT; attempt++) {
				socket.send(new DatagramPacket(request, request.length, target, netbiosPort));
				long deadline = System.currentTimeMillis() + RETRY_TIMEOUT_MS;
				long left;
				while ((left = deadline - System.currentTimeMillis()) > 0) {
					socket.setSoTimeout((int) left);
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						socket.receive(packet);
					} catch (SocketTimeoutException e) {
						break;
					}
					Answer answer = parseAnswer(packet.getData(), packet.getOffset(), packet.getLength(), transactionId, type);
					if (answer != null) {
						return answer.negative ? null : answer.rdata;
					}
				}
			}
			return null;
		} finally {
			socket.close();
		}
	}

	private static DatagramSocket open(Integer localPort) throws IOException {
		if (localPort != null) {
			DatagramSocket socket = new DatagramSocket(null);
			try {
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(localPort));
				return socket;
			} catch (BindException e) {
				socket.close();
				// The answer goes to whatever port the query came from.
				Log.w(TAG, "Port " + localPort + " in use, NetBIOS query sent from a free port");
			} catch (IOException e) {
				socket.close();
				throw e;
			}
		}
		return new DatagramSocket();
	}

	private static byte[] buildRequest(int transactionId, int flags, byte[] rawName, int type) {
		byte[] request = new byte[12 + 34 + 4];
		int i = 0;
		request[i++] = (byte) (transactionId >> 8);
		request[i++] = (byte) transactionId;
		request[i++] = (byte) (flags >> 8);
		request[i++] = (byte) flags;
		// QDCOUNT 1, ANCOUNT, NSCOUNT, ARCOUNT 0
		request[i++] = 0;
		request[i++] = 1;
		i += 6;
		request[i++] = 0x20;
		for (int k = 0; k < NAME_LENGTH; k++) {
			int b = rawName[k] & 0xFF;
			request[i++] = (byte) ('A' + (b >> 4));
			request[i++] = (byte) ('A' + (b & 0x0F));
		}
		request[i++] = 0;
		request[i++] = (byte) (type >> 8);
		request[i++] = (byte) type;
		request[i++] = (byte) (CLASS_IN >> 8);
		request[i++] = (byte) CLASS_IN;
		return request;
	}

	private static final class Answer {
		final boolean negative;
		final byte[] rdata;

		Answer(boolean negative, byte[] rdata) {
			this.negative = negative;
			this.rdata = rdata;
		}
	}

	/**
	 * The answer to our question, or null for a datagram that is none (other transaction, a
	 * request, a truncated packet).
	 */
	private static Answer parseAnswer(byte[] data, int offset, int length, int transactionId, int type) {
		if (length < 12) {
			return null;
		}
		int end = offset + length;
		int id = u16(data, offset);
		int flags = u16(data, offset + 2);
		if (id != transactionId || (flags & FLAG_RESPONSE) == 0) {
			return null;
		}
		if ((flags & 0x000F) != 0) {
			return new Answer(true, null);
		}
		int questions = u16(data, offset + 4);
		int answers = u16(data, offset + 6);
		int p = offset + 12;
		for (int q = 0; q < questions; q++) {
			p = skipName(data, p, end);
			if (p < 0 || p + 4 > end) {
				return null;
			}
			p += 4;
		}
		for (int a = 0; a < answers; a++) {
			p = skipName(data, p, end);
			if (p < 0 || p + 10 > end) {
				return null;
			}
			int rrType = u16(data, p);
			int rdLength = u16(data, p + 8);
			p += 10;
			if (p + rdLength > end) {
				return null;
			}
			if (rrType == type) {
				byte[] rdata = new byte[rdLength];
				System.arraycopy(data, p, rdata, 0, rdLength);
				return new Answer(false, rdata);
			}
			p += rdLength;
		}
		return new Answer(true, null);
	}

	/**
	 * Position after a name (labels ending in 0x00, or a 2-byte pointer), -1 when it overruns.
	 */
	private static int skipName(byte[] data, int p, int end) {
		if (p < 0) {
			return -1;
		}
		while (p < end) {
			int len = data[p] & 0xFF;
			if ((len & 0xC0) == 0xC0) {
				return p + 2 <= end ? p + 2 : -1;
			}
			p += 1 + len;
			if (len == 0) {
				return p;
			}
		}
		return -1;
	}

	private static int u16(byte[] data, int p) {
		return ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
	}
}
