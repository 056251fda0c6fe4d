/*
 * Holds a status code, its text form, a message and a list of nested records, each with three
 * strings and an int id. The getters and setters pass references straight in and out without
 * checks, so unset strings read null and ints read 0.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

public class ReportModel {

    private int code;
    private String codeStr;
    private String message;
    private List<RecordsBean> records;

    public int getCode() {
        return code;
    }

    public String getCodeStr() {
        return codeStr;
    }

    public String getMessage() {
        return message;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeStr(String codeStr) {
        this.codeStr = codeStr;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the list reference as given, so the caller's list and this object share the same
     * elements afterwards.
     */
    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public static class RecordsBean {

        /**
         * expiredTime and saveTime are kept as raw strings, so any comparison or parsing of them
         * is left to the caller.
         */
        private String expiredTime;
        private String reportImageBase;
        private String saveTime;
        private int systemFastReportId;

        public String getExpiredTime() {
            return expiredTime;
        }

        public String getReportImageBase() {
            return reportImageBase;
        }

        public String getSaveTime() {
            return saveTime;
        }

        public int getSystemFastReportId() {
            return systemFastReportId;
        }

        public void setExpiredTime(String expiredTime) {
            this.expiredTime = expiredTime;
        }

        public void setReportImageBase(String reportImageBase) {
            this.reportImageBase = reportImageBase;
        }

        public void setSaveTime(String saveTime) {
            this.saveTime = saveTime;
        }

        public void setSystemFastReportId(int systemFastReportId) {
            this.systemFastReportId = systemFastReportId;
        }
    }
}
