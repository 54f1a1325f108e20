/*
 * Holds one row of camera/list as Gson parses it; listCameraChannel filters on the same
 * channelType codes.
 */
package top.obrolix.erp.model;

/**
 * A camera channel; channelType is a code such as "perimeter" or "back_gate".
 */
public class CameraChannelItem {
    private String channelName;
    private String channelType;
    private String deviceIp;
    /**
     * Kept as the server's text; nothing here checks its form.
     */
    private String rtspUrl;

    public String getChannelName() {
        return channelName;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getRtspUrl() {
        return rtspUrl;
    }
}
