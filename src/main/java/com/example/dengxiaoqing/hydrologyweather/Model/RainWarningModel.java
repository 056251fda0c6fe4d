/*
 * Nests ListBean inside OBean, so the frame type is RainWarningModel.OBean.ListBean.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

/**
 * A warning pushed over SoceketService's socket; each text frame is parsed as one ListBean.
 */
public class RainWarningModel {

    public static class OBean {

        public static class ListBean {
        }
    }
}
