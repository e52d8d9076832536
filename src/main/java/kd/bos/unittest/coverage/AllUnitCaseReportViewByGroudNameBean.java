/*
 * Serializable summary of a whole coverage run: overall case counts, pass rate, line, method and
 * branch coverage figures, the report time, and a list of per-group report beans. Every member is
 * a plain field with a getter and setter, so nothing here derives a total or checks that the
 * totals agree with the entries in groupentity; whoever fills the bean has to keep them
 * consistent.
 */
package kd.bos.unittest.coverage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllUnitCaseReportViewByGroudNameBean implements Serializable {

	/**
	 * Fixed serialization id. Java will not update it when fields change, so an incompatible field
	 * change needs a new value set by hand.
	 */
	private static final long serialVersionUID = -1895699744999636956L;

	/**
	 * 覆盖率
	 */
	private String allcoverage;
	/**
	 * 用例总数
	 */
	private long allcase;
	/**
	 * 定义用例总数
	 */
	private long alldefinedcase;
	/**
	 * 成功 用例总数
	 */
	private long allsuccesscase;
	/**
	 * 通过率
	 */
	private String allpassrate;
	/**
	 * 耗时
	 */
	private String alltimespend;
	/**
	 * 代码总行数
	 * 
	 */
	private long allcodeline;

	/**
	 * 覆盖代码总行数
	 * 
	 */
	private long allcodecoverline;
	
	/**
	 * Free text; no value is checked or restricted here.
	 */
	private String coverType;
	
	private String feature;
	
	/**
	 * Method counts are longs, but the ratios below are stored as preformatted Strings, so this
	 * class does no arithmetic linking allMethods, allCoveredMethods and allMethodCoverageRatio.
	 */
	private long allMethods;
	
	private long allCoveredMethods;
	
	private String allMethodCoverageRatio;
	
	private String allBranchesCoverageRatio;
	
	/**
	 * Both the setter and the getter pass this mutable Date by reference, so a change made to the
	 * returned object shows up in this bean.
	 */
	private Date reportdatetime;

	/**
	 * Starts as an empty list so callers can add groups through getGroupentity without a null
	 * check. The getter returns this same list, and setGroupentity replaces it, even with null.
	 */
	private List<UnitCaseReportViewByGroudNameBean> groupentity = new ArrayList<UnitCaseReportViewByGroudNameBean>();

	public String getCoverType() {
		return coverType;
	}

	public void setCoverType(String coverType) {
		this.coverType = coverType;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getAllcoverage() {
		return allcoverage;
	}

	public void setAllcoverage(String allcoverage) {
		this.allcoverage = allcoverage;
	}

	public long getAllcase() {
		return allcase;
	}

	public void setAllcase(long allcase) {
		this.allcase = allcase;
	}

	public long getAlldefinedcase() {
		return alldefinedcase;
	}

	public void setAlldefinedcase(long alldefinedcase) {
		this.alldefinedcase = alldefinedcase;
	}

	public String getAllpassrate() {
		return allpassrate;
	}

	public void setAllpassrate(String allpassrate) {
		this.allpassrate = allpassrate;
	}

	public String getAlltimespend() {
		return alltimespend;
	}

	public void setAlltimespend(String alltimespend) {
		this.alltimespend = alltimespend;
	}

	public long getAllcodeline() {
		return allcodeline;
	}

	public void setAllcodeline(long allcodeline) {
		this.allcodeline = allcodeline;
	}

	public long getAllcodecoverline() {
		return allcodecoverline;
	}

	public void setAllcodecoverline(long allcodecoverline) {
		this.allcodecoverline = allcodecoverline;
	}

	

	public Date getReportdatetime() {
		return reportdatetime;
	}

	public void setReportdatetime(Date reportdatetime) {
		this.reportdatetime = reportdatetime;
	}

	public List<UnitCaseReportViewByGroudNameBean> getGroupentity() {
		return groupentity;
	}

	public void setGroupentity(List<UnitCaseReportViewByGroudNameBean> groupentity) {
		this.groupentity = groupentity;
	}

	public long getAllsuccesscase() {
		return allsuccesscase;
	}

	public void setAllsuccesscase(long allsuccesscase) {
		this.allsuccesscase = allsuccesscase;
	}

	public long getAllMethods() {
		return allMethods;
	}

	public void setAllMethods(long allMethods) {
		this.allMethods = allMethods;
	}

	public long getAllCoveredMethods() {
		return allCoveredMethods;
	}

	public void setAllCoveredMethods(long allCoveredMethods) {
		this.allCoveredMethods = allCoveredMethods;
	}

	public String getAllBranchesCoverageRatio() {
		return allBranchesCoverageRatio;
	}

	public void setAllBranchesCoverageRatio(String allBranchesCoverageRatio) {
		this.allBranchesCoverageRatio = allBranchesCoverageRatio;
	}

	public String getAllMethodCoverageRatio() {
		return allMethodCoverageRatio;
	}

	public void setAllMethodCoverageRatio(String allMethodCoverageRatio) {
		this.allMethodCoverageRatio = allMethodCoverageRatio;
	}
}
