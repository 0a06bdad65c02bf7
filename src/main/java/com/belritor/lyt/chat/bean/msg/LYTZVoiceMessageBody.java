/*
 * The voice body, holding a remote audio URL, a local URL and path, and a file name.
 * LYTMessage.getMessage fills it by Gson parsing for type "1003". fileName has a getter but no
 * setter, so Gson parsing is the only way it gets a value.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZVoiceMessageBody extends LYTZMessageBody {

    private String audioUrl;
    private String localUrl;
    private String localPath;
    private String fileName;

    public LYTZVoiceMessageBody() {
        super(LYTMessage.Type.VOICE.getName());
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
