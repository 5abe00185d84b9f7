/*
 * Mutable holder for one recognition: the recognized text, the raw recognizer JSON, and a separate
 * JSON of fields taken from that text. It has no logic beyond getters, setters and printing.
 */
package com.sq.voice;

import org.json.JSONObject;

/**
 * Voice Result Abstraction
 */
public class ExtractResult {

    /**
     * voice text
     */
    private String voiceText;

    /**
     * source voice extractor json
     */
    private JSONObject sourceExtractJson;

    /**
     * result
     */
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public JSONObject getSourceExtractJson() {
        return sourceExtractJson;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setSourceExtractJson(JSONObject sourceExtractJson) {
        this.sourceExtractJson = sourceExtractJson;
    }

    public void setVoiceText(String voiecText) {
        this.voiceText = voiecText;
    }

    /**
     * Used by the extractor's log line. A null field prints as "null", and each JSONObject prints
     * through its own toString.
     */
    @Override
    public String toString() {
        return "ExtractResult{" +
                "voiceText='" + voiceText + '\'' +
                ", sourceExtractJson=" + sourceExtractJson +
                ", data=" + data +
                '}';
    }
}
