/*
 * Only id and name have setters. Through this class alone, the other fields keep their defaults:
 * null strings, sex 0 and audit -1.
 */
package com.obravan.account;

/**
 * An account as the saved account file or an account SDK holds it.
 */
public class AccountInfo {

    private String id;
    private String name;
    private String avatarUrl;
    private int sex;
    private String nickname;
    /**
     * Starts at -1 rather than 0, so an account never given an audit value reads as -1.
     */
    private int audit = -1;
    private String unionId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }

    public int getAudit() {
        return audit;
    }

    public String getUnionId() {
        return unionId;
    }
}
