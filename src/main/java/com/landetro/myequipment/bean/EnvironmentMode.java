/*
 * Holds seven string values, pv, tuv, tdv, huv, hdv, vv and hcm, each behind a plain getter and
 * setter with no parsing or range check.
 */
package com.landetro.myequipment.bean;

/**
 * 环境模式
 */
public class EnvironmentMode {

    /**
     * Every field starts null until its setter runs, and any numeric use of these strings must
     * parse them first.
     */
    private String pv;

	private String tuv;

	private String tdv;

	private String huv;

	private String hdv;

	private String vv;

	private String hcm;

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getTuv() {
        return tuv;
    }

    public void setTuv(String tuv) {
        this.tuv = tuv;
    }

    public String getTdv() {
        return tdv;
    }

    public void setTdv(String tdv) {
        this.tdv = tdv;
    }

    public String getHuv() {
        return huv;
    }

    public void setHuv(String huv) {
        this.huv = huv;
    }

    public String getHdv() {
        return hdv;
    }

    public void setHdv(String hdv) {
        this.hdv = hdv;
    }

    public String getVv() {
        return vv;
    }

    public void setVv(String vv) {
        this.vv = vv;
    }

    public String getHcm() {
        return hcm;
    }

    public void setHcm(String hcm) {
        this.hcm = hcm;
    }
}
