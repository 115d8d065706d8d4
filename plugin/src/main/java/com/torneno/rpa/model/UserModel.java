package com.torneno.rpa.model;

/**
 * User data shared by the login response and the user sync request. Gson writes the fields as
 * they are named here, so the two flags follow the isActive / isTrial naming of the subclasses.
 */
public class UserModel {
    private String username;
    private String uuid;
    private String firstName;
    private String lastName;
    private String email;
    private String role;
    private boolean isServiceAccount;
    private boolean isAlternativeFavicon;

    public UserModel(){}

    public String getUsername() { return this.username; }

    public void setUsername(String username) { this.username = username; }

    public String getUuid() { return this.uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getFirstName() { return this.firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return this.lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getEmail() { return this.email; }

    public void setEmail(String email) { this.email = email; }

    public String getRole() { return this.role; }

    public void setRole(String role) { this.role = role; }

    public boolean isServiceAccount() { return this.isServiceAccount; }

    public void setServiceAccount(boolean serviceAccount) { this.isServiceAccount = serviceAccount; }

    public boolean isAlternativeFavicon() { return this.isAlternativeFavicon; }

    public void setIsAlternativeFavicon(boolean alternativeFavicon) { this.isAlternativeFavicon = alternativeFavicon; }
}
