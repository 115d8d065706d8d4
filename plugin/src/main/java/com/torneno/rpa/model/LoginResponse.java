/*
 * Login reply that adds a session timeout in minutes to the user fields inherited from UserModel.
 * The timeout stays null until it is set.
 */
package com.torneno.rpa.model;

public class LoginResponse extends UserModel {

    private Integer sessionTimeoutMinutes;

    public LoginResponse(){}

    public Integer getSessionTimeoutMinutes() {
        return this.sessionTimeoutMinutes;
    }

    public void setSessionTimeoutMinutes(Integer minutes) {
        this.sessionTimeoutMinutes = minutes;
    }
}
