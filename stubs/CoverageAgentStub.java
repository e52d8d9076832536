/*
 * Stand-in for the coverage agent inside an application server, a host this machine lacks. It is
 * not the real agent: it collects no coverage of its own, but sends what an .exec file holds. It
 * connects to ExecutionDataGeneralCommadServer, registers with general command "shake" and its
 * session id, and answers each "dump" general command (content: a task id) with a SessionInfo of
 * its session id, the class execution data read from the .exec file, then general command
 * "dumpdone" with the task id. Other commands, such as "heart", are ignored.
 *
 * Start (from the project root, after the build):
 *   java -cp target/unittest-tools-1.0.0.jar stubs/CoverageAgentStub.java <host> <port> <sessionId> <execFile>
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import kd.bos.unittest.coverage.agent.rt.internal.core.runtime.IKdRemoteCommandVisitor;
import kd.bos.unittest.coverage.agent.rt.internal.output.KdTcpConnection;

import org.jacoco.core.data.ExecutionDataWriter;
import org.jacoco.core.data.SessionInfo;
import org.jacoco.core.tools.ExecFileLoader;

public class CoverageAgentStub implements IKdRemoteCommandVisitor {

	private final KdTcpConnection connection;
	private final String sessionId;
	private final File execFile;

	public CoverageAgentStub(String host, int port, String sessionId, File execFile) throws IOException {
		this.sessionId = sessionId;
		this.execFile = execFile;
		connection = new KdTcpConnection(new Socket(host, port), null);
		connection.setRemoteCommandVisitor(this);
		connection.init();
		connection.doGeneralCommand("shake", sessionId);
	}

	/** Answers commands until the server closes the connection or close is called. */
	public void run() throws IOException {
		connection.run();
	}

	public void close() throws IOException {
		connection.close();
	}

	@Override
	public void visitDumpCommand(boolean dump, boolean reset) {
	}

	@Override
	public void generalCommand(String type, String content) throws IOException {
		if (!"dump".equals(type)) {
			return;
		}
		ExecFileLoader loader = new ExecFileLoader();
		loader.load(execFile);
		long now = System.currentTimeMillis();
		ExecutionDataWriter writer = new ExecutionDataWriter(connection.getSocket().getOutputStream());
		writer.visitSessionInfo(new SessionInfo(sessionId, now, now));
		loader.getExecutionDataStore().accept(writer);
		writer.flush();
		connection.doGeneralCommand("dumpdone", content);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.err.println("usage: CoverageAgentStub <host> <port> <sessionId> <execFile>");
			System.exit(2);
		}
		new CoverageAgentStub(args[0], Integer.parseInt(args[1]), args[2], new File(args[3])).run();
	}
}
