/*
 * JaCoCo's TCP connection for execution data (the protocol of RemoteControlReader and
 * RemoteControlWriter) with one more block type: a general command, a pair of strings (type,
 * content) that either end may send at any time. Dump and general commands go to the remote
 * command visitor set before init; session info and class execution data go to the visitors set
 * after it. Several threads may write general commands on one connection, so writing is
 * synchronised.
 */
package kd.bos.unittest.coverage.agent.rt.internal.output;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import kd.bos.unittest.coverage.agent.rt.internal.core.runtime.IKdRemoteCommandVisitor;

import org.jacoco.core.data.IExecutionDataVisitor;
import org.jacoco.core.data.ISessionInfoVisitor;
import org.jacoco.core.runtime.RemoteControlReader;
import org.jacoco.core.runtime.RemoteControlWriter;
import org.jacoco.core.runtime.RuntimeData;

public class KdTcpConnection {

	/**
	 * Block id of a general command, beside JaCoCo's header, session, data, dump and ok blocks.
	 */
	public static final byte BLOCK_CMDGENERAL = 0x50;

	private final Socket socket;
	private IKdRemoteCommandVisitor remoteCommandVisitor;
	private GeneralCommandWriter writer;
	private GeneralCommandReader reader;

	/**
	 * @param socket
	 *            connected socket
	 * @param data
	 *            JaCoCo's TcpConnection dumps its runtime data here; on this connection the
	 *            remote command visitor answers every command, so callers pass null
	 */
	public KdTcpConnection(Socket socket, RuntimeData data) {
		this.socket = socket;
	}

	public void setRemoteCommandVisitor(IKdRemoteCommandVisitor visitor) {
		this.remoteCommandVisitor = visitor;
	}

	/**
	 * Writes the execution-data header to the peer and prepares the reader.
	 */
	public void init() throws IOException {
		writer = new GeneralCommandWriter(socket.getOutputStream());
		reader = new GeneralCommandReader(socket.getInputStream());
		reader.setRemoteCommandVisitor(remoteCommandVisitor);
	}

	public void setSessionInfoVisitor(ISessionInfoVisitor visitor) {
		reader.setSessionInfoVisitor(visitor);
	}

	public void setExecutionDataVisitor(IExecutionDataVisitor visitor) {
		reader.setExecutionDataVisitor(visitor);
	}

	/**
	 * Reads and hands on blocks until the peer closes; a socket closed from this side ends it
	 * quietly. The socket is closed at the end.
	 */
	public void run() throws IOException {
		try {
			while (reader.read()) {
			}
		} catch (SocketException e) {
			if (!socket.isClosed()) {
				throw e;
			}
		} finally {
			close();
		}
	}

	/**
	 * Writes one general command and flushes it.
	 */
	public void doGeneralCommand(String type, String content) throws IOException {
		synchronized (writer) {
			writer.writeGeneralCommand(type, content);
		}
	}

	public Socket getSocket() {
		return socket;
	}

	public void close() throws IOException {
		socket.close();
	}

	private static class GeneralCommandWriter extends RemoteControlWriter {

		GeneralCommandWriter(OutputStream output) throws IOException {
			super(output);
		}

		void writeGeneralCommand(String type, String content) throws IOException {
			out.writeByte(BLOCK_CMDGENERAL);
			out.writeUTF(type);
			out.writeUTF(content);
			out.flush();
		}
	}

	private class GeneralCommandReader extends RemoteControlReader {

		GeneralCommandReader(InputStream input) throws IOException {
			super(input);
		}

		@Override
		protected boolean readBlock(byte blockid) throws IOException {
			if (blockid == BLOCK_CMDGENERAL) {
				String type = in.readUTF();
				String content = in.readUTF();
				remoteCommandVisitor.generalCommand(type, content);
				return true;
			}
			return super.readBlock(blockid);
		}
	}
}
