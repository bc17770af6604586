/*
 * Holds a server reply listing devices and groups: an errcode and an errmsg string plus a list of
 * EquipmentOne entries. Each EquipmentOne carries dalias, devState, dids, dtypes, flag, groupid
 * and groupname, all as strings, with plain getters and setters and no checks. EquipmentOne is a
 * non-static inner class, so every instance is tied to an enclosing AllEquipments object and must
 * be created through one.
 */
package com.landetro.myequipment.bean;

import java.util.List;

/**
 * 服务器返回来的设备及群组
 */
public class AllEquipments {
    private String errcode;
    private String errmsg;
    /**
     * The list is stored by reference as given, so changes made to it elsewhere show up here.
     */
    private List<EquipmentOne> data;

    public AllEquipments() {
        super();
    }

    /**
     * Arguments are assigned in the order errcode, errmsg, data. Nothing is checked, so a null
     * argument is kept as is.
     */
    public AllEquipments(String errcode, String errmsg, List<EquipmentOne> data) {
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.data = data;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<EquipmentOne> getData() {
        return data;
    }

    public void setData(List<EquipmentOne> data) {
        this.data = data;
    }

    /**
     * Here dtypes and flag are strings, while Equipment keeps the same-named values as ints, so
     * moving data between the two needs parsing.
     */
    public class EquipmentOne {
        private String dalias;
        private String devState;
        private String dids;
        private String dtypes;
        private String flag;
        private String groupid;
        private String groupname;

        public EquipmentOne() {
            super();
        }

        /**
         * Takes seven strings in the order dalias, devState, dids, dtypes, flag, groupid,
         * groupname. Swapping two of them still compiles, since all share one type.
         */
        public EquipmentOne(String dalias, String devState, String dids, String dtypes, String flag, String groupid, String groupname) {
            this.dalias = dalias;
            this.devState = devState;
            this.dids = dids;
            this.dtypes = dtypes;
            this.flag = flag;
            this.groupid = groupid;
            this.groupname = groupname;
        }

        public String getDalias() {
            return dalias;
        }

        public void setDalias(String dalias) {
            this.dalias = dalias;
        }

        public String getDevState() {
            return devState;
        }

        public void setDevState(String devState) {
            this.devState = devState;
        }

        public String getDids() {
            return dids;
        }

        public void setDids(String dids) {
            this.dids = dids;
        }

        public String getDtypes() {
            return dtypes;
        }

        public void setDtypes(String dtypes) {
            this.dtypes = dtypes;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }
    }
}
