package com.zallevan.client.trace;

/**
 * Kind of an ELK trace record, written as its "type".
 */
public enum TraceType {
    API_REQ("api_req"),
    CACHE("cache"),
    FAILURE("failure"),
    OTHER("other"),
    RTSA2STREAM("rtsa2stream"),
    STREAMING("streaming"),
    STREAM_PROFILE("stream_profile"),
    SUDUN_COLLECT("sudun_collect"),
    WS_UPLOAD("ws_upload");

    private final String value;

    TraceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
