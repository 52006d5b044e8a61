/*
 * Body that names one course report by its report_id. The constructor sets the id through the
 * setter.
 */
package com.fenratia.gkid.network.user;

public class CourseReportDone {

    /**
     * report_id : string
     */

    private String report_id;

    public CourseReportDone(String report_id) {
        setReport_id(report_id);
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }
}
