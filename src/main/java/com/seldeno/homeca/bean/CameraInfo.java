package com.seldeno.homeca.bean;

import java.io.Serializable;

/**
 * The camera a live-video screen shows: the DDNS server that knows it, its id and serial number.
 */
public class CameraInfo implements Serializable {
    private String cameraserverurl;
    private String camerain;
    private String camerasn;

    public String getCameraserverurl() {
        return cameraserverurl;
    }

    public void setCameraserverurl(String cameraserverurl) {
        this.cameraserverurl = cameraserverurl;
    }

    public String getCamerain() {
        return camerain;
    }

    public void setCamerain(String camerain) {
        this.camerain = camerain;
    }

    public void setCamerasn(String camerasn) {
        this.camerasn = camerasn;
    }
}
