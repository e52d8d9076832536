/*
 * Plain bean linking a group name to the per-package line-count entities for that group; it is the
 * middle level between LogJavaCodeInfoforData and LogJavaCodeInfoForpackageEntity.
 */
package kd.bos.javacode.entity;

import java.util.List;

// 分组下有什么Package
public class LogGroupInfoForGroupEntity {

	private String groupname;// group名

	private List<LogJavaCodeInfoForpackageEntity> packagentity;// group下的package

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public List<LogJavaCodeInfoForpackageEntity> getPackagentity() {
		return packagentity;
	}

	public void setPackagentity(
			List<LogJavaCodeInfoForpackageEntity> packagentity) {
		this.packagentity = packagentity;
	}

}
