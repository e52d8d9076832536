package kd.bos.unittest.coverage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.ChildJvm;
import kd.bos.unittest.coverage.agent.rt.internal.core.runtime.IKdRemoteCommandVisitor;
import kd.bos.unittest.coverage.agent.rt.internal.output.KdTcpConnection;

import org.jacoco.core.data.ExecutionData;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.ExecutionDataWriter;
import org.jacoco.core.data.SessionInfo;
import org.jacoco.core.runtime.RemoteControlWriter;
import org.jacoco.core.tools.ExecFileLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.CoverageAgentStub;

public class CoverageCollectionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final List<Process> servers = new ArrayList<>();
	private final List<CoverageAgentStub> agents = new ArrayList<>();

	@Before
	public void deleteEarlierOutput() {
		new File("exec").mkdir();
		for (String name : new String[] { "app-node1-42", "svc_0.exec", "svc_$1.exec" }) {
			new File("exec", name).delete();
		}
	}

	@After
	public void stopAll() throws IOException {
		for (CoverageAgentStub agent : agents) {
			agent.close();
		}
		for (Process server : servers) {
			server.destroyForcibly();
		}
	}

	/** A port P with P+1 free too. */
	private static int freePortPair() throws IOException {
		while (true) {
			try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(first.getLocalPort() + 1)) {
				return first.getLocalPort();
			} catch (IOException taken) {
				// try another pair
			}
		}
	}

	/** Starts a server in a child JVM and waits until its log holds each of the lines. */
	private File startServer(Class<?> main, List<String> jvmOptions, String[] args, String... lines) throws Exception {
		File log = temp.newFile();
		servers.add(ChildJvm.start(log, jvmOptions, main.getName(), args));
		awaitLog(log, lines);
		return log;
	}

	private static String read(File log) throws IOException {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	private static void awaitLog(File log, String... lines) throws Exception {
		for (int i = 0; i < 200; i++) {
			String text = read(log);
			if (lines.length == 0 || text.contains(lines[0]) && (lines.length == 1 || text.contains(lines[1]))) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("log never showed " + Arrays.toString(lines));
	}

	/** Waits until the server has written the file, deleted before each test. */
	private static ExecutionDataStore awaitExec(File file, int classes) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (file.isFile()) {
				ExecFileLoader loader = new ExecFileLoader();
				try {
					loader.load(file);
					if (loader.getExecutionDataStore().getContents().size() == classes) {
						return loader.getExecutionDataStore();
					}
				} catch (IOException incomplete) {
					// still being written
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(file + " never held " + classes + " classes");
	}

	private File execFile(String name, ExecutionData... data) throws IOException {
		File file = temp.newFile(name);
		try (OutputStream out = new FileOutputStream(file)) {
			ExecutionDataWriter writer = new ExecutionDataWriter(out);
			writer.visitSessionInfo(new SessionInfo("input", 1, 2));
			for (ExecutionData each : data) {
				writer.visitClassExecution(each);
			}
		}
		return file;
	}

	private File startExecutionDataServer(int port, String path) throws Exception {
		return startServer(ExecutionDataServer.class, new ArrayList<String>(), new String[] { "-ip", "127.0.0.1", "-port",
				String.valueOf(port), "-path", path, "-servername", "test" }, "传入参数");
	}

	private File startClusterServer(int port) throws Exception {
		return startClusterServer(port, "./exec");
	}

	private File startClusterServer(int port, String path) throws Exception {
		return startServer(ExecutionDataGeneralCommadServer.class, new ArrayList<String>(),
				new String[] { "-ip", "127.0.0.1", "-port", String.valueOf(port), "-path", path },
				"ExecutionDataGeneralCommadServer监听中", "GeneralCommandServer监听中");
	}

	private interface Reading {
		void run() throws IOException;
	}

	/** Runs a connection's reading loop on a daemon thread until the connection is closed. */
	private static void inBackground(Reading reading) {
		Thread thread = new Thread(() -> {
			try {
				reading.run();
			} catch (IOException closed) {
				// the test or the server closed it
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void startAgent(File serverLog, int port, String sessionId, File exec) throws Exception {
		final CoverageAgentStub agent = new CoverageAgentStub("127.0.0.1", port, sessionId, exec);
		agents.add(agent);
		inBackground(agent::run);
		awaitLog(serverLog, "sessionId:" + sessionId);
	}

	/** Connects as an agent and reads the execution-data header the server sends first. */
	private static Socket agentSocket(int port) throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		new DataInputStream(socket.getInputStream()).readFully(new byte[5]);
		return socket;
	}

	private static ChildJvm dump(int commandPort, String service) throws Exception {
		return ChildJvm.run(GeneralCommadClient.class.getName(), "-ip", "127.0.0.1", "-port", String.valueOf(commandPort),
				"-type", "dump", "-content", service);
	}

	@Test
	public void executionDataServerWritesWhatTheRealAgentSends() throws Exception {
		String agentJar = null;
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.contains("org.jacoco.agent") && entry.endsWith("-runtime.jar")) {
				agentJar = entry;
			}
		}
		int port = freePortPair();
		File log = startExecutionDataServer(port, "exec");
		// connections that end before any session info: probes that hang up at once, and one after the header
		for (int i = 0; i < 3; i++) {
			new Socket("127.0.0.1", port).close();
		}
		agentSocket(port).close();
		awaitLog(log, "生成.exec文件完毕");
		ChildJvm.run(Arrays.asList("-javaagent:" + agentJar + "=output=tcpclient,address=127.0.0.1,port=" + port
				+ ",sessionid=app-node1-42,includes=kd.*"), GeneralCommadClient.class.getName());

		ExecutionDataStore store = awaitExec(new File("exec", "app-node1-42"), 1);
		assertTrue(store.contains("kd/bos/unittest/coverage/GeneralCommadClient"));
		String text = read(log);
		assertFalse(text, text.contains("Exception in thread"));
	}

	@Test
	public void aMissingFolderFailsTheDumpAndEndsTheConnectionCleanly() throws Exception {
		int port = freePortPair();
		File log = startExecutionDataServer(port, "no-such-folder");
		try (Socket agent = agentSocket(port)) {
			RemoteControlWriter writer = new RemoteControlWriter(agent.getOutputStream());
			writer.visitSessionInfo(new SessionInfo("app-node1-42", 1, 2));
			writer.visitClassExecution(new ExecutionData(1, "a/A", new boolean[] { true }));
		}
		awaitLog(log, "app-node1-42: 生成.exec文件完毕");

		port = freePortPair();
		log = startClusterServer(port, "no-such-folder");
		startAgent(log, port, "svc-node-1", execFile("node1.exec", new ExecutionData(1, "a/A", new boolean[] { true })));
		ChildJvm run = dump(port + 1, "svc");
		assertEquals(run.output, 1, run.exitCode);
		assertTrue(run.output, run.output.contains("svc_0.exec"));
	}

	@Test
	public void oneDumpWritesTheAgentsDataPerNode() throws Exception {
		int port = freePortPair();
		File log = startClusterServer(port);
		startAgent(log, port, "svc-node-1", execFile("node1.exec", new ExecutionData(1, "a/A", new boolean[] { true, false })));
		startAgent(log, port, "svc-node-2$1", execFile("node2.exec", new ExecutionData(2, "b/B", new boolean[] { false, true, true }),
				new ExecutionData(3, "b/C", new boolean[] { true })));

		ChildJvm run = dump(port + 1, "svc");
		assertEquals(run.output, 0, run.exitCode);
		assertArrayEquals(new boolean[] { true, false }, awaitExec(new File("exec", "svc_0.exec"), 1).get(1).getProbes());
		ExecutionDataStore second = awaitExec(new File("exec", "svc_$1.exec"), 2);
		assertEquals("b/B", second.get(2).getName());
		assertArrayEquals(new boolean[] { false, true, true }, second.get(2).getProbes());
	}

	@Test
	public void theFirstNodeAfterAllHaveLeftIsServed() throws Exception {
		int port = freePortPair();
		File log = startClusterServer(port);
		File exec = execFile("node.exec", new ExecutionData(1, "a/A", new boolean[] { true }));
		startAgent(log, port, "svc-node-1", exec);
		agents.get(0).close();
		awaitLog(log, "请求处理结束");
		startAgent(log, port, "svc-node-2", exec);

		ChildJvm run = dump(port + 1, "svc");
		assertEquals(run.output, 0, run.exitCode);
		awaitExec(new File("exec", "svc_0.exec"), 1);
	}

	@Test
	public void theClientFailsWithoutAnAnswer() throws Exception {
		// nothing listens
		assertEquals(1, dump(freePortPair(), "svc").exitCode);
		// a server that hangs up without answering
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			inBackground(() -> server.accept().close());
			ChildJvm run = dump(server.getLocalPort(), "svc");
			assertEquals(run.output, 1, run.exitCode);
		}
	}

	@Test
	public void aServiceThatNoAgentServesFails() throws Exception {
		int port = freePortPair();
		File log = startClusterServer(port);
		startAgent(log, port, "svc-node-1", execFile("node1.exec", new ExecutionData(1, "a/A", new boolean[] { true })));

		ChildJvm run = dump(port + 1, "other");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("暂没有接入指定的集群客户端-other"));
	}

	@Test
	public void aTaskEndsWhenItsAgentDisconnects() throws Exception {
		int port = freePortPair();
		File log = startClusterServer(port);
		// an agent that hangs up instead of answering the dump
		final KdTcpConnection silent = new KdTcpConnection(new Socket("127.0.0.1", port), null);
		silent.setRemoteCommandVisitor(new IKdRemoteCommandVisitor() {
			@Override
			public void visitDumpCommand(boolean dump, boolean reset) {
			}

			@Override
			public void generalCommand(String type, String cmdcontent) throws IOException {
				if ("dump".equals(type)) {
					silent.close();
				}
			}
		});
		silent.init();
		silent.doGeneralCommand("shake", "gone-node-1");
		inBackground(silent::run);
		awaitLog(log, "sessionId:gone-node-1");

		ChildJvm run = dump(port + 1, "gone");
		assertTrue(run.output, run.output.contains("接收到请求结果"));
	}

	@Test
	public void theCommandServerAloneAnswersWithItsError() throws Exception {
		int port = freePortPair();
		startServer(GeneralCommadServer.class, new ArrayList<String>(),
				new String[] { "-ip", "127.0.0.1", "-port", String.valueOf(port) }, "GeneralCommandServer监听中");

		ChildJvm run = dump(port + 1, "svc");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("暂没有接入指定的集群客户端-svc"));
	}

	@Test
	public void theServiceIsTheSessionIdLessItsLastTwoParts() {
		assertEquals("svc", ExecutionDataGeneralCommadServer.cutLastParts("svc-node-2$1", "-", 2));
		assertEquals("my-svc", ExecutionDataGeneralCommadServer.cutLastParts("my-svc-host-1", "-", 2));
		assertEquals("svc", ExecutionDataGeneralCommadServer.cutLastParts("svc", "-", 2));
	}
}
