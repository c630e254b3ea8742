package com.peldera.stgm.data.modle;

/**
 * 当前登录的用户
 */
public class CurrentUser {
    public String uid;
    /** null when signed in with Google or Facebook */
    public String email;
}
