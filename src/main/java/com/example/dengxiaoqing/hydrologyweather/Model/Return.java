/*
 * Holds an int e and two Object fields o and s, each set and read directly; e reads 0 and o and s
 * read null until set.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

public class Return {

    private int e;
    private Object o;
    private Object s;

    public int getE() {
        return e;
    }

    public Object getO() {
        return o;
    }

    public Object getS() {
        return s;
    }

    public void setE(int e) {
        this.e = e;
    }

    public void setO(Object o) {
        this.o = o;
    }

    public void setS(Object s) {
        this.s = s;
    }
}
