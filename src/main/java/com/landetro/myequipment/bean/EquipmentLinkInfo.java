package com.landetro.myequipment.bean;

import java.util.HashMap;

/**
 * GetDevLink 返回的设备联动信息，data 中每项的 param 为 val_tmp / val_hum / val_pm / val_voc
 */
public class EquipmentLinkInfo extends ServerResult<HashMap<String, String>> {
}
