package com.altavio.modules.network.response;

public class OfflineDeviceResponse {
}
