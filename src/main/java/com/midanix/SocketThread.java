package com.midanix;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

//this thread opens a socket to tell if the server is Online
//it is an integral part to the Load Balancer and this 
//socket activity will let it know if the server is listening
//and take the service down if the service is down

public class SocketThread extends Thread { 
	private static Logger logger = Logger.getLogger(Daemon.class);  
	private int monitorPort= 0;
	
	public SocketThread(int monitorPort){
		super("ARServerOnlineSocketThread");
		this.monitorPort = monitorPort;
	}
	
	@Override
	public void run() {
		// The port is open only while Daemon.alive is true. Each connection gets one timestamp
		// line, then the listener closes and is reopened on the next pass.
		while (true){
			if (Daemon.alive){
				try {
					Daemon.serverSocket = new ServerSocket(monitorPort);
					Socket socket = Daemon.serverSocket.accept();
					DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date date = new Date();
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);  
					out.println("Server Online: " + dateFormat.format(date));
					//close all the connections
					out.close();
					socket.close();
					Daemon.serverSocket.close();
				} catch (SocketException e) {
					//close a listener this pass left open and pause, so the next pass can bind the port again
					try { if (Daemon.serverSocket != null) Daemon.serverSocket.close(); } catch (IOException e2) {}
					try { Thread.sleep(100); } catch (InterruptedException e2) {}
				}
				catch (IOException e) {
					logger.error("Unable to open socket '" + monitorPort + "'.  Please restart the monitor." );
					System.exit(1);
				}
			} else {
				//let this thread sleep so you don't max out on the CPU
				try { Thread.sleep(100); } catch (InterruptedException e) {}
			}
		}
	}
}
