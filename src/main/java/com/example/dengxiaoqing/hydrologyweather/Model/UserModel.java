/*
 * Holds a status code, its text form, a message and a list of nested records, each with an int id,
 * three strings and an Object. Every accessor reads or writes one field with no checks, so unset
 * ints read 0 and references read null.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

public class UserModel {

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
     * Keeps the given list by reference with no copy, so later edits by the caller change what
     * getRecords returns.
     */
    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public static class RecordsBean {

        private int id;
        /**
         * Declared as Object, unlike the String needalert in BindingModel's records, so readers
         * must check its runtime type before casting.
         */
        private Object needalert;
        private String random;
        private String savetime;
        private String uuid;

        public int getId() {
            return id;
        }

        public Object getNeedalert() {
            return needalert;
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

        public void setId(int id) {
            this.id = id;
        }

        public void setNeedalert(Object needalert) {
            this.needalert = needalert;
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
