/*
 * Holds one video record as received from the server; every field is a String, and FrSearch fills
 * lists of these through Gson from the "data" array of a reply. The accessors only read or assign
 * a field, with no checks or conversions, so any value, null included, passes straight through.
 */
package com.fenrotix.framework;

public class Video {

    /**
     * Gson with default settings matches JSON keys to these field names exactly, case included, so
     * renaming a field stops it being filled. A key missing from the reply leaves the field null.
     */
    private String ID;
    private String Name;
    private String Description;
    private String Userimage;
    private String FileGUID;
    /**
     * Flag-like values are kept as text; Gson turns a JSON boolean into "true" or "false" for a
     * String field.
     */
    private String IsLikedByUser;
    private String CreatedBy;
    private String UserGUID;
    private String MaskedImage;
    private String GIFStatus;
    private String IsVisible;
    /**
     * Counts such as likes are also text: a JSON number 12 arrives as "12", so callers parse it
     * before doing arithmetic.
     */
    private String Likes;
    private String Tags;
    private String VideoFileName;
    private String Title;
    private String ImageUri;
    private String VideoUri;
    private String Org_Video_Size;
    private String Org_Video_Name;
    private String MaskedVideoFile;
    /**
     * Image size arrives as text as well and must be parsed before use in any layout math.
     */
    private String ImageWidth;
    private String ImageHeight;
    /**
     * Unlike the other fields this name is lowercase, so the matching JSON key must be lowercase
     * too.
     */
    private String filename;
    private String URLName;
    private String ChannelName;
    /**
     * Date and time stay in whatever text form the server sends; nothing here parses them.
     */
    private String CreatedDateTime;

    public String getURLName() {
        return URLName;
    }

    public void setURLName(String URLName) {
        this.URLName = URLName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTags() {
        return Tags;
    }

    /**
     * Tags are held as one string; this class does not split them into separate values.
     */
    public void setTags(String tags) {
        Tags = tags;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImageUri() {
        return ImageUri;
    }

    public void setImageUri(String imageUri) {
        ImageUri = imageUri;
    }

    public String getVideoUri() {
        return VideoUri;
    }

    public void setVideoUri(String videoUri) {
        VideoUri = videoUri;
    }

    public String getVideoFileName() {
        return VideoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        VideoFileName = videoFileName;
    }

    public String getOrg_Video_Name() {
        return Org_Video_Name;
    }

    public void setOrg_Video_Name(String org_Video_Name) {
        Org_Video_Name = org_Video_Name;
    }

    public String getOrg_Video_Size() {
        return Org_Video_Size;
    }

    public void setOrg_Video_Size(String org_Video_Size) {
        Org_Video_Size = org_Video_Size;
    }

    public String getImageWidth() {
        return ImageWidth;
    }

    public void setImageWidth(String imageWidth) {
        ImageWidth = imageWidth;
    }

    public String getImageHeight() {
        return ImageHeight;
    }

    public void setImageHeight(String imageHeight) {
        ImageHeight = imageHeight;
    }

    public String getMaskedVideoFile() {
        return MaskedVideoFile;
    }

    public void setMaskedVideoFile(String maskedVideoFile) {
        MaskedVideoFile = maskedVideoFile;
    }

    public String getLikes() {
        return Likes;
    }

    public void setLikes(String likes) {
        Likes = likes;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUserimage() {
        return Userimage;
    }

    public void setUserimage(String userimage) {
        Userimage = userimage;
    }

    public String getGIFStatus() {
        return GIFStatus;
    }

    public void setGIFStatus(String GIFStatus) {
        this.GIFStatus = GIFStatus;
    }

    public String getIsVisible() {
        return IsVisible;
    }

    public void setIsVisible(String isVisible) {
        IsVisible = isVisible;
    }

    /**
     * Returns the identifier exactly as sent, or null if the reply had no ID key.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getFileGUID() {
        return FileGUID;
    }

    public void setFileGUID(String fileGUID) {
        FileGUID = fileGUID;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public String getUserGUID() {
        return UserGUID;
    }

    public void setUserGUID(String userGUID) {
        UserGUID = userGUID;
    }

    public String getMaskedImage() {
        return MaskedImage;
    }

    public void setMaskedImage(String maskedImage) {
        MaskedImage = maskedImage;
    }

    public String getIsLikedByUser() {
        return IsLikedByUser;
    }

    public void setIsLikedByUser(String isLikedByUser) {
        IsLikedByUser = isLikedByUser;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getCreatedDateTime() {
        return CreatedDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        CreatedDateTime = createdDateTime;
    }
}
