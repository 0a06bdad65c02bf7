package com.belritor.lyt.chat.bean;

import java.util.List;

/**
 * Broker settings from the mqttConfig reply: tcp://host:port, the client id and credentials, and
 * topicIds whose first entry is the user's receive type.
 */
public class LYTMQTTInfo {

    private String host;
    private String port;
    private String clientId;
    private String userName;
    private String password;
    private List<String> topicIds;

    public String getClientId() {
        return clientId;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public List<String> getTopicIds() {
        return topicIds;
    }

    public String getUserName() {
        return userName;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
