/*
 * Checks that a policy server answers correctly: a daemon thread starts Main.main once before the
 * tests, and each test connects to localhost port 1008, sends a request and checks that the reply
 * begins with the expected policy.
 */
package esri;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

	private static final String POLICY = "<?xml version=\"1.0\"?>\n" +
			"<cross-domain-policy>\n" +
			"<site-control permitted-cross-domain-policies=\"all\"/>\n" +
			"<allow-access-from domain=\"*\" to-ports=\"27017\"/>\n" +
			"</cross-domain-policy>\0";

	@BeforeClass
	public static void startServer() {
		Thread server = new Thread(() -> {
			try {
				Main.main(new String[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		// A daemon thread lets the JVM exit after the tests while the server keeps running.
		server.setDaemon(true);
		server.start();
	}

	// Sends the request, shutting down the output after it if asked, and checks that the policy comes back.
	private static void assertPolicyFor(String request, boolean shutdownOutput) throws Exception {
		// Only refused connections are retried, up to 50 tries 100 ms apart (about 5 seconds),
		// since the server may not be listening yet.
		for (int tries = 1; ; tries++) {
			try (Socket socket = new Socket("127.0.0.1", 1008)) {
				socket.setSoTimeout(1000*15);
				socket.getOutputStream().write(request.getBytes());
				if (shutdownOutput) {
					socket.shutdownOutput();
				}
				// readAllBytes waits until the server closes the connection, so the 15-second
				// timeout above caps how long a test can hang.
				String response = new String(socket.getInputStream().readAllBytes());
				assertTrue(response, response.startsWith(POLICY));
				return;
			} catch (ConnectException e) {
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void servesPolicyForRequest() throws Exception {
		assertPolicyFor("<policy-file-request/>\0", false);
	}

	@Test
	public void servesPolicyForRequestWithoutNullByte() throws Exception {
		assertPolicyFor("<policy-file-request/>", true);
		// These 128 bytes have no NUL byte and the output is not shut down, so the test expects a
		// reply without a terminator or end of stream.
		assertPolicyFor("x".repeat(128), false);
	}
}
