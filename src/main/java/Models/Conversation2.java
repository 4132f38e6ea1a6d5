/*
 * Conversation record exchanged inside SendReciveData2, either singly or in Conversation2List. It
 * combines conversation data (Guid, Users, last message and its date, NewMessages) with
 * ToUser-prefixed fields describing another user and with request fields (RequestGuid,
 * RequestDescription, ServiceTypeName). Gson fills and writes the fields by name through
 * reflection, so the accessors serve only app code.
 */
package Models;

import java.util.ArrayList;
import java.util.Date;

public class Conversation2 {
    String Guid;
    Date AddingModifyingDate;

    /**
     * Holds full User2 objects, not just Guids. It is null when the JSON has no Users key, because
     * Gson leaves missing fields at their Java default.
     */
    ArrayList<User2> Users;
    Date LastMessageDate;
    String LastMessage;
    String ToUserName;
    String RequestGuid;
    String ToUserPicture;
    /**
     * Rating and NewMessages are primitives, so Gson always writes them and they read as 0 when
     * absent. The String, Date and Boolean fields are left out of the JSON while null.
     */
    float Rating;
    String RequestDescription;
    String ServiceTypeName;
    int NewMessages;

    String ToUserGuid;
    String ToUserEmail;
    /**
     * With the plain Gson used in OkHttpHandler_2, these Dates go through Gson's default Date
     * handling.
     */
    Date ToUserCreationDate;
    String ToUserStatus;
    Date LastActivityDate;
    /**
     * Noi is a Boolean object with three states: true, false, and null when never set or missing
     * from the JSON. Unboxing a null getNoi() into a boolean throws NullPointerException.
     */
    Boolean Noi;

    public String getToUserGuid() {
        return ToUserGuid;
    }

    public void setToUserGuid(String toUserGuid) {
        ToUserGuid = toUserGuid;
    }

    public String getToUserEmail() {
        return ToUserEmail;
    }

    public void setToUserEmail(String toUserEmail) {
        ToUserEmail = toUserEmail;
    }

    public Date getToUserCreationDate() {
        return ToUserCreationDate;
    }

    public void setToUserCreationDate(Date toUserCreationDate) {
        ToUserCreationDate = toUserCreationDate;
    }

    public String getToUserStatus() {
        return ToUserStatus;
    }

    public void setToUserStatus(String toUserStatus) {
        ToUserStatus = toUserStatus;
    }

    public Date getLastActivityDate() {
        return LastActivityDate;
    }

    public void setLastActivityDate(Date lastActivityDate) {
        LastActivityDate = lastActivityDate;
    }


    public int getNewMessages() {
        return NewMessages;
    }

    public void setNewMessages(int newMessages) {
        NewMessages = newMessages;
    }

    public Boolean getNoi() {
        return Noi;
    }

    public void setNoi(Boolean noi) {
        Noi = noi;
    }

    public String getServiceTypeName() {
        return ServiceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        ServiceTypeName = serviceTypeName;
    }

    public String getRequestDescription() {
        return RequestDescription;
    }

    public void setRequestDescription(String requestDescription) {
        RequestDescription = requestDescription;
    }

    public float getRating() {
        return Rating;
    }

    public void setRating(float rating) {
        Rating = rating;
    }

    public String getRequestGuid() {
        return RequestGuid;
    }

    public void setRequestGuid(String requestGuid) {
        RequestGuid = requestGuid;
    }

    public String getToUserPicture() {
        return ToUserPicture;
    }

    public void setToUserPicture(String toUserPicture) {
        ToUserPicture = toUserPicture;
    }

    public String getToUserName() {
        return ToUserName;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    public String getLastMessage() {
        return LastMessage;
    }

    public void setLastMessage(String lastMessage) {
        LastMessage = lastMessage;
    }

    public Date getLastMessageDate() {
        return LastMessageDate;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        LastMessageDate = lastMessageDate;
    }

    public ArrayList<User2> getUsers() {
        return Users;
    }

    public void setUsers(ArrayList<User2> users) {
        Users = users;
    }



    public Date getAddingModifyingDate() {
        return AddingModifyingDate;
    }
    public void setAddingModifyingDate(Date addingModifyingDate) {
        AddingModifyingDate = addingModifyingDate;
    }

    public String getGuid() {
        return Guid;
    }
    public void setGuid(String guid) {
        Guid = guid;
    }
}
