/*
 * Result of a device list query: it carries a list of DeviceInfo entries, a mobile string and a
 * devOnlyMark string on top of SignetBaseResult, through plain getters and setters, and is
 * Serializable.
 */
package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.bean.params.DeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 设备列表 返回实体类
 */
public class DeviceListResult extends SignetBaseResult implements Serializable {

    private List<DeviceInfo> devices;
    private String mobile;
    private String devOnlyMark;

    public String getDevOnlyMark() {
        return devOnlyMark;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public String getMobile() {
        return mobile;
    }

    public void setDevOnlyMark(String devOnlyMark) {
        this.devOnlyMark = devOnlyMark;
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The list prints through each DeviceInfo's own toString, and null fields print as "null"
     * without failing.
     */
    @Override
    public String toString() {
        return "DeviceListResult{" +
                "devices=" + devices +
                ", mobile='" + mobile + '\'' +
                ", devOnlyMark='" + devOnlyMark + '\'' +
                '}';
    }
}
