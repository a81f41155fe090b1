/*
 * Holds one row read by SQLUserManager, the name and password strings, set once in the constructor
 * and only read afterwards since there are no setters.
 */
package com.zalnotec.android.SQLite;

/**
 * One saved account of the "users" table.
 */
public class User {
    private String username;
    private String password;

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
