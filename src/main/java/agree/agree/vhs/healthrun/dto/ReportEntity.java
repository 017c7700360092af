/*
 * Holds a list of report records, each ReportBean carrying an int id, reportName and reportNameEn,
 * a type, a URL, and year with yearEn, all as plain fields behind getters and setters. The outer
 * class has a getter but no setter for report, so getReport returns null until the field is filled
 * by some means other than a setter.
 */
package agree.agree.vhs.healthrun.dto;

import java.util.List;

public class ReportEntity {

    private List<ReportBean> report;

    public List<ReportBean> getReport() {
        return report;
    }

    /**
     * ReportBean is an inner, non-static class, so constructing one with new needs an enclosing
     * ReportEntity instance.
     */
    public class ReportBean {

        private int id;
        private String reportName;
        private String reportNameEn;
        private String reportType;
        private String reportUrl;
        private String year;
        private String yearEn;

        public int getId() {
            return id;
        }

        public String getReportName() {
            return reportName;
        }

        public String getReportNameEn() {
            return reportNameEn;
        }

        public String getReportType() {
            return reportType;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public String getYear() {
            return year;
        }

        public String getYearEn() {
            return yearEn;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setReportName(String reportName) {
            this.reportName = reportName;
        }

        public void setReportNameEn(String reportNameEn) {
            this.reportNameEn = reportNameEn;
        }

        public void setReportType(String reportType) {
            this.reportType = reportType;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setYearEn(String yearEn) {
            this.yearEn = yearEn;
        }
    }
}
