package com.cydavan.modules.audio.data;

/**
 * One "download" message of the page: a sound pack (packName, assetBaseURL + path, version) or,
 * with packName "pixi", a single sound file (name, url).
 */
public class PackageData {
    public String name;
    public String url;
    public String packName;
    public String path;
    public String version;
    public String assetBaseUrl;
    public boolean isNotUnload;
    public boolean isAllScene;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAssetBaseUrl(String assetBaseUrl) {
        this.assetBaseUrl = assetBaseUrl;
    }

    public void setIsNotUnload(boolean isNotUnload) {
        this.isNotUnload = isNotUnload;
    }

    public void setIsAllScene(boolean isAllScene) {
        this.isAllScene = isAllScene;
    }
}
