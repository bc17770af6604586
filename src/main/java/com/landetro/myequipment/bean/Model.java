/*
 * Describes a mode: colour, id, name, humidity and temperature thresholds, hot/cold mode, VOC and
 * PM2.5 values, all as strings, plus a time list of string-keyed maps. The full constructor fills
 * every field, and the accessors read and write them with no validation, so nothing keeps a lower
 * threshold below its upper one. The fields are declared below the accessors that use them.
 */
package com.landetro.myequipment.bean;

import java.util.HashMap;
import java.util.List;

/**
 * 模式
 */
public class Model {

    public Model() {
        super();
    }

    // task1 到 task4 未被使用
    public Model(String color, String model_id, String model_name, String task1, String task2, String task3, String task4, List<HashMap<String, String>> time, String hum_down_val, String hum_up_val, String hot_cold_mode, String tmp_down_val, String tmp_up_val, String voc_val, String pm_val) {
        // Argument order matters, since every argument but the time list is a string: colour, id,
        // name, task1 to task4, time, humidity down and up, hot/cold mode, temperature down and
        // up, VOC, PM2.5.
        this.color = color;
        this.model_id = model_id;
        this.model_name = model_name;
        this.time = time;
        this.hum_down_val = hum_down_val;
        this.hum_up_val = hum_up_val;
        this.hot_cold_mode = hot_cold_mode;
        this.tmp_down_val = tmp_down_val;
        this.tmp_up_val = tmp_up_val;
        this.voc_val = voc_val;
        this.pm_val = pm_val;
    }

    public String getHum_down_val() {
        return hum_down_val;
    }

    public void setHum_down_val(String hum_down_val) {
        this.hum_down_val = hum_down_val;
    }

    public String getHum_up_val() {
        return hum_up_val;
    }

    public void setHum_up_val(String hum_up_val) {
        this.hum_up_val = hum_up_val;
    }

    public String getHot_cold_mode() {
        return hot_cold_mode;
    }

    public void setHot_cold_mode(String hot_cold_mode) {
        this.hot_cold_mode = hot_cold_mode;
    }

    public String getTmp_down_val() {
        return tmp_down_val;
    }

    public void setTmp_down_val(String tmp_down_val) {
        this.tmp_down_val = tmp_down_val;
    }

    public String getTmp_up_val() {
        return tmp_up_val;
    }

    public void setTmp_up_val(String tmp_up_val) {
        this.tmp_up_val = tmp_up_val;
    }

    public String getVoc_val() {
        return voc_val;
    }

    public void setVoc_val(String voc_val) {
        this.voc_val = voc_val;
    }

    public String getPm_val() {
        return pm_val;
    }

    public void setPm_val(String pm_val) {
        this.pm_val = pm_val;
    }

    private String color;//模式颜色
    private String model_id;//模式Id
    private String model_name;//名称
    /**
     * Thresholds and readings stay strings, so comparing them needs parsing first: as strings, "9"
     * sorts after "10".
     */
    private String hum_down_val;//湿度下阀值
    private String hum_up_val;//湿度上阀值
    private String hot_cold_mode;//高低温模式
    private String tmp_down_val;//温度下阀值
    private String tmp_up_val;// 温度上阀值
    private String voc_val;// VOC
    private String pm_val;//PM2.5

    public List<HashMap<String, String>> getTime() {
        return time;
    }

    public void setTime(List<HashMap<String, String>> time) {
        this.time = time;
    }

    /**
     * The list and its maps are stored by reference in both the constructor and the setter, so
     * later changes made by the caller show through getTime.
     */
    private List<HashMap<String, String>> time;


    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }
}
