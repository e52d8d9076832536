/*
 * Runs a TCP listener for cluster coverage clients, gives each connection its own worker thread,
 * and writes the execution data each one sends into an .exec file. A worker learns its session id
 * from a "shake" command and registers its connection in clusterConns and a per-service file index
 * in clusterConnsInfo. It opens the output file when session info arrives and closes it on
 * "dumpdone". A scheduled task sends a heartbeat to every registered connection. main shares the
 * connection map with a GeneralCommadServer, so both see the same live set.
 */
package kd.bos.unittest.coverage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.toolkit.utils.StringUtils;
import kd.bos.unittest.coverage.agent.rt.internal.core.runtime.IKdRemoteCommandVisitor;
import kd.bos.unittest.coverage.agent.rt.internal.output.KdTcpConnection;
import kd.bos.unittest.coverage.task.ExecutionDataTaskManager;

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

public final class ExecutionDataGeneralCommadServer {
    
	private static final Log logger = LogFactory.getLog(ExecutionDataGeneralCommadServer.class);

	/**
	 * Command line options (path, ip, port, servername).
	 */
	private CommandLine cmdparams;

	/**
	 * TCP server socket.
	 */
	private ServerSocket serverSocket;

	/**
	 * 集群中的连接，按 sessionId 存放
	 */
	private ConcurrentMap<String, KdTcpConnection> clusterConns;

	/**
	 * 按服务名存放 sessionId 与文件序号的对应关系；增删在其自身的锁内进行
	 */
	private ConcurrentMap<String, Map<String, String>> clusterConnsInfo = new ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * The map is kept as given, not copied, so connections that workers register are visible to
	 * whoever else holds it.
	 */
	public ExecutionDataGeneralCommadServer(CommandLine cmdparams, ConcurrentMap<String, KdTcpConnection> clustermap) {

		this.cmdparams = cmdparams;
		this.clusterConns = clustermap;
	}

	/**
	 * 单独创建一个定时的心跳机制，每10分钟向所有已连接的客户端发送心跳
	 * 
	 */
	private void startHeartBeatServer() {

		ScheduledThreadPoolExecutor heartBeatPool = new ScheduledThreadPoolExecutor(1);

		final Runnable beeper = new Runnable() {
			public void run() {
				try {
					logger.info("ji");
					if(clusterConns !=null) {
						for (KdTcpConnection tcpConnection : clusterConns.values()) {
							logger.info("before heart beat" + tcpConnection.getSocket().getRemoteSocketAddress());
							if (!tcpConnection.getSocket().isClosed()) {
								tcpConnection.doGeneralCommand("heart", "heart beat");
								logger.info("after heart beat");
							}
						}
					}
					else {
						logger.info("暂时没有连接客户端，不发送心跳");
					}
				} catch (IOException e) {
					
					// One failed send ends this run of the loop, so connections later in the
					// iteration miss this heartbeat until the next run.
					logger.info("发送心跳失败");
				}
				
			}
		};
		// Initial delay 0 sends the first heartbeat as soon as the server starts, then again every
		// 10 minutes.
		heartBeatPool.scheduleAtFixedRate(beeper, 0, 10, TimeUnit.MINUTES);
	}

	/**
	 * Start to listen for incoming execution data connections.
	 * 
	 * @throws IOException
	 *             network error
	 */
	public void startup() throws IOException {
		serverSocket = createServerSocket();
		logger.info("启动心跳服务");
		startHeartBeatServer();
		
		logger.info("启动集群服务器ExecutionDataGeneralCommadServer监听中...");
		
		while (!serverSocket.isClosed()) {
			// accept blocks until a client connects. Each client gets a new thread, so the loop
			// goes back to accept at once.
			final Thread worker = new Thread(new WorkHadle(this, serverSocket.accept()));
			worker.start();

		}

		logger.info("关闭集群服务器ExecutionDataGeneralCommadServer服务关闭退出");
	}

	/**
	 * Stops the listener for incoming execution data connections.
	 */
	public void shutdown() {
		try {
			// Closing the socket makes a blocked accept in startup throw, which ends the accept
			// loop.
			serverSocket.close();
		} catch (IOException e) {
			logger.info(e.getMessage());
		}
	}

