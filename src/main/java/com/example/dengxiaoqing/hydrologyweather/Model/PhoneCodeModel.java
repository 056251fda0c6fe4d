/*
 * Holds a status code, its text form, a message and a list of nested records; each record carries
 * an int id, four strings and five Object fields. Accessors only read or write one field, so
 * nothing here checks the code or the contents of the list, and unset fields stay 0 or null.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

public class PhoneCodeModel {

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
     * Returns the same list reference that setRecords stored, or null if none was set.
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
     * Static nested, so instances are made on their own and hold no link back to a PhoneCodeModel.
     */
    public static class RecordsBean {

        /**
         * Typed as Object, as are jobLevel, jobName, needalert and nikeName, so the field accepts
         * any value and a reader must test its runtime type before casting; a wrong cast fails
         * with ClassCastException.
         */
        private Object company;
        private int id;
        private Object jobLevel;
        private Object jobName;
        private Object needalert;
        private Object nikeName;
        /**
         * phone, random, savetime and uuid are plain strings stored as given, with no format or
         * length check.
         */
        private String phone;
        private String random;
        private String savetime;
        private String uuid;

        public Object getCompany() {
            return company;
        }

        public int getId() {
            return id;
        }

        public Object getJobLevel() {
            return jobLevel;
        }

        public Object getJobName() {
            return jobName;
        }

        public Object getNeedalert() {
            return needalert;
        }

        public Object getNikeName() {
            return nikeName;
        }

        public String getPhone() {
            return phone;
        }

        public String getRandom() {
            return random;
        }

        public String getSavetime() {
            return savetime;
        }

        public String getUuid() {
            return uuid;
        }

        public void setCompany(Object company) {
            this.company = company;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setJobLevel(Object jobLevel) {
            this.jobLevel = jobLevel;
        }

        public void setJobName(Object jobName) {
            this.jobName = jobName;
        }

        public void setNeedalert(Object needalert) {
            this.needalert = needalert;
        }

        public void setNikeName(Object nikeName) {
            this.nikeName = nikeName;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setRandom(String random) {
            this.random = random;
        }

        public void setSavetime(String savetime) {
            this.savetime = savetime;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
