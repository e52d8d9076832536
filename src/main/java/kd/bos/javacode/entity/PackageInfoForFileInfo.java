/*
 * Plain bean naming one package and its per-file entries; it is the element type of
 * GroupInfogForPackage's package list.
 */
package kd.bos.javacode.entity;

import java.util.List;
import java.util.Map;

// 分组下的包信息
public class PackageInfoForFileInfo {

	private String name;// 包名称
	/**
	 * Both keys and values are strings, so any line count held here has to be parsed before
	 * arithmetic.
	 */
	private List<Map<String, String>> fileset;// 包含的所有内核文件和代码行数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Map<String, String>> getFileset() {
		return fileset;
	}

	public void setFileset(List<Map<String, String>> fileset) {
		this.fileset = fileset;
	}

	@Override
	public String toString() {
		return "PackageInfoForFileInfo [name=" + name + ", fileset=" + fileset
				+ "]";
	}

}
