/*
 * Listens for command clients and hands every command they send to
 * ExecutionDataTaskManager.createTask. startup binds the server socket and blocks in an accept
 * loop, starting one WorkHadle thread per client; shutdown closes the socket to stop it. Each
 * WorkHadle wraps its socket in a KdTcpConnection, registers itself as the command visitor, and
 * blocks in run(), which calls generalCommand for each command received. The one connection map
 * built in main reaches every task through the server reference.
 */
package kd.bos.unittest.coverage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.toolkit.utils.StringUtils;
import kd.bos.unittest.coverage.agent.rt.internal.core.runtime.IKdRemoteCommandVisitor;
import kd.bos.unittest.coverage.agent.rt.internal.output.KdTcpConnection;
import kd.bos.unittest.coverage.task.ExecutionDataTaskManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GeneralCommadServer, kdCoverageAgentS端，接受指定命令的服务端
 */
public final class GeneralCommadServer {
	private KdTcpConnection connection;
	private ServerSocket serverSocket;
	private Map<String, KdTcpConnection> mapConn;
	private CommandLine cmdparams;
	private static final Log logger = LogFactory.getLog(GeneralCommadServer.class);

	/**
	 * ctr args
	 * 
	 * @param cmdparams
	 * @param mapConn
	 */
	public GeneralCommadServer(CommandLine cmdparams, Map<String, KdTcpConnection> mapConn) {
		this.cmdparams = cmdparams;
		this.mapConn = mapConn;
	}

	/**
	 * startup server
	 * 
	 * @throws IOException
	 */
	public void startup() throws IOException {
		serverSocket = createServerSocket();
		logger.info("启动指令服务器GeneralCommandServer监听中...");
		while (!serverSocket.isClosed()) {
			// blocking call if pending read
			Thread worker = new Thread(new WorkHadle(this, serverSocket.accept()));
			worker.start();
		}
		logger.info("关闭指令服务器GeneralCommandServer服务");
	}

	/**
	 * shutdown server
	 * 
	 * @throws IOException
	 */
	public void shutdown() throws IOException {
		serverSocket.close();
		// blocking call if pending read
		synchronized (serverSocket) {
			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Create ServerSocket for server
	 * 
	 * @return
	 * @throws IOException
	 */
	protected ServerSocket createServerSocket() throws IOException {
		final InetAddress inetAddr = getInetAddress(cmdparams.getOptionValue("ip"));
		// Listens one above the port option, so with port 6300 clients must connect to 6301;
		// backlog 1 asks for a one-entry queue of pending connections.
		return new ServerSocket(Integer.parseInt(cmdparams.getOptionValue("port")) + 1, 1, inetAddr);
	}

	/**
	 * InetAddress
	 * 
	 * @param address
	 * @return
	 * @throws UnknownHostException
	 */
	protected InetAddress getInetAddress(String address) throws UnknownHostException {
		// null to bind to all interfaces
		if ("*".equals(address)) {
			return null;
		} else {
			// Any other value, a host name or a literal address, is resolved here; an unknown host
			// throws UnknownHostException before the socket is bound.
			return InetAddress.getByName(address);
		}
	}

	/**
	 * 工作线程，处理指令服务端连接，执行数据交换
	 */
	private static class WorkHadle implements Runnable, IKdRemoteCommandVisitor {
		private final Socket socket;
		private KdTcpConnection connection = null;
		private GeneralCommadServer server;

		WorkHadle(GeneralCommadServer server, final Socket socket) {
			this.socket = socket;
			this.server = server;
		}

		@Override
		public void run() {
			try {
				logger.info("接入指令客户端 " + socket.getRemoteSocketAddress() + "，等待指令请求...");
				// Kept in a field so generalCommand can pass this client's connection to
				// createTask.
				connection = new KdTcpConnection(socket, null);
				/**
				 * 服务端，监听客户端请求的type并执行响应方法
				 */
				connection.setRemoteCommandVisitor(this);
				connection.init();
				// Returns only when the client disconnects or a read fails; the finally block
				// below logs the end in either case.
				connection.run(); // block read
			} catch (IOException e) {
				logger.error(e.getMessage());
				e.getStackTrace();
            }finally {
            	logger.info("指令节点请求处理结束，结束工作线程 socket " + socket.getRemoteSocketAddress());
            }
		}

		@Override
		public void visitDumpCommand(boolean dump, boolean reset) throws IOException {
		}

		/**
		 * 服务端，监听客户端请求的type
		 */
		@Override
		public void generalCommand(String type, String cmdcontent) throws IOException {
			logger.info(
					"指令服务接收到指令节点的指令： type:" + StringUtils.filterLog(type) + ", cmdcontent:" + StringUtils.filterLog(cmdcontent));
			// Only cmdcontent selects the task; type is just logged.
			ExecutionDataTaskManager.createTask(connection, server.mapConn, cmdcontent);
		}
	}

	/**
	 * main
	 * 
	 * @param args
	 * @throws ParseException
	 */
	public static void main(final String[] args) throws ParseException {
		Options options = new Options();
		options.addOption("port", true, "");
		options.addOption("ip", true, "");
		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = parser.parse(options, args);
		logger.info(String.format("传入参数：ip=%s,port=%s", cmd.getOptionValue("ip"), cmd.getOptionValue("port")));
		try {
			Map<String, KdTcpConnection> mapConn = new HashMap<String, KdTcpConnection>();
			GeneralCommadServer cmdServer = new GeneralCommadServer(cmd, mapConn);
			cmdServer.startup();
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

}
