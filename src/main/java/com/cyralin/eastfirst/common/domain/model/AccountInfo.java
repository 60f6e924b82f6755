/*
 * Carries just the account id; AccountManager builds one with a null id when nobody is signed in.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * The signed-in account's id.
 */
public class AccountInfo implements Serializable {

    private String accid;

    public AccountInfo(String accid) {
        this.accid = accid;
    }

    public String getAccid() {
        return accid;
    }
}