	// === Utility Methods ===

	/**
	 * Creates a new server socket.
	 * 
	 * @return created listening socket
	 * @throws IOException
	 *             problems with the configured socket
	 */
	protected ServerSocket createServerSocket() throws IOException {
		// An ip option of "*" resolves to null, which binds the socket to all local addresses.
		final InetAddress inetAddr = getInetAddress(cmdparams.getOptionValue("ip"));
		// Backlog 1 requests a queue of at most one pending connection. A missing or non-numeric
		// port option makes parseInt throw NumberFormatException.
		return new ServerSocket(Integer.parseInt(cmdparams.getOptionValue("port")), 1, inetAddr);
	}

	/**
	 * Resolves the given address.
	 * 
	 * @param address
	 *            address as IP address or DNS name
	 * @return corresponding {@link InetAddress}
	 * @throws UnknownHostException
	 *             in case of unknown hosts
	 */
	protected InetAddress getInetAddress(final String address) throws UnknownHostException {
		if ("*".equals(address)) {
			return null;
		}
		return InetAddress.getByName(address);
	}

	/**
	 * Per-connection handler. It is the visitor for commands, session info and execution data on
	 * its KdTcpConnection, and it carries sessionId and the output writer between those callbacks.
	 */
	private static class WorkHadle implements Runnable, IKdRemoteCommandVisitor, ISessionInfoVisitor,
			IExecutionDataVisitor {

		private final Socket socket;
		private KdTcpConnection connection = null;
		private ExecutionDataGeneralCommadServer server;
		private KdExecutionDataWriter fileWriter = null;
		/**
		 * Stays empty until a "shake" arrives. The cleanup in run uses this to tell whether any
		 * tasks are bound to the connection.
		 */
		private String sessionId = "";

		WorkHadle(final ExecutionDataGeneralCommadServer server, final Socket socket) {
			this.socket = socket;
			this.server = server;
		}
		
		
		@Override
		public void run() {
			try {
				
				logger.info("集群接入客户端 " + socket.getRemoteSocketAddress() + "，等待请求...");
				// The command visitor is attached before init, and the session and execution-data
				// visitors after it. run is then called directly on this worker thread, not
				// started as a new one.
				connection = new KdTcpConnection(socket, null);
				connection.setRemoteCommandVisitor(this);
				connection.init();
				connection.setSessionInfoVisitor(this);
				connection.setExecutionDataVisitor(this);
				connection.run();
				
			} catch (IOException e) {

				addTaskErrorMsg(e.getMessage());
				
				logger.error(e.getMessage());
				e.getStackTrace();
			} finally {

				// Runs on every exit. Before a handshake sessionId is empty, and cutLastParts
				// returns it unchanged, so the removals use the empty key.
				this.server.clusterConns.remove(this.sessionId);
				String serviceName =  ExecutionDataGeneralCommadServer.cutLastParts(sessionId,"-",2);
				// This session's entry is removed, and the service's index map with it once it is
				// empty, so the next node of the service is its first again.
				synchronized (this.server.clusterConnsInfo) {
					Map<String,String> nodeInfo = this.server.clusterConnsInfo.get(serviceName);
					if(nodeInfo!=null) {
						nodeInfo.remove(sessionId);
						if(nodeInfo.isEmpty()) {
							this.server.clusterConnsInfo.remove(serviceName);
						}
					}
				}
				// Finishes every task bound to the session, whether the connection ended normally
				// or with an error.
				if (!this.sessionId.isEmpty()) {
					List<String> lstTaskIds = ExecutionDataTaskManager.getAllTaskIdsWithSessionId(this.sessionId);
					for (String taskid : lstTaskIds) {
						ExecutionDataTaskManager.finishTask(taskid);
					}
				}
				logger.info("请求处理结束，结束工作线程 socket " + socket.getRemoteSocketAddress());

			}

		}

		@Override
		public void visitClassExecution(ExecutionData data) {
			// No file is open when it could not be created; visitSessionInfo reported that.
			if (this.fileWriter == null) {
				return;
			}
			synchronized (this.fileWriter) {
				this.fileWriter.visitClassExecution(data);
			}
		}

		@Override
		public void visitSessionInfo(SessionInfo info) {

			String nodeName = info.getId();

			OutputStream outputStream = null;
			try {
				// Example: id "svc-node-1" loses its last two "-" parts, giving service "svc". The
				// id must already be registered by a "shake", because its index is looked up here.
				String serviceName = ExecutionDataGeneralCommadServer.cutLastParts(info.getId(), "-", 2);
				String index  = this.server.clusterConnsInfo.get(serviceName).get(info.getId());
				
				String fileName = this.server.cmdparams.getOptionValue("path") + '/' + this.getFileName(nodeName);

				// 同一服务的多个节点在扩展名前追加序号
				if(index.length()>0) {
					StringBuilder sb = new StringBuilder(fileName);
					 // The index goes before the extension of the file name, not of the path:
					 // "./out/svc.exec" with index "0" becomes "./out/svc_0.exec". The first node of
					 // a service is given "0", so even a single node gets a suffix. A name with no
					 // extension makes insert throw, and the catch below logs it.
					 sb.insert(FilenameUtils.indexOfExtension(fileName), "_" + index);
					 fileName = sb.toString();
				}
				logger.info(String.format("Retrieving execution Data for session,配置自动访问文件 %s",StringUtils.filterLog(fileName)));
				
				// FilenameUtils.getName keeps only the last part of the name, so the file stays in
				// the path folder (the working directory without -path); an existing file of that
				// name is truncated. The stream stays open for the class data that follows;
				// "dumpdone" closes it.
				outputStream = new FileOutputStream(new File(this.server.cmdparams.getOptionValue("path"), FilenameUtils.getName(fileName)), false);
				this.fileWriter = new KdExecutionDataWriter(outputStream);

				synchronized (this.fileWriter) {
					this.fileWriter.visitSessionInfo(info);

				}

			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				// Without a file this node's data is lost, so its tasks end with the error.
				this.fileWriter = null;
				addTaskErrorMsg(e.getMessage());
			}

		}

		/**
		 * Adds the message to every task bound to this session; none before a "shake".
		 */
		private void addTaskErrorMsg(String msg) {
			if (!this.sessionId.isEmpty()) {
				List<String> lstTaskIds = ExecutionDataTaskManager.getAllTaskIdsWithSessionId(this.sessionId);
				for (String taskid : lstTaskIds) {
					ExecutionDataTaskManager.addTaskErrorMsg(taskid, msg);
				}
			}
		}

		@Override
		public void visitDumpCommand(boolean dump, boolean reset) throws IOException {

		}

		@Override
		public void generalCommand(String type, String cmdcontent) {

			// The session id arrives as cmdcontent and the connection is registered under it. The
			// early return keeps the "dumpdone" branch from running.
			if ("shake".equals(type)) {
				logger.info("集群客户端(" + this.getSocketInfo(socket) + ")前来握手成功：type:" + StringUtils.filterLog(type) + ",sessionId:"+StringUtils.filterLog(cmdcontent));
				this.sessionId = cmdcontent;
				this.server.clusterConns.put(cmdcontent, this.connection);

				String serviceName = ExecutionDataGeneralCommadServer.cutLastParts(this.sessionId,"-",2);
				// Nodes of one service may shake at once, so the index is chosen under the lock.
				synchronized (this.server.clusterConnsInfo) {
					Map<String,String> nodeIndexInfo= this.server.clusterConnsInfo.get(serviceName);
					// The first node seen for a service gets index "0". Later nodes use their id from
					// the '$' onward, '$' included: "svc-node-1$2" gives "$2". An id without '$' makes
					// substring throw.
					if(nodeIndexInfo == null) {
						nodeIndexInfo = new ConcurrentHashMap<String,String>();
					    nodeIndexInfo.put(cmdcontent, "0");
					}
					else {
						int index =  this.sessionId.indexOf('$');
						String s  = this.sessionId.substring(index,this.sessionId.length());
						nodeIndexInfo.put(cmdcontent,s);
					}
					this.server.clusterConnsInfo.put(serviceName, nodeIndexInfo);
				}
				
				return;
			}
			// Here cmdcontent is a task id. The task is always finished; if closing the writer
			// fails, the error is attached to the task first.
			if ("dumpdone".equals(type)) {
				try {
				  	if (this.fileWriter != null) {
				  		this.fileWriter.close();
				  	}
				  	logger.info("生成.exec文件完毕");
				}catch(IOException e) {
					 ExecutionDataTaskManager.addTaskErrorMsg(cmdcontent,e.getMessage());	
					logger.error(e.getMessage());
				}finally {
					ExecutionDataTaskManager.finishTask(cmdcontent);
				}

			}

		}

		public String getSocketInfo(Socket socket) {

			return String.format("Ip(port):%s", socket.getRemoteSocketAddress());
		}
		
		/**
		 * 从 server.properties 中读取服务名对应的文件名，未配置时为 服务名.exec
		 * 
		 * */
		private static String getFileName(String nodeName) {
			String serviceName = ExecutionDataGeneralCommadServer.cutLastParts(nodeName, "-", 2);
			String filename = serviceName +".exec";
			    try(InputStream in = new BufferedInputStream(new FileInputStream("server.properties"))) {
			    	Properties prop = new Properties();
			    	prop.load(in);
			    	// Keys must match the service name exactly. If server.properties is missing or
			    	// unreadable, the error is only logged and the default name is kept.
			    	Iterator<String> it=prop.stringPropertyNames().iterator();
			    	while(it.hasNext()) {
			    		String key=it.next();
			    		if(serviceName.equals(key)) {
			    			filename= prop.getProperty(key);
			    			break;
			    		}
			    	}
			    }catch(Exception e) {
			    	logger.error(e.getMessage());
			    }
			return filename;
		}
	}

