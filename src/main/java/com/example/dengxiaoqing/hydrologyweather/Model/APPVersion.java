/*
 * Holds a status code, its text form, a message and a list of nested records, each record carrying
 * four values. Every member is a plain field reached through a getter and setter with no checks or
 * conversion, so code reads 0 and the other fields read null until a setter runs.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

public class APPVersion {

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

    /**
     * Returns the stored list itself, so changes made through it show up in this object; it is
     * null until setRecords is called.
     */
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

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    /**
     * Static, so records can exist on their own without any APPVersion instance.
     */
    public static class RecordsBean {

        private String appType;
        private String appUrl;
        private int dataAppVersionId;
        private String version;

        public String getAppType() {
            return appType;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public int getDataAppVersionId() {
            return dataAppVersionId;
        }

        public String getVersion() {
            return version;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public void setDataAppVersionId(int dataAppVersionId) {
            this.dataAppVersionId = dataAppVersionId;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
