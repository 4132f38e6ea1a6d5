/*
 * Chat message record exchanged inside SendReciveData2, either singly or in Message2List. It
 * carries ids, the sender's name and Guid, ConversationGuid, the text, an Image string and the
 * Guids of the conversation's users. Gson reads and writes each field under its exact name.
 */
package Models;

import java.util.ArrayList;
import java.util.Date;

public class Message2 {
    String Guid;
    Date AddingModifyingDate;

    Date SentDate;
    /**
     * This field is lowercase unlike the others, so its JSON key is "message". Its accessors are
     * getmessage and setmessage, without the usual capital.
     */
    String message;
    String UserName;
    String UserGuid;
    String ConversationGuid;
    /**
     * WithAttachment is a String, not a boolean, so its values are whatever the server and callers
     * use.
     */
    String WithAttachment;
    String Image;
    ArrayList<String> ConversationUsers;




    /**
     * A long kept next to the Date SentDate. The two are separate fields, and neither setter
     * updates the other. As a primitive it is sent as 0 when never set.
     */
    long SentDate1;
    String CititNecitit;

    public String getCititNecitit() {
        return CititNecitit;
    }

    public void setCititNecitit(String cititNecitit) {
        CititNecitit = cititNecitit;
    }

    public ArrayList<String> getConversationUsers() {
        return ConversationUsers;
    }

    public void setConversationUsers(ArrayList<String> conversationUsers) {
        ConversationUsers = conversationUsers;
    }



    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }



    public String getWithAttachment() {
        return WithAttachment;
    }


    public void setWithAttachment(String withAttachment) {
        WithAttachment = withAttachment;
    }

    public long getSentDate1() {
        return SentDate1;
    }

    public void setSentDate1(long sentDate1) {
        SentDate1 = sentDate1;
    }

    public String getConversationGuid() {
        return ConversationGuid;
    }

    public void setConversationGuid(String conversationGuid) {
        ConversationGuid = conversationGuid;
    }

    public String getUserGuid() {
        return UserGuid;
    }

    public void setUserGuid(String userGuid) {
        UserGuid = userGuid;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getmessage() {
        return message;
    }

    public void setmessage(String message) {
        this.message = message;
    }

    public Date getSentDate() {
        return SentDate;
    }

    public void setSentDate(Date sentDate) {
        SentDate = sentDate;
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
