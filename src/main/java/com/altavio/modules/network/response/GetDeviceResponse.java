package com.altavio.modules.network.response;

public class GetDeviceResponse {

    private String id;

    public String getId() {
        return id;
    }
}
