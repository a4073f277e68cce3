/*
 * Serves one connection on its own thread: reads a null-terminated request, prints it, then writes
 * back a fixed cross-domain policy XML document and closes the socket.
 */
package esri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class Client extends Thread {

	private Socket m_socket;
	


    public Client(Socket socket) {
    	m_socket = socket;
    }


	public void run() {
		try {
			// If a client sends nothing for 10 seconds, the read throws, so no reply is written;
			// the finally block still closes the socket.
			m_socket.setSoTimeout(1000*10);
			
			
			try {
				String policyFileRequest = readPolicyFileRequest();
				System.out.println(policyFileRequest);
				writeResponse();
			}
			
			finally {
				m_socket.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeResponse() throws IOException {
		// The policy lets any domain connect, but only to port 27017; the null byte ends the
		// document, and println then adds a line separator.
		String res = "<?xml version=\"1.0\"?>\n" +
				"<cross-domain-policy>\n" +
				"<site-control permitted-cross-domain-policies=\"all\"/>\n" +
				"<allow-access-from domain=\"*\" to-ports=\"27017\"/>\n" +
				"</cross-domain-policy>\0";
		OutputStream outputStream = m_socket.getOutputStream();
		
		try {
			PrintWriter printWriter = new PrintWriter(outputStream);
			printWriter.println(res);
			printWriter.flush();
		}
		
		finally {
			outputStream.close();
		}
	}
	

	// Reads the request up to its terminating null byte, at most 128 bytes.
	private String readPolicyFileRequest()
			throws IOException {
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int val = 0;
		
		InputStream inputStream = m_socket.getInputStream();
		
		boolean done = false;
		// Stops at a null byte, at end of stream, or after 128 bytes, so the buffer never grows
		// past 128.
		while (!done && byteArrayOutputStream.size() < 128) {
			val = inputStream.read(); 
			
			if (val == 0 || val == -1) {
				done = true;
			}
			
			else {
				byteArrayOutputStream.write(val);
			}
		}
		
		// Decodes with the platform default charset; the terminating null is never stored.
		return byteArrayOutputStream.toString();
	}

}
