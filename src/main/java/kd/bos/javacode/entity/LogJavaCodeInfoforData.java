/*
 * Root of the parsed log data: a bean holding the list of groups, and each group holds its package
 * line counts.
 */
package kd.bos.javacode.entity;

import java.util.List;

// 业务数据封装
public class LogJavaCodeInfoforData {
	private List<LogGroupInfoForGroupEntity> groupentity;// javancloc解析出来的log日志

	public List<LogGroupInfoForGroupEntity> getGroupentity() {
		return groupentity;
	}

	public void setGroupentity(List<LogGroupInfoForGroupEntity> groupentity) {
		this.groupentity = groupentity;
	}
	
}
