/*
 * Listens on port 1008 forever and hands each accepted socket to a new Client thread, so one slow
 * client never delays the next accept.
 */
package esri;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Main {

	public static void main(String[] args) throws IOException {
		ServerSocket ss = new ServerSocket(1008);
		
		while (true) {
			System.out.println("Accepting on 1008...");
			Socket socket = ss.accept();
			
			Client client = new Client(socket);
			client.start();
		}
		
	}

}
