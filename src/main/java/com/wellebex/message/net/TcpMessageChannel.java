/*
 * Keeps one TCP socket to a stored server address, writes outgoing bytes on it, and runs a
 * background thread that reads a fixed-length header and then a body for each incoming packet,
 * passing every packet to the listener. connect() only records the address; isConnected() opens
 * the socket, so it must be called before send() writes anything. The first successful send()
 * starts the receive thread. That thread picks legacy or proto framing from heartbeatInterval and
 * stops when readFully() reports -1 or an IOException clears the socket.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsMessageException;
import com.wellebex.message.HsPacket;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpMessageChannel extends BaseTransport {
	private Socket socket;
	private InetSocketAddress serverAddress;
	private OutputStream outputStream;
	private InputStream inputStream;
	private Thread receiveThread;
	
	public TcpMessageChannel(HSMessageFoctory factory){
		super(factory);
	}
	
	/**
	 * When the check byte does not match, the passed buffer is returned unchanged and the receive
	 * loop reads the next header straight away. Otherwise the body length comes from
	 * Utils.readInt24 over the header, and the body is read and handed to the listener.
	 */
	private byte[] receiveLegacyPacket(byte[] bytes, byte[] headArray)
			throws IOException{
		// the fourth header byte is the XOR of the first three
		if((headArray[0] ^ headArray[1] ^ headArray[2]) != headArray[3])
			return bytes;
		int messageLength = Utils.readInt24(headArray);
		bytes = new byte[messageLength];
		readFully(bytes, 0, messageLength);
		HsPacket packet = new HsPacket(messageFactory);
		packet.setRawBytes(bytes);
		if(listener != null)
			listener.onMessageReceived(packet);
		else
			System.out.println("mHandler is null");
		return bytes;
	}
	/**
	 * A body is read only for lengths 1 through 16777215 (below 2^24). For 0 or an out-of-range
	 * length, the listener still gets a header-only packet and the previous buffer is returned.
	 */
	private byte[] receiveProtoPacket(byte[] bytes, byte[] headArray) throws HsMessageException, IOException{
		HsProtoHeader header = new HsProtoHeader(headArray);
		HsPacket packet = new HsPacket(messageFactory);
        packet.setProtoHeader(header);
        int messageLength = header.getMessageLength();

        if(messageLength > 0 && messageLength < 16777216){
        	bytes = new byte[messageLength];
            readFully(bytes, 0, messageLength);
            packet.setRawBytes(bytes);
        }

        System.out.println("message length is :" + messageLength);

        if(listener != null)
            listener.onMessageReceived(packet);
        else
            System.out.println("mHandler is null");

        return bytes;
	}
	/**
	 * Loops until len bytes are in; with offset 0, as every caller here passes, each read asks for
	 * exactly the bytes still missing. Returns -1 when the socket is gone or the stream ends, and
	 * closes the socket in the latter case. A read timeout is printed and rethrown.
	 */
	int readFully(byte[] bytes, int offset, int len) throws IOException {
		int size = 0;
		while (size != len) {
			if (socket == null) {
				return -1;
			}
			int read;
			try {
				read = inputStream.read(bytes, offset + size, len - offset - size);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				throw e;
			}
			if (read == -1) {
				socket.close();
				return -1;
			}
			size += read;
		}
		return size;
	}

	@Override
	public void connect(InetSocketAddress serverAddress) {
		this.serverAddress = serverAddress;
	}

	@Override
	public void send(byte[] data) {
		if (socket == null || !socket.isConnected() || socket.isClosed())
			return;
		try {
			byte[] byteLength = Utils.intToBytes(data.length);
			byteLength[3] = (byte) (byteLength[0] ^ byteLength[1] ^ byteLength[2]);
	
			outputStream.write(data);
			if (receiveThread == null || !receiveThread.isAlive()) {
				startReceiveThread();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
	}

	@Override
	public boolean isConnected() {
		if (socket != null && socket.isConnected() && !socket.isClosed())
			return true;
		// Any unusable socket is replaced before the address check, so without an address the
		// channel holds a fresh unconnected socket and reports false. readTimeout also bounds how
		// long the connect waits.
		socket = new Socket();

		if (serverAddress == null)
			return false;
		try {
			socket.connect(serverAddress, this.readTimeout);

			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			return socket.isConnected();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Closes an open socket; true when one was closed. The receive thread then ends.
	 */
	@Override
	public boolean close() {
		if (socket == null || !socket.isConnected() || socket.isClosed())
			return false;
		try {
			socket.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isClosed() {

		return socket == null || !socket.isConnected() || socket.isClosed();
	}

	@Override
	public boolean isReceiving() {
		if (socket == null || !socket.isConnected() || socket.isClosed()
				|| socket.isInputShutdown())
			return false;
		return true;
	}
	
	public void startReceiveThread() {
		receiveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The 4096-byte buffer is only a starting value; each handler returns the body
				// buffer it read, and that buffer is kept for the next packet.
				byte[] bytes = new byte[4096];
				byte[] headArray = new byte[HsProtoHeader.LENGTH];
				try {
					while (-1 != readFully(headArray, 0,
							HsProtoHeader.LENGTH)) {
						try {
							// An interval of 4 selects the XOR-checked legacy header; any other
							// value decodes the header as HsProtoHeader.
							if (TcpMessageChannel.this.heartbeatInterval == 4) {
								bytes = receiveLegacyPacket(bytes, headArray);
							} else {
								bytes = receiveProtoPacket(bytes, headArray);
							}
						} catch (HsMessageException e) {
							e.printStackTrace();
						}

					}
				} catch (IOException e) {
					// Clearing the socket makes the next isConnected() call open a new one.
					socket = null;
					e.printStackTrace();
				}
			}
		});
		receiveThread.setName("QuoteL2RecvThread");
		receiveThread.start();
	}

}
