// Stand-in for Firebase Cloud Messaging's message (not served by any registry here): holds what its
// builder puts in; the other fields stay empty, as no push server fills them.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the recipient, message id and a copy of the builder's data; sender, collapse key, message
 * type, sent time and ttl are fixed at null or zero.
 */
public final class RemoteMessage {
    private final String to;
    private final String messageId;
    private final Map<String, String> data;

    private RemoteMessage(String to, String messageId, Map<String, String> data) {
        this.to = to;
        this.messageId = messageId;
        this.data = data;
    }

    public String getFrom() {
        return null;
    }

    public String getTo() {
        return to;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCollapseKey() {
        return null;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return null;
    }

    public long getSentTime() {
        return 0L;
    }

    public int getTtl() {
        return 0;
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();
        private String messageId;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, messageId, new HashMap<>(data));
        }
    }
}
