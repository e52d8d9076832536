/*
 * Plain bean pairing a group name with the packages listed under it; both fields stay null until
 * their setters are called.
 */
package kd.bos.javacode.entity;

import java.util.List;

// 分组下的package
public class GroupInfogForPackage {

	private String name;// 分组名称
	private List<PackageInfoForFileInfo> packageInfos;// 分组下的包信息

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PackageInfoForFileInfo> getPackageInfos() {
		return packageInfos;
	}

	public void setPackageInfos(List<PackageInfoForFileInfo> packageInfos) {
		this.packageInfos = packageInfos;
	}

	@Override
	public String toString() {
		// The list is rendered by its own toString, which calls PackageInfoForFileInfo.toString
		// for each element.
		return "GroupInfogForPackage [name=" + name + ", packageInfos="
				+ packageInfos + "]";
	}
	

}
