/*
 * Stores one device bound to the user: alias, id and online state as strings, and type and flag as
 * ints, with plain accessors.
 */
package com.landetro.myequipment.bean;

/**
 * 用户绑定的设备
 */
public class Equipment {
    private String dalias;// 设备别名
    private String dids;//设备ID
    /**
     * Unlike in AllEquipments.EquipmentOne, type and flag are ints here, and they stay 0 when the
     * no-argument constructor is used.
     */
    private int dtypes;//设备类型
    private int flag;//标志
    private String devState;//设备在线或者不在线的状态

    public Equipment() {
        super();
    }

    /**
     * Watch the argument order: devState comes last here, but second in the EquipmentOne
     * constructor.
     */
    public Equipment(String dalias, String dids, int dtypes, int flag, String devState) {
        this.dalias = dalias;
        this.dids = dids;
        this.dtypes = dtypes;
        this.flag = flag;
        this.devState = devState;
    }

    public String getDevState() {
        return devState;
    }

    public void setDevState(String devState) {
        this.devState = devState;
    }

    public String getDalias() {
        return dalias;
    }

    public void setDalias(String dalias) {
        this.dalias = dalias;
    }

    public String getDids() {
        return dids;
    }

    public void setDids(String dids) {
        this.dids = dids;
    }

    public int getDtypes() {
        return dtypes;
    }

    public void setDtypes(int dtypes) {
        this.dtypes = dtypes;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
