/*
 * Keeps a single mutable User in a static field. getInstance creates an empty one on first use, so
 * it never returns null. setInstance swaps in a deserialized copy; if it is given null, the next
 * getInstance starts an empty one again. Every profile value is a plain string with a getter and
 * setter and no checks. Gson fills the fields by their names, so renaming a field stops previously
 * stored JSON from filling it.
 */
package com.fenrotix.framework;

/**
 * The signed-in user, one instance for the whole app. ActFBLogin and FrProfile store it with Gson
 * under "user" in the "Setting" prefs; ActNavigation restores it with setInstance. A null token
 * means nobody is signed in.
 */
public class User {

    /**
     * The lazy creation below is not synchronized.
     */
    private static User instance;

    /**
     * Compared with Comment.getCreatedBy() to recognise the user's own comments.
     */
    private String userId;
    /**
     * The sign-in flag used across the screens: ActNavigation checks it for null before the
     * add-video button and the Profile section.
     */
    private String token;
    private String faceBookID;
    private String faceBookName;
    private String email;
    private String firstName;
    private String lastName;
    private String mobileNumber;
    private String channelName;
    private String timeZone;
    private String profileImage;

    public static User getInstance() {
        // A null instance, whether from the first call or from setInstance(null), is replaced by
        // an empty User whose token is null, which reads as signed out.
        if (instance == null)
            instance = new User();
        return instance;
    }

    /**
     * No copy is made: later changes to the passed object show through getInstance.
     */
    public static void setInstance(User user) {
        instance = user;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFaceBookID() {
        return faceBookID;
    }

    public void setFaceBookID(String faceBookID) {
        this.faceBookID = faceBookID;
    }

    public String getFaceBookName() {
        return faceBookName;
    }

    public void setFaceBookName(String faceBookName) {
        this.faceBookName = faceBookName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
