/*
 * Holds one point of historical chart data: row id, device id and type, analysis time, indoor
 * temperature, humidity, PM2.5 and VOC. The fields are public and also have getters and setters,
 * so they can be read or written either way, without any checks.
 */
package com.landetro.myequipment.bean;

/**
 * 历史折线图数据
 */
public class LineChartDate {
    public  String id;//主键
    public  String devid;//设备的Id
    public  String devtype;//设备类型
    /**
     * Analysis time is held as an int, so its unit and range depend on whoever fills it.
     */
    public  int ana_time;  //分析数据的时间
    public  double tmp_val;//室内温度
    /**
     * Temperature and VOC are doubles and keep fractions, while humidity and PM2.5 are ints and
     * cannot hold a fraction.
     */
    public  int hum_val;// 室内湿度
    public  int pm_val;//PM2.5的值
    public  double voc_val;// VOC的值

    public String getId() {
        return id;
    }

    public int getAna_time() {
        return ana_time;
    }

    public void setAna_time(int ana_time) {
        this.ana_time = ana_time;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public double getTmp_val() {
        return tmp_val;
    }

    public void setTmp_val(double tmp_val) {
        this.tmp_val = tmp_val;
    }

    public int getHum_val() {
        return hum_val;
    }

    public void setHum_val(int hum_val) {
        this.hum_val = hum_val;
    }

    public int getPm_val() {
        return pm_val;
    }

    public void setPm_val(int pm_val) {
        this.pm_val = pm_val;
    }

    public double getVoc_val() {
        return voc_val;
    }

    public void setVoc_val(double voc_val) {
        this.voc_val = voc_val;
    }

    public void setId(String id) {
        this.id = id;
    }


}
