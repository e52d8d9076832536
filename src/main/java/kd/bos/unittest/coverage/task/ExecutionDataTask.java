/*
 * Coordinates one coverage-report request. It keeps the requesting connection and sends "dump"
 * with this task's id to every registered client connection whose key matches servicename. When
 * the task finishes, the reply goes back on the requesting connection. The constructor builds the
 * id from the requester's remote address, so connection must already hold a connected socket.
 * start finishes the task itself when nothing matches or a send fails; otherwise another caller,
 * such as ExecutionDataTaskManager.finishTask, must call finish, which closes the requester and
 * removes the task.
 */
package kd.bos.unittest.coverage.task;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.unittest.coverage.agent.rt.internal.output.KdTcpConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jacoco.core.runtime.AbstractRuntime;

/**
 * 一次用覆盖率统计生成报告的过程，称为一个任务： <br>
 * 一,接收到命令启动一次任务<br>
 * 二,返回任务号,并根据此任务号获取任务的完成状态<br>
 * 三,任务成功完成或执行失败最终都关闭连接<br>
 */
public class ExecutionDataTask implements IExecutionDataTask {
	
	private static final Log logger = LogFactory.getLog(ExecutionDataTask.class);
	
	private String taskid;
	private String servicename;
	
	private Map<String, KdTcpConnection> mapConn;
	private KdTcpConnection connection;
	/**
	 * Collects errors from clients and local failures; if it holds any entry, finish replies with
	 * this list instead of msg.
	 */
	private List<String> lstErrMsg = new LinkedList<>();
	/**
	 * Reply that finish sends when no error was recorded; setMsg replaces it.
	 */
	private String msg = "生成报告成功";

	public ExecutionDataTask(KdTcpConnection connection,	Map<String, KdTcpConnection> mapConn,String servicename) {
		this.connection = connection;
		this.mapConn = mapConn;
		this.servicename=servicename;
		createTaskId();
	}
	
	public String getServiceName()
	{
	    return servicename;
	}
	
	public String getTaskId()
	{
	    return taskid;
	}
	
	private String createTaskId()
	{
		// With servicename "srvA" the id reads remote-address_srvA_random, so two tasks from the
		// same requester and service still differ by the random part.
		String remoteAddress = connection.getSocket().getRemoteSocketAddress().toString();
		//用远端地址、服务名和随机号做主键
		taskid = String.format("%s_%s_%s", remoteAddress, servicename,AbstractRuntime.createRandomId()); 
		return taskid;
	}
	
	public void addErrorMessage(String msg) {
		lstErrMsg.add(msg);
	}

	public List<String> getErrorMessage() {
		return lstErrMsg;
	}

	public String getErrorMessages() {
		return lstErrMsg.toString();
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public void start() {
		try {
			boolean hasConn = false;
			for (Map.Entry<String, KdTcpConnection> entry : mapConn.entrySet()) {
				//如果下到*号，表示发送到所有的集群主机上
				if("*".equals(servicename)) {
					hasConn = doGeneralCommand(entry);
					continue;
				}
				String sessionId = entry.getKey();
				if (sessionId.contains(servicename)) {
					hasConn = doGeneralCommand(entry);
				}
			}
			
			// hasConn stays false only when no key matched, so the task ends at once with an error
			// instead of waiting for client replies.
			if(!hasConn) {
				addErrorMessage("暂没有接入指定的集群客户端-" +servicename );
				finish();
			}
			
		} catch (IOException e) {
			// A failed send stops the loop: clients not yet reached get no dump, and the task ends
			// with the exception text.
			addErrorMessage(e.getMessage());
			logger.error(e.getMessage());
			finish();
		}
		
	}

	private boolean doGeneralCommand(Map.Entry<String, KdTcpConnection> entry) throws IOException {
		KdTcpConnection cn = entry.getValue();
		// Each matching client receives this task's id as the command argument.
		cn.doGeneralCommand("dump", this.taskid);
		return true;
	}

	@Override
	public void finish() {
		try {
			//任务完成时进行相关收尾处理
			if(getErrorMessage().isEmpty()) {
				// Errors take priority over msg; getErrorMessages sends the list's toString, for
				// example "[err1, err2]".
				connection.doGeneralCommand("dump", getMsg());
			}else {
				connection.doGeneralCommand("dump", getErrorMessages());
			}
			logger.info("返回操作指令结果:获取代码覆盖率并生成报告成功");
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			try {
				// Placed in finally so the requester's connection is closed and the task
				// deregistered even when sending the reply failed.
				connection.close();
				ExecutionDataTaskManager.removeTask(taskid);
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}

	@Override
	public void failure() {

	}

}
