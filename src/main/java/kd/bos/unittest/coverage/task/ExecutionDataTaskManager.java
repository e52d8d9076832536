/*
 * Keeps a process-wide registry of ExecutionDataTask objects keyed by task id in a
 * ConcurrentHashMap that all the static methods share. createTask registers a task and starts it,
 * and each task removes itself in finish.
 */
package kd.bos.unittest.coverage.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.unittest.coverage.agent.rt.internal.output.KdTcpConnection;

public class ExecutionDataTaskManager {

	// 任务字典,key为taskid
	private static ConcurrentHashMap<String, ExecutionDataTask> mapTask = new ConcurrentHashMap<String, ExecutionDataTask>();

	public static ExecutionDataTask createTask(KdTcpConnection connection, Map<String, KdTcpConnection> mapConn,String servicename) {
		ExecutionDataTask task = new ExecutionDataTask(connection, mapConn, servicename);
		// Registered before start because start may call finish, which removes the id; the reverse
		// order would leave an already finished task in the map.
		mapTask.put(task.getTaskId(), task);
		task.start(); 
		return task;
	}
	
	public static ExecutionDataTask getTask(String taskid)
	{
		return mapTask.get(taskid);
	}
	
	public static void finishTask(String taskid) {
		ExecutionDataTask task = getTask(taskid);
		if(task!=null)
		{
			task.finish();
		}
	}
	
	/**
	 * Unlike finishTask, this assumes taskid is still registered.
	 */
	public static void addTaskErrorMsg(String taskid,String msg) {
		ExecutionDataTask task =  mapTask.get(taskid);
		task.addErrorMessage(msg);
	}

	public static void removeTask(String taskid)
	{
		mapTask.remove(taskid);
	}
	
	public static List<String> getAllTaskIdsWithSessionId(String sessionid){
		List<String> lstRet = new ArrayList<>();
		for(Map.Entry<String,ExecutionDataTask> entry:mapTask.entrySet()){
			ExecutionDataTask task = entry.getValue();
			// Matches by substring: session id "app1_node2" selects every task whose service name
			// is "app1" or "app".
			if(sessionid.contains(task.getServiceName())) {
				lstRet.add(entry.getKey());
			}
		}
		
		return lstRet;
	}
}