	/**
	 * Cuts src at the last occurrence of sub and repeats this parts times: "a-b-c-d" with "-" and 2
	 * gives "a-b". It stops early, returning what is left, when sub is absent or found only at
	 * index 0. It returns src unchanged when parts is 0 or less.
	 */
	public static String cutLastParts(String src, String sub, int parts) {
		String lastString = src;
		if (parts <= 0) {
			return lastString;
		}
		int index = src.lastIndexOf(sub);
		if (index <= 0)
			return lastString;
		lastString = src.substring(0, index);
		lastString = cutLastParts(lastString, sub, parts - 1);
		return lastString;
	}
	
	/**
	 * Every option takes a value. The listener runs on a background thread while
	 * GeneralCommadServer runs on the calling thread, and both share mapConn.
	 */
	public static void main(String[] args) throws ParseException {
		
		Options options = new Options();
        options.addOption("path", true, "");
        options.addOption("port", true, "");
        options.addOption("ip", true, "");
        options.addOption("servername", true, "");
        
		CommandLineParser parser = new DefaultParser();
	    CommandLine cmd = parser.parse(options, args);
	    
	    logger.info(String.format("传入参数：path=%s,ip=%s,port=%s,servername=%s",cmd.getOptionValue("path"),cmd.getOptionValue("ip"),cmd.getOptionValue("port"),cmd.getOptionValue("servername")));
	    
	    try {
	    	ConcurrentMap<String, KdTcpConnection> mapConn = new ConcurrentHashMap<String, KdTcpConnection>();
	       
	        // startup blocks in its accept loop, so it needs its own thread. An exception there is
	        // only logged and does not stop the command server.
	        Thread   startServer= new Thread(() -> {      	
				try {
					 new ExecutionDataGeneralCommadServer(cmd,mapConn).startup();
				} catch (Exception e1) {
					logger.error(e1.getMessage());
				}       	
		     });
	        startServer.start();
	      
	       
		    GeneralCommadServer cmdServer = new GeneralCommadServer(cmd,mapConn);
		    cmdServer.startup();
	    	
	    }catch(Exception e) {
	    	logger.error(e.getMessage());
	    }
	    
	}

}
