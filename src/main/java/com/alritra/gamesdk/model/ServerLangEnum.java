package com.alritra.gamesdk.model;

/**
 * The language the server answers in, sent as lang with every request.
 */
public enum ServerLangEnum {
    EN("en"),
    ZH("zh"),
    RU("ru");

    private final String lang;

    ServerLangEnum(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}
