/*
 * Plain bean carrying the line counts for one package: totals, added, modified and deleted counts,
 * and blank, comment and non-comment splits. Every count is a boxed Integer, so an unset field
 * stays null rather than 0. Callers reading counts through the getters must check for null before
 * unboxing or doing arithmetic. It is the leaf of the data tree held by
 * LogGroupInfoForGroupEntity.
 */
package kd.bos.javacode.entity;

//基本实体，用来封装javancloc解析出来的log日志
public class LogJavaCodeInfoForpackageEntity {

	private String packagename;// package名称

	private Integer total;// 代码数量

	private Integer totalblk;// 空格行数
	private Integer totalcmt;// 注释行数
	private Integer totalnbnc;// 非注释代码

	/**
	 * packageaandm is stored on its own and is not derived from packageadd and packagemod here, so
	 * whoever fills the bean has to keep the four change counts consistent.
	 */
	private Integer packageadd;// 新增行数
	private Integer packagemod;// 修改行数
	private Integer packagedel;// 删除行数
	private Integer packageaandm;// 新增和修改行数

	/**
	 * These three repeat the blank, comment and non-comment split of the total* fields, but they
	 * are set separately; no setter copies one set into the other.
	 */
	private Integer packageblk;// 空格行数
	private Integer packagecmt;// 注释行数
	private Integer packagenbnc;// 非注释代码

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getTotalblk() {
		return totalblk;
	}

	public void setTotalblk(Integer totalblk) {
		this.totalblk = totalblk;
	}

	public Integer getTotalcmt() {
		return totalcmt;
	}

	public void setTotalcmt(Integer totalcmt) {
		this.totalcmt = totalcmt;
	}

	public Integer getTotalnbnc() {
		return totalnbnc;
	}

	public void setTotalnbnc(Integer totalnbnc) {
		this.totalnbnc = totalnbnc;
	}

	public Integer getPackageadd() {
		return packageadd;
	}

	public void setPackageadd(Integer packageadd) {
		this.packageadd = packageadd;
	}

	public Integer getPackagemod() {
		return packagemod;
	}

	public void setPackagemod(Integer packagemod) {
		this.packagemod = packagemod;
	}

	public Integer getPackagedel() {
		return packagedel;
	}

	public void setPackagedel(Integer packagedel) {
		this.packagedel = packagedel;
	}

	public Integer getPackageaandm() {
		return packageaandm;
	}

	public void setPackageaandm(Integer packageaandm) {
		this.packageaandm = packageaandm;
	}

	public Integer getPackageblk() {
		return packageblk;
	}

	public void setPackageblk(Integer packageblk) {
		this.packageblk = packageblk;
	}

	public Integer getPackagecmt() {
		return packagecmt;
	}

	public void setPackagecmt(Integer packagecmt) {
		this.packagecmt = packagecmt;
	}

	public Integer getPackagenbnc() {
		return packagenbnc;
	}

	public void setPackagenbnc(Integer packagenbnc) {
		this.packagenbnc = packagenbnc;
	}

	@Override
	public String toString() {
		// Lists the count fields in declaration order under the label LogJavaCodeInfo; unset
		// fields print as the text null.
		return "LogJavaCodeInfo [total=" + total + ", totalblk=" + totalblk
				+ ", totalcmt=" + totalcmt + ", totalnbnc=" + totalnbnc
				+ ", packageadd=" + packageadd + ", packagemod=" + packagemod
				+ ", packagedel=" + packagedel + ", packageaandm="
				+ packageaandm + ", packageblk=" + packageblk
				+ ", packagecmt=" + packagecmt + ", packagenbnc=" + packagenbnc
				+ "]";
	}

}
