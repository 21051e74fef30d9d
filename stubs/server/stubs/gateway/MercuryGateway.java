package stubs.gateway;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.YearMonth;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A stand-in for Mercury's card gateway (https://w1.mercurydev.net/ws/ws.asmx), which tests and
 * runs start in place of the real host: a SOAP 1.1 endpoint for CreditTransaction that reads the
 * TStream request and answers an RStream computed from it. A Sale with a positive Purchase, a
 * merchant, a password and a usable account is Approved for the full amount with a fresh auth
 * code; a keyed number failing the Luhn check or a bad field is an Error, an expired card is
 * Declined. Swiped cards are accepted when their encrypted block and key are well-formed (the
 * stand-in holds no key to decrypt them, so it reports their card type as OTHER). A request that
 * is not a CreditTransaction envelope, or whose tran is not XML, gets a soap:Fault.
 *
 * It serves HTTPS on port 443 of the address in the system property gateway.address (default
 * 127.0.0.1), with the key in the PKCS12 keystore of gateway.keystore (password "gateway"), which
 * the build makes with keytool for w1.mercurydev.net; the test JVM maps that name to the same
 * address through jdk.net.hosts.file and trusts the certificate through javax.net.ssl.trustStore.
 * It speaks plain HTTP/1.1 (Content-Length, one request per connection) over an SSLServerSocket:
 * com.sun.net.httpserver.HttpsServer resets TLS handshakes once Robolectric has made Conscrypt the
 * first security provider.
 */
public final class MercuryGateway {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String MERCURY = "http://www.mercurypay.com";
	private static final String ACTION = MERCURY + "/CreditTransaction";

	private final ServerSocket socket;
	private final AtomicInteger sequence = new AtomicInteger();

	private MercuryGateway(ServerSocket socket) {
		this.socket = socket;
	}

