package com.fenrotix.framework;

/**
 * Gson model for one comment in the "data" array of GetVideoComments. As in Video, the field
 * names are the JSON keys, and every value is kept as a string.
 */
public class Comment {

    private String ID;
    private String VideoID;
    private String Comments;
    /**
     * "1" when the comment has been reported.
     */
    private String IsReportAbused;
    private String UserName;
    private String UserPhoto;
    private String CreatedDateTime;
    /**
     * The id of the user who wrote the comment, compared with User.getUserId().
     */
    private String CreatedBy;

    public String getID() {
        return ID;
    }

    public String getVideoID() {
        return VideoID;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public String getIsReportAbused() {
        return IsReportAbused;
    }

    public void setIsReportAbused(String isReportAbused) {
        IsReportAbused = isReportAbused;
    }

    public String getUserName() {
        return UserName;
    }

    public String getUserPhoto() {
        return UserPhoto;
    }

    public String getCreatedDateTime() {
        return CreatedDateTime;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }
}
