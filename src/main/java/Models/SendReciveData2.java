/*
 * Envelope type for exchanges with the server: OkHttpHandler_2 serializes it as the request and
 * parses the reply into it as well. A caller fills only the fields its operation needs and sets
 * MethodName, then reads what the server filled in the reply, such as ResponseMessage or one of
 * the lists. The plain Gson used there drops null fields, so unset object fields are absent from
 * the request JSON. Primitives such as DbSize and ServiciiFinalizate always go out, as 0 if unset.
 */
package Models;

import java.util.ArrayList;
import java.util.Date;

public class SendReciveData2 {
    /**
     * Body, Subject and ToEmail carry an email request; EmailSender sets all three together with
     * MethodName "SendEmail".
     */
    String Body;
    String Subject;
    String ToEmail;
    String Guid;
    float DbSize;


    User2 User;
    /**
     * Password travels as a plain String field in the serialized JSON, next to UserName and the
     * User2 object.
     */
    String Password;
    String UserName;

    String ResponseMessage;

    /**
     * Names the server-side operation, such as "SendEmail" from EmailSender. The client does not
     * check it, so the name must match what the server expects.
     */
    String MethodName;

    /**
     * These fields are named exactly like their types. Gson writes them under the keys
     * "Conversation2" and "Message2", and in type positions the names still resolve to the
     * classes.
     */
    Conversation2 Conversation2;
    Message2 Message2;

    ArrayList<Conversation2> Conversation2List;
    ArrayList<Message2> Message2List;
    ArrayList<Attachment2> Attachment2List;
    ArrayList<Notification2> Notification2List;
    ArrayList<Error2> Error2List;
    ArrayList<PorniriApp2> PorniriAppList;

    /**
     * UsersList and User2List both hold User2 lists but are separate JSON keys. Setting one does
     * not fill the other, so callers must use the key the operation reads.
     */
    ArrayList<User2> UsersList;
    PorniriApp2 PorniriApp2;

    /**
     * FromDate and ToDate go through Gson's default Date handling; nothing here relates them to
     * each other.
     */
    Date FromDate;
    Date ToDate;
    int ServiciiFinalizate;
    String Search;
    String UserGuid;

    /**
     * UserGuidList holds plain Guid strings, unlike the User2 lists above, which carry whole user
     * objects.
     */
    ArrayList<String>UserGuidList;
    ArrayList<User2> User2List;

    public float getDbSize() {
        return DbSize;
    }

    public void setDbSize(float dbSize) {
        DbSize = dbSize;
    }

    public ArrayList<Error2> getError2List() {
        return Error2List;
    }

    public void setError2List(ArrayList<Error2> error2List) {
        Error2List = error2List;
    }

    public ArrayList<PorniriApp2> getPorniriAppList() {
        return PorniriAppList;
    }

    public void setPorniriAppList(ArrayList<PorniriApp2> porniriAppList) {
        PorniriAppList = porniriAppList;
    }

    public Date getToDate() {
        return ToDate;
    }

    public void setToDate(Date toDate) {
        ToDate = toDate;
    }

    public ArrayList<String> getUserGuidList() {
        return UserGuidList;
    }

    public void setUserGuidList(ArrayList<String> userGuidList) {
        UserGuidList = userGuidList;
    }

    public ArrayList<User2> getUser2List() {
        return User2List;
    }

    public void setUser2List(ArrayList<User2> user2List) {
        User2List = user2List;
    }

    public String getSearch() {
        return Search;
    }

    public void setSearch(String search) {
        Search = search;
    }

    public String getUserGuid() {
        return UserGuid;
    }

    public void setUserGuid(String userGuid) {
        UserGuid = userGuid;
    }

    public ArrayList<User2> getUsersList() {
        return UsersList;
    }

    public void setUsersList(ArrayList<User2> usersList) {
        UsersList = usersList;
    }

    public PorniriApp2 getPorniriApp2() {
        return PorniriApp2;
    }

    public void setPorniriApp2(PorniriApp2 porniriApp2) {
        PorniriApp2 = porniriApp2;
    }

    public Date getFromDate() {
        return FromDate;
    }

    public void setFromDate(Date fromDate) {
        FromDate = fromDate;
    }

    public int getServiciiFinalizate() {
        return ServiciiFinalizate;
    }

    public void setServiciiFinalizate(int serviciiFinalizate) {
        ServiciiFinalizate = serviciiFinalizate;
    }

    public ArrayList<Attachment2> getAttachment2List() {
        return Attachment2List;
    }

    public void setAttachment2List(ArrayList<Attachment2> attachment2List) {
        Attachment2List = attachment2List;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getToEmail() {
        return ToEmail;
    }

    public void setToEmail(String toEmail) {
        ToEmail = toEmail;
    }

    public Conversation2 getConversation2() {
        return Conversation2;
    }

    public void setConversation2(Conversation2 conversation2) {
        Conversation2 = conversation2;
    }

    public Message2 getMessage2() {
        return Message2;
    }

    public void setMessage2(Message2 message2) {
        Message2 = message2;
    }

    public ArrayList<Conversation2> getConversation2List() {
        return Conversation2List;
    }

    public void setConversation2List(ArrayList<Conversation2> conversation2List) {
        Conversation2List = conversation2List;
    }

    public ArrayList<Message2> getMessage2List() {
        return Message2List;
    }

    public void setMessage2List(ArrayList<Message2> message2List) {
        Message2List = message2List;
    }

    public ArrayList<Notification2> getNotification2List() {
        return Notification2List;
    }

    public void setNotification2List(ArrayList<Notification2> notification2List) {
        Notification2List = notification2List;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public User2 getUser() {
        return User;
    }

    public void setUser(User2 user) {
        User = user;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        ResponseMessage = responseMessage;
    }

    public String getMethodName() {
        return MethodName;
    }

    public void setMethodName(String methodName) {
        MethodName = methodName;
    }
}
