/*
 * Holds server base URLs and an app id for one deployment environment, filled once when the
 * singleton is first created. In each environment the game and config servers share one address,
 * and the "new" pair share one https address ending in /m/.
 */
package com.cydavan.modules.utils;

public class EnvConstants {

    private static EnvConstants instance;

    private String mobileGameServer;
    private String mobileConfigServer;
    private String newMobileGameServer;
    private String newMobileConfigServer;
    private Long facebookAppId;

    private EnvConstants() {
    };

    /**
     * The env argument matters only on the first call; later calls return the first instance
     * whatever they pass. "qa" and "prod" pick their own sets, any other value falls back to the
     * dev set, and a null env makes the string switch throw.
     */
    public static EnvConstants getInstance(String env) {
        if(instance == null) {
            instance = new EnvConstants();
            switch (env) {
                case "qa": instance.setQaEnvConst(); break;
                case "prod": instance.setProdEnvConst(); break;
                default: instance.setDevEnvConst(); break;
            }
        }
        return instance;
    }

    public String getMobileGameServer() {
        return this.mobileGameServer;
    }

    public String getMobileConfigServer() {
        return this.mobileConfigServer;
    }

    public String getNewMobileGameServer() {
        return this.newMobileGameServer;
    }

    public String getNewMobileConfigServer() {
        return this.newMobileConfigServer;
    }

    public Long getFacebookAppId() {
        return this.facebookAppId;
    }

    private void setDevEnvConst() {
        this.mobileGameServer = "http://m.dev.slots-app.example/";
        this.mobileConfigServer = "http://m.dev.slots-app.example/";
        this.newMobileGameServer = "https://landing.dev.slots-app2.example/m/";
        this.newMobileConfigServer = "https://landing.dev.slots-app2.example/m/";
        this.facebookAppId = 0L;
    }

    private void setQaEnvConst() {
        this.mobileGameServer = "http://m.qa.slots-app.example/";
        this.mobileConfigServer = "http://m.qa.slots-app.example/";
        this.newMobileGameServer = "https://landing.qa.slots-app2.example/m/";
        this.newMobileConfigServer = "https://landing.qa.slots-app2.example/m/";
        this.facebookAppId = 0L;
    }

    private void setProdEnvConst() {
        this.mobileGameServer = "http://m.slots-app.example/";
        this.mobileConfigServer = "http://m.slots-app.example/";
        this.newMobileGameServer = "https://landing.slots-app2.example/m/";
        this.newMobileConfigServer = "https://landing.slots-app2.example/m/";
        this.facebookAppId = 0L;
    }
}
