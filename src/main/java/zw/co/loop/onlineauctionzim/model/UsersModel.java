/*
 * Holds one user's details as plain strings for the admin users list. The values are written
 * through the setters and read back through the getters. No field is parsed or checked, so every
 * field stays null until its setter is called, and the date and image fields keep exactly the text
 * they were given.
 */
package zw.co.loop.onlineauctionzim.model;

/**
 * One user in the admin users list.
 */
public class UsersModel {
    private String userId;
    private String username;
    private String phoneNo;
    private String nationalId;
    private String email;
    private String dateCreated;
    private String profileImage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getNationalId() {
        return nationalId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
