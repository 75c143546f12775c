/*
 * Accepts and immediately closes each connection on the given server socket until shutdown is
 * called. The one-second accept timeout lets the loop recheck the volatile flag. shutdown sets the
 * flag, closes the socket to unblock accept, then joins.
 */
package com.gallatix.commons.ssl.jacorb;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;

public class ServerThread extends Thread {
	private volatile boolean	shutdown;
	private ServerSocket	sock;
	
	public ServerThread(ServerSocket sock) {
		this.sock = sock;
	}
	
	@Override
	public void run() {
		try {
			this.sock.setSoTimeout(1000);
		} catch (SocketException e) {
			assert (e != null);
		}
		while (!shutdown) {
			try {
				this.sock.accept().close();
			} catch (IOException e) {
				assert (e != null);
			}
		}		
	}
	
	public void shutdown() {
		this.shutdown = true;
		try {
			this.sock.close();
		} catch (IOException e) {
			// ignore
		}
		try {
			this.join();
		} catch (InterruptedException e) {
			// ignore
		}
	}
}
