/*
 * Collects fields one setter at a time; only toString reads them back, and it prints every field
 * but masks the token.
 */
package com.brivarel.shop.login;

/**
 * The account a social sign-in returned.
 */
public class ShareUser {
    private String token;
    private String pId;
    private String face;
    private String sname;
    private String surname;
    private String name;
    private int type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTpye(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // A set token prints as *** and an unset one as null, so a log shows whether a token
        // exists without its value.
        return "ShareUser{pId=" + pId + ", sname=" + sname + ", surname=" + surname + ", name=" + name
                + ", face=" + face + ", type=" + type + ", token=" + (token == null ? null : "***") + "}";
    }
}
