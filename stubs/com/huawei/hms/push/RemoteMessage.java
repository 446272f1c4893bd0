// Stand-in for Huawei Push Kit's RemoteMessage (Huawei HMS is not served here): a message's data
// and, for a display message, its notification part.
package com.huawei.hms.push;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> dataOfMap;
    private final Notification notification;

    public RemoteMessage(Map<String, String> dataOfMap, Notification notification) {
        this.dataOfMap = dataOfMap;
        this.notification = notification;
    }

    public Map<String, String> getDataOfMap() {
        return dataOfMap;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String channelId;

        public Notification(String title, String body, String channelId) {
            this.title = title;
            this.body = body;
            this.channelId = channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