	public static MercuryGateway start() throws Exception {
		char[] password = "gateway".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("gateway.keystore", "target/gateway.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ServerSocket socket = ssl.getServerSocketFactory().createServerSocket(443, 50,
				InetAddress.getByName(System.getProperty("gateway.address", "127.0.0.1")));
		MercuryGateway gateway = new MercuryGateway(socket);
		Thread accepter = new Thread(gateway::serve, "MercuryGateway");
		accepter.setDaemon(true);
		accepter.start();
		return gateway;
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				Thread exchange = new Thread(() -> exchange(connection), "MercuryGateway exchange");
				exchange.setDaemon(true);
				exchange.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One HTTP/1.1 request and its reply, then the connection closes. */
	private void exchange(Socket connection) {
		try (Socket s = connection) {
			s.setSoTimeout(20000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = line(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String header = line(in); !header.isEmpty(); header = line(in)) {
				int colon = header.indexOf(':');
				if (colon > 0)
					headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
			}
			int status;
			String reply = "";
			if (requestLine.length < 2 || !requestLine[1].equals("/ws/ws.asmx")) {
				status = 404;
			} else if (!headers.containsKey("content-length")) {
				status = 411;
			} else {
				byte[] body = new byte[Integer.parseInt(headers.get("content-length"))];
				new DataInputStream(in).readFully(body);
				try {
					reply = handle(requestLine[0], headers.get("soapaction"), body);
					status = 200;
				} catch (Fault e) {
					status = 500;
					reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.getMessage())
							+ "</faultstring></soap:Fault>";
				}
				reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
						+ "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>";
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 500 ? " Internal Server Error" : " Error")
					+ "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + bytes.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(bytes);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no HTTP request; nothing to answer
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new EOFException();
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	private static final class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	/** The SOAP body answering one POST: the CreditTransactionResponse, or a Fault thrown. */
	private String handle(String method, String action, byte[] request) throws Fault {
		if (!"POST".equals(method) || action == null || !ACTION.equals(action.replace("\"", "")))
			throw new Fault("Server did not recognize the value of HTTP Header SOAPAction: " + action);
		Element body = child(parse(new ByteArrayInputStream(request)).getDocumentElement(), ENV, "Body");
		Element call = body == null ? null : child(body, MERCURY, "CreditTransaction");
		if (call == null)
			throw new Fault("The body holds no CreditTransaction");
		Element tran = child(call, MERCURY, "tran");
		if (tran == null)
			throw new Fault("tran is missing");
		Document tstream;
		try {
			tstream = parse(new ByteArrayInputStream(tran.getTextContent().getBytes(StandardCharsets.UTF_8)));
		} catch (Fault e) {
			throw new Fault("tran is not XML: " + e.getMessage());
		}
		Element pw = child(call, MERCURY, "pw");
		return "<CreditTransactionResponse xmlns=\"" + MERCURY + "\"><CreditTransactionResult>"
				+ escape(rstream(tstream, pw == null ? "" : pw.getTextContent()))
				+ "</CreditTransactionResult></CreditTransactionResponse>";
	}

	/** The RStream answering one TStream. */
	private String rstream(Document tstream, String password) {
		Element root = tstream.getDocumentElement();
		Element t = "TStream".equals(root.getLocalName()) ? child(root, null, "Transaction") : null;
		if (t == null)
			return error("Invalid Field - TStream/Transaction");
		String merchant = text(t, "MerchantID");
		String tranCode = text(t, "TranCode");
		Element amount = child(t, null, "Amount");
		String purchase = amount == null ? null : text(amount, "Purchase");
		Element account = child(t, null, "Account");
		if (merchant == null || merchant.isEmpty())
			return error("Invalid Field - MerchantID");
		// Any non-empty password passes here, while the real gateway checks the password against
		// the merchant's account.
		if (password.isEmpty())
			return error("Password Verification Failed");
		if (!"Credit".equals(text(t, "TranType")) || !"Sale".equals(tranCode))
			return error("Invalid Field - TranType/TranCode");
		BigDecimal total;
		try {
			total = new BigDecimal(purchase).setScale(2);
		} catch (RuntimeException e) {
			return error("Invalid Field - Purchase");
		}
		if (total.signum() <= 0)
			return error("Invalid Field - Purchase");
		if (account == null)
			return error("Invalid Field - Account");

		String cardType;
		String accountKey;
		String block = text(account, "EncryptedBlock");
		if (block != null) {
			String key = text(account, "EncryptedKey");
			if (!block.matches("([0-9A-Fa-f]{16})+") || key == null || !key.matches("[0-9A-Fa-f]{20}"))
				return error("Invalid Field - Encrypted Data");
			cardType = "OTHER";
			accountKey = block;
		} else {
			String number = text(account, "AcctNo");
			String exp = text(account, "ExpDate");
			if (number == null || !number.matches("[0-9]{12,19}") || !luhn(number))
				return error("Invalid Field - Account Number");
			if (exp == null || !exp.matches("(0[1-9]|1[0-2])[0-9]{2}"))
				return error("Invalid Field - Expiration Date");
			YearMonth through = YearMonth.of(2000 + Integer.parseInt(exp.substring(2)), Integer.parseInt(exp.substring(0, 2)));
			if (through.isBefore(YearMonth.now()))
				return rstream("Processor", "000000", "Declined", "EXPIRED CARD", "");
			cardType = cardType(number);
			accountKey = number;
		}

		int n = sequence.incrementAndGet();
		String amounts = total.toPlainString();
		return rstream("Processor", "000000", "Approved", "AP", "<TranResponse>"
				+ "<MerchantID>" + escape(merchant) + "</MerchantID>"
				+ "<CardType>" + cardType + "</CardType>"
				+ "<TranCode>" + tranCode + "</TranCode>"
				+ "<AuthCode>" + String.format("%06d", n) + "</AuthCode>"
				+ "<CaptureStatus>Captured</CaptureStatus>"
				+ "<RefNum>" + n + "</RefNum>"
				+ "<InvoiceNo>" + escape(String.valueOf(text(t, "InvoiceNo"))) + "</InvoiceNo>"
				+ "<Amount><Purchase>" + amounts + "</Purchase><Authorize>" + amounts + "</Authorize></Amount>"
				+ "<AcqRefData>aEb" + n + "d" + total.movePointRight(2) + "</AcqRefData>"
				+ "<RecordNo>" + token(merchant + "|" + accountKey) + "</RecordNo>"
				+ "<ProcessData>|00|" + n + "</ProcessData>"
				+ "</TranResponse>");
	}

	private static String error(String text) {
		return rstream("Client", "004010", "Error", text, "");
	}

	private static String rstream(String origin, String code, String status, String text, String tranResponse) {
		return "<?xml version=\"1.0\"?><RStream><CmdResponse>"
				+ "<ResponseOrigin>" + origin + "</ResponseOrigin>"
				+ "<DSIXReturnCode>" + code + "</DSIXReturnCode>"
				+ "<CmdStatus>" + status + "</CmdStatus>"
				+ "<TextResponse>" + escape(text) + "</TextResponse>"
				+ "</CmdResponse>" + tranResponse + "</RStream>";
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = number.length() - 1, k = 0; i >= 0; i--, k++) {
			int d = number.charAt(i) - '0';
			if (k % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static String cardType(String number) {
		int two = Integer.parseInt(number.substring(0, 2));
		int four = Integer.parseInt(number.substring(0, 4));
		if (number.startsWith("4"))
			return "VISA";
		if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720))
			return "M/C";
		if (two == 34 || two == 37)
			return "AMEX";
		if (four == 6011 || two == 65 || (four >= 6440 && four <= 6499))
			return "DCVR";
		return "OTHER";
	}

	/** A card token for RecordNo: the same card at the same merchant gets the same token. */
	private static String token(String account) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).substring(0, 32);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Document parse(InputStream in) throws Fault {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(in);
		} catch (Exception e) {
			throw new Fault(String.valueOf(e.getMessage()));
		}
	}

	/** The first child element with that name (and namespace, when one is given). */
	private static Element child(Element parent, String namespace, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())
					&& (namespace == null || namespace.equals(n.getNamespaceURI())))
				return (Element) n;
		}
		return null;
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, null, name);
		return e == null ? null : e.getTextContent().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
