/*
 * Holds a status code, its text form, a message, four int counters named current, pages, size and
 * total, and a list of nested records of five values each. Every accessor reads or writes one
 * field directly, with no check that the counters agree with each other or with the list's length;
 * int fields read 0 and the rest null until set.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

public class BindingModel {

    private int code;
    private String codeStr;
    private int current;
    private String message;
    private int pages;
    private List<RecordsBean> records;
    private int size;
    private int total;

    public int getCode() {
        return code;
    }

    public String getCodeStr() {
        return codeStr;
    }

    public int getCurrent() {
        return current;
    }

    public String getMessage() {
        return message;
    }

    public int getPages() {
        return pages;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeStr(String codeStr) {
        this.codeStr = codeStr;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * Keeps the passed list by reference instead of copying it, so later changes by the caller are
     * visible through getRecords; passing null clears it.
     */
    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Each record holds an int id and four strings; needalert is a String here, so any non-text
     * value must be converted before it goes into setNeedalert.
     */
    public static class RecordsBean {

        private int id;
        private String needalert;
        private String random;
        private String savetime;
        private String uuid;

        public int getId() {
            return id;
        }

        public String getNeedalert() {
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

        public void setNeedalert(String needalert) {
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
