/*
 * Holds one group-level coverage report bean as the single data field of a response.
 */
package kd.bos.unittest.coverage;

public class APPCodeCoverageReturnData {
	
	private UnitCaseReportViewByGroudNameBean data;

	public UnitCaseReportViewByGroudNameBean getData() {
		return data;
	}

	public void setData(UnitCaseReportViewByGroudNameBean data) {
		this.data = data;
	}
	
}
