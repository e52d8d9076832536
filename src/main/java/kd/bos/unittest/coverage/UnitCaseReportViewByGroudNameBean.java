/*
 * Serializable value object for one coverage report row: ratios such as coverage, branch, method,
 * pass rate, bill and plugin coverage are held as preformatted strings, and counts and time as
 * longs. Nothing is computed or cross-checked between the fields.
 */
package kd.bos.unittest.coverage;

import java.io.Serializable;

public class UnitCaseReportViewByGroudNameBean implements Serializable {
    /**
     * Keep this value unchanged so rows serialized earlier still deserialize into this class.
     */
    private static final long serialVersionUID = 573943386073139075L;
    private String name;
    private String coverage;
    /**
     * Unset count fields read as 0 and unset string fields as null.
     */
    private long cases;
    /**
     * codecoverline is not checked against codeline, and coverage is not derived from the two.
     */
    private long codeline;
    private long codecoverline;

    private String branchCoverageRatio;
    /**
     * methods and coveredMethods sit beside methodCoverageRatio, but the ratio is set separately
     * and never recomputed from them.
     */
    private long methods;
    private long coveredMethods;
    private String methodCoverageRatio;
    /**
     * successcases and definedcases are independent counts; passrate is not derived from them
     * here.
     */
    private long successcases;

    private long definedcases;
    private String passrate;
    private long timespend;

    private String appid;
    private String featurename;

    private String billcoverage;
    private String plugincoverage;

    public String getMethodCoverageRatio() {
        return methodCoverageRatio;
    }

    public void setMethodCoverageRatio(String methodCoverageRatio) {
        this.methodCoverageRatio = methodCoverageRatio;
    }

    public String getBillcoverage() {
        return billcoverage;
    }

    public void setBillcoverage(String billcoverage) {
        this.billcoverage = billcoverage;
    }

    public String getPlugincoverage() {
        return plugincoverage;
    }

    public void setPlugincoverage(String plugincoverage) {
        this.plugincoverage = plugincoverage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverage() {
        return coverage;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public long getCases() {
        return cases;
    }

    public void setCases(long cases) {
        this.cases = cases;
    }

    public long getCodeline() {
        return codeline;
    }

    public void setCodeline(long codeline) {
        this.codeline = codeline;
    }

    public long getCodecoverline() {
        return codecoverline;
    }

    public void setCodecoverline(long codecoverline) {
        this.codecoverline = codecoverline;
    }

    public long getSuccesscases() {
        return successcases;
    }

    public void setSuccesscases(long successcases) {
        this.successcases = successcases;
    }

    public long getDefinedcases() {
        return definedcases;
    }

    public void setDefinedcases(long definedcase) {
        this.definedcases = definedcase;
    }

    public String getPassrate() {
        return passrate;
    }

    public void setPassrate(String passrate) {
        this.passrate = passrate;
    }

    public long getTimespend() {
        return timespend;
    }

    public void setTimespend(long timespend) {
        this.timespend = timespend;
    }

    /**
     * These accessors are named getAppId, setAppId, getFeatureName and setFeatureName, so
     * JavaBeans introspection sees properties appId and featureName, while the fields and toString
     * use appid and featurename.
     */
    public String getAppId() {
        return appid;
    }

    public void setAppId(String appid) {
        this.appid = appid;
    }

    public String getFeatureName() {
        return featurename;
    }

    public void setFeatureName(String featurename) {
        this.featurename = featurename;
    }

    public long getMethods() {
        return methods;
    }

    public void setMethods(long methods) {
        this.methods = methods;
    }

    public long getCoveredMethods() {
        return coveredMethods;
    }

    public void setCoveredMethods(long coveredMethods) {
        this.coveredMethods = coveredMethods;
    }

    public String getBranchCoverageRatio() {
        return branchCoverageRatio;
    }

    public void setBranchCoverageRatio(String branchCoverageRatio) {
        this.branchCoverageRatio = branchCoverageRatio;
    }

    /**
     * String values are wrapped in single quotes, so an unset coverage prints as coverage='null'.
     */
    @Override
    public String toString() {
        return "UnitCaseReportViewByGroudNameBean{"
                + "name='" + name + '\'' + ", coverage='" + coverage +
                '\'' + ", cases=" + cases + ", codeline=" + codeline + ", codecoverline=" + codecoverline +
                ", branchCoverageRatio='" + branchCoverageRatio + '\'' +
                ", methods=" + methods + ", coveredMethods=" + coveredMethods +
                ", methodCoverageRatio='" + methodCoverageRatio + '\'' +
                ", successcases=" + successcases + ", definedcases=" + definedcases +
                ", passrate='" + passrate + '\'' + ", timespend=" + timespend +
                ", appid='" + appid + '\'' + ", featurename='" + featurename + '\'' +
                ", billcoverage='" + billcoverage + '\'' + ", plugincoverage='" + plugincoverage + '\'' +
                '}';
    }
}
