/*
 * Receives coverage data from JaCoCo agents over TCP and writes each connection's session and
 * class records to its own .exec file. main stores the servername and path options in static
 * fields, binds to the ip and port options, and starts one Handler thread per accepted socket.
 * Each Handler is both the session visitor and the execution-data visitor of its
 * RemoteControlReader, so reading the socket drives the callbacks. Session info opens the file and
 * writer in the path folder, class records are appended to it, and run() closes the socket and the
 * writer when the connection ends.
 */
package kd.bos.unittest.coverage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import kd.bos.toolkit.utils.StringUtils;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jacoco.core.data.ExecutionData;
import org.jacoco.core.data.IExecutionDataVisitor;
import org.jacoco.core.data.ISessionInfoVisitor;
import org.jacoco.core.data.SessionInfo;
import org.jacoco.core.runtime.RemoteControlReader;
import org.jacoco.core.runtime.RemoteControlWriter;

/**
 * ExecutionDataServer接收jacoco发过来的数据，收集并生成exec文件
 * 
 **/
public final class ExecutionDataServer {
	private static final Log logger = LogFactory.getLog(ExecutionDataServer.class);
	private static String serverName = "ExecutionDataServer";
	private static String path = "/home/opadmin/crp/unittest/exec";
	private static boolean bQuit = false;

	private static void printLog(String msg) {
		logger.info(serverName + ": " + msg);
	}

	/**
	 * control/data通信
	 * 
	 */
	private static class Handler implements Runnable, ISessionInfoVisitor, IExecutionDataVisitor {
		private final Socket socket;
		private final RemoteControlReader reader;
		/**
		 * Created only in visitSessionInfo; class records and the closing step in run() both
		 * synchronize on it. It stays null until a session-info record opens a file, and class
		 * records without an open file are skipped.
		 */
		private KdExecutionDataWriter fileWriter = null;
		private String nodeName = "";

		private void log(String msg) {
			logger.info(StringUtils.filterLog(nodeName) + ": " + StringUtils.filterLog(msg));
		}

		Handler(final Socket socket) throws IOException {
			this.socket = socket;
			// Building the writer sends JaCoCo's execution-data header down the socket; the writer
			// object itself is not kept.
			new RemoteControlWriter(socket.getOutputStream());
			reader = new RemoteControlReader(socket.getInputStream());
			reader.setSessionInfoVisitor(this);
			reader.setExecutionDataVisitor(this);
		}

		@Override
		public void run() {
			try {
				printLog("开始监听读取覆盖率并生成.exec文件");
				// read() returns false only at end of stream, so the empty loop keeps dispatching
				// records to the callbacks until the agent disconnects.
				while (reader.read()) {
				}
				log("生成.exec文件完毕");
			} catch (final IOException e) {
				logger.error(e.getMessage());
			} finally {
				// Also when the connection breaks, so neither the socket nor the file stays open.
				try {
					socket.close();
					if (fileWriter != null) {
						synchronized (fileWriter) {
							fileWriter.close();
						}
					}
				} catch (final IOException e) {
					logger.error(e.getMessage());
				}
			}
		}

		/** data callback */
		@Override
		public void visitSessionInfo(final SessionInfo info) {
			nodeName = info.getId();
			String fileName = path + '/' + getFileName(nodeName);
			log(String.format("Retrieving execution Data for session,配置自动访问文件 %s", fileName));
			// FilenameUtils.getName keeps only the last part of the name, so the file stays inside
			// the path folder (the working directory without -path). The first session truncates
			// an existing file of that name; a later dump on the same connection is appended.
			try {
				// 输出流保持打开，读取结束后由run()关闭
				boolean append = fileWriter != null;
				if (append) {
					fileWriter.close();
					fileWriter = null;
				}
				FileOutputStream fos = new FileOutputStream(new File(path, FilenameUtils.getName(fileName)), append);
				fileWriter = new KdExecutionDataWriter(fos);
				synchronized (fileWriter) {
					fileWriter.visitSessionInfo(info);
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}

		/** data callback */
		@Override
		public void visitClassExecution(final ExecutionData data) {
			// No file is open when it could not be created; that error is logged in visitSessionInfo.
			if (fileWriter == null) {
				return;
			}
			synchronized (fileWriter) {
				fileWriter.visitClassExecution(data);
			}
		}

		/**
		 * Reloads server.properties from the working directory on every call and returns the value
		 * of the first key that nodeName contains; with node name "app-node1-42" and key "node1",
		 * that key's value is the file name. If no key matches, or the file is missing or
		 * unreadable (only logged), nodeName itself is returned. When several keys match, the
		 * winner depends on the set's iteration order.
		 */
		private static String getFileName(String nodeName) {
			// 指定节点生成.exec名称，未指定的默认为节点名
			String filename = nodeName;
			Properties prop = new Properties();
			try (InputStream in = new BufferedInputStream(new FileInputStream("server.properties"));) {
				prop.load(in);
				for (final String key : prop.stringPropertyNames()) {
					if (nodeName.contains(key)) {
						filename = prop.getProperty(key);
						break;
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			return filename;
		}
	}

	private ExecutionDataServer() {
	}

	/**
	 * main
	 * 
	 * @param args
	 * @throws IOException
	 * @throws ParseException
	 */
	public static void main(final String[] args) throws IOException, ParseException {
		Options options = new Options();
		options.addOption("path", true, "");
		options.addOption("port", true, "");
		options.addOption("ip", true, "");
		options.addOption("servername", true, "");

		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = parser.parse(options, args);
		serverName = cmd.getOptionValue("servername");
		path = cmd.getOptionValue("path");
		// Backlog 0 leaves the queue length to the platform default; a missing or non-numeric port
		// option fails in parseInt before anything is bound.
		try (ServerSocket server = new ServerSocket(Integer.parseInt(cmd.getOptionValue("port")), 0,
				InetAddress.getByName(cmd.getOptionValue("ip")));) {
			printLog(String.format("传入参数：file=%s,ip=%s,port=%s", cmd.getOptionValue("path"), cmd.getOptionValue("ip"),
					cmd.getOptionValue("port")));
			while (!bQuit) {
				final Socket socket = server.accept();
				// A client that fails before its streams are set up ends only its own connection.
				try {
					final Handler handler = new Handler(socket);
					printLog("new Handler(server.accept(), fileWriter) & Thread(handler).start();");
					new Thread(handler).start();
				} catch (final IOException e) {
					logger.error(e.getMessage());
					socket.close();
				}
			}
		}
	}
}
