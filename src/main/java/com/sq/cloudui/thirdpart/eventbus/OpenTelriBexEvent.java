package com.sq.cloudui.thirdpart.eventbus;

import com.sq.cloudui.pub.BaseEvent;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

/**
 * The key given to BaseEvent is the payload's class name, such as
 * "...OpenTelriBexEvent$LinkData", or null for a null payload.
 */
public class OpenTelriBexEvent extends BaseEvent<OpenTelriBexEvent.Data> {
    public OpenTelriBexEvent(Data data) {
        super(data == null ? null : data.getClass().getName(), data);
    }

    public interface Data {
    }

    /**
     * Opens deviceBean at list position pos. isSwitch is passed through unchanged.
     */
    public static class DeviceData implements Data {
        public boolean isSwitch;

        public DeviceMachine deviceBean;
        public int pos;

        public DeviceData(DeviceMachine deviceBean, int pos, boolean isSwitch) {
            this.deviceBean = deviceBean;
            this.pos = pos;
            this.isSwitch = isSwitch;
        }
    }

    public static class LinkData implements Data {
        public String link;

        public LinkData(String link) {
            this.link = link;
        }
    }
}
