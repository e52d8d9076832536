/*
 * Serializable container pairing one AllUnitCaseReportViewByGroudNameBean in data with a list of
 * UnitCaseReportViewByGroudNameBean rows in updatefields.
 */
package kd.bos.unittest.coverage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnittestReportData implements Serializable {
    private static final long serialVersionUID = 5165479610515141339L;

    private AllUnitCaseReportViewByGroudNameBean data;

    /**
     * Starts as an empty list so the getter returns a list until setUpdatefields stores the
     * caller's list itself, not a copy, or null.
     */
    private List<UnitCaseReportViewByGroudNameBean> updatefields = new ArrayList<>();

    public AllUnitCaseReportViewByGroudNameBean getData() {
        return data;
    }

    public void setData(AllUnitCaseReportViewByGroudNameBean data) {
        this.data = data;
    }

    public List<UnitCaseReportViewByGroudNameBean> getUpdatefields() {
        return updatefields;
    }

    public void setUpdatefields(List<UnitCaseReportViewByGroudNameBean> updatefields) {
        this.updatefields = updatefields;
    }
}
