/*
 * Holds a status code, its text form, a message and a records list of unspecified element type,
 * each read or written directly.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

public class VerifyModel {

    private int code;
    private String codeStr;
    private String message;
    /**
     * Elements come back as Object under List<?>, so callers must cast them, and nothing but null
     * can be added through this type.
     */
    private List<?> records;

    public int getCode() {
        return code;
    }

    public String getCodeStr() {
        return codeStr;
    }

    public String getMessage() {
        return message;
    }

    public List<?> getRecords() {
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

    public void setRecords(List<?> records) {
        this.records = records;
    }
}
