/*
 * Sends one general command to a command server and waits for its answer. startup connects to the
 * ip and port options with a 120-second read timeout, then runs a WorkHadle on a daemon thread and
 * joins it, so the caller blocks until the exchange ends. WorkHadle wraps the socket in a
 * KdTcpConnection, sends the type and content options, then blocks reading replies. As the
 * connection's command visitor it receives the answer in generalCommand. Only the success text
 * clears isFailed, so another answer, none within the timeout or a connection closed without one
 * makes startup exit the process with status 1, as does a failure to connect.
 */
package kd.bos.unittest.coverage;

import java.io.IOException;
import java.net.Socket;

import kd.bos.toolkit.utils.StringUtils;
import kd.bos.unittest.coverage.agent.rt.internal.core.runtime.IKdRemoteCommandVisitor;
import kd.bos.unittest.coverage.agent.rt.internal.output.KdTcpConnection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GeneralCommadClient, kdCoverageAgentC端 接受指定命令的客户端
 * 
 */
public final class GeneralCommadClient {
	private KdTcpConnection connection;
	private Socket socket;
	/** worker thread */
	private Thread worker;
	private static final Log logger = LogFactory.getLog(GeneralCommadClient.class);
	private static final String TYPE = "type";
	private static final String CONTENT = "content";

	/**
	 * startup client
	 * 
	 * @param cmdparams
	 * @throws IOException
	 */
	public void startup(CommandLine cmdparams) throws IOException {
		try {
			logger.info("请求接入指令服务器" + cmdparams.getOptionValue("ip") + "(" + cmdparams.getOptionValue("port")
					+ ")...");
			socket = createSocket(cmdparams);
			// A read that waits longer than 120 seconds throws SocketTimeoutException instead of
			// blocking forever.
			socket.setSoTimeout(120000);
			logger.info("接入指令服务器成功");
			final WorkHadle wh = new WorkHadle(socket, cmdparams);
			// start worker thread
			worker = new Thread(wh);
			worker.setName(getClass().getName());
			worker.setDaemon(true);
			worker.start();// start
			// join also makes the worker's writes to isFailed visible to this thread, so the check
			// below sees the reply's outcome.
			worker.join();// block
			if (wh.isFailed) {
				System.exit(1);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * shutdown client
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void shutdown() throws IOException, InterruptedException {
		// Closing the socket first makes a read blocked in the worker fail, so the join below can
		// return.
		socket.close();
		// blocking call if pending read
		synchronized (socket) {
			if (connection != null) {
				connection.close();
			}
		}
		worker.join();
	}

	/**
	 * 连接服务端
	 * 
	 * @param cmdparams
	 * @return
	 * @throws IOException
	 */
	protected Socket createSocket(CommandLine cmdparams) throws IOException {
		return new Socket(cmdparams.getOptionValue("ip"), Integer.parseInt(cmdparams.getOptionValue("port")));
	}

	/**
	 * 工作线程，建立与指令服务端连接
	 * 
	 */
	private static class WorkHadle implements Runnable, IKdRemoteCommandVisitor {
		private Socket socket;
		private CommandLine cmdparams = null;
		/** Set until the success text arrives. */
		private boolean isFailed = true;
		private String failedMsg;

		WorkHadle(final Socket socket, CommandLine cmdparams) {
			this.socket = socket;
			this.cmdparams = cmdparams;
		}

		public boolean isFailed() {
			return isFailed;
		}

		public String getFailedMsg() {
			return failedMsg;
		}

		@Override
		public void run() {
			// The finally block closes the socket after every pass, so the loop body normally runs
			// once.
			while (!socket.isClosed()) {
				KdTcpConnection connection;
				try {
					// blocking call if pending read
					synchronized (socket) {
						// Locks the same socket monitor that shutdown holds while closing the
						// connection.
						connection = new KdTcpConnection(socket, null);
					}
					/** 客户端 */
					connection.setRemoteCommandVisitor(this);
					connection.init();
					String type = cmdparams.getOptionValue(TYPE);
					String cmdcontent = cmdparams.getOptionValue(CONTENT);
					// The command is sent before run() starts reading, so the server's answer is
					// read by run() and delivered to generalCommand.
					connection.doGeneralCommand(type, cmdcontent);
					logger.info("开始请求获取应用覆盖率数据并生成报告,参数:type:" + type + "," + CONTENT + ":" + cmdcontent);
					logger.info("等待请求结果中...");
					connection.run(); // block read
				} catch (IOException e) {
					logger.error(e.getMessage());
				} finally {
					logger.info("退出工作线程并关闭socket");
					if (!socket.isClosed()) {
						try {
							socket.close();
						} catch (IOException e) {
							logger.error(e.getMessage());
						}
					}
				}
			}

		}

		@Override
		public void visitDumpCommand(boolean dump, boolean reset) throws IOException {
		}

		@Override
		public void generalCommand(String type, String cmdcontent) throws IOException {
			// Only this exact content counts as success; any other content is logged as an error
			// and recorded in isFailed and failedMsg for startup to act on.
			if (cmdcontent.equals("生成报告成功")) {
				logger.info(StringUtils.filterLog("接收到请求结果:type:" + type + ", cmdcontent:" + cmdcontent));
				isFailed = false;
			} else {
				logger.error(StringUtils.filterLog("接收到请求结果:type:" + type + ", cmdcontent:" + cmdcontent));
				isFailed = true;
				failedMsg = cmdcontent;
			}
		}
	}

	/**
	 * 客户端主程序
	 * 
	 * @param args
	 * @throws ParseException
	 */
	public static void main(final String[] args) throws ParseException {
		Options options = new Options();
		options.addOption("ip", true, "");
		options.addOption("port", true, "");
		options.addOption(TYPE, true, "");
		options.addOption(CONTENT, true, "");
		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = parser.parse(options, args);
		logger.info(String.format("传入参数：ip=%s,port=%s,type=%s,content=%s", cmd.getOptionValue("ip"),
				cmd.getOptionValue("port"), cmd.getOptionValue(TYPE), cmd.getOptionValue(CONTENT)));
		final GeneralCommadClient cmdClient = new GeneralCommadClient();
		// 客户端，将type和cmdcontent传给自建交互指令服务端
		try {
			cmdClient.startup(cmd);
		} catch (IOException e) {
			logger.error(e.getMessage());
			System.exit(1);
		}
	}

}
