/*
 * User sync payload extending UserModel with an active flag that defaults to true until set.
 */
package com.torneno.rpa.model;

public class UserSyncRequest extends UserModel {

    private Boolean isActive = true;

    public UserSyncRequest(){}

    public Boolean getActive() { return this.isActive; }

    public void setActive(Boolean active) { this.isActive = active; }
}
