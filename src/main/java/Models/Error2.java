/*
 * Error record with a Guid, a modification date, the Date it occurred, the UserGuid it belongs to
 * and the message text. It is sent in SendReciveData2.Error2List.
 */
package Models;

import java.util.Date;

public class Error2 {
    String Guid;
    Date AddingModifyingDate;

    /**
     * The field is named Date, like its type. In type positions, such as the getter's return type,
     * the name still means java.util.Date.
     */
    Date Date;
    String UserGuid;
    String ErrorMessage;

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }

    public String getUserGuid() {
        return UserGuid;
    }

    public void setUserGuid(String userGuid) {
        UserGuid = userGuid;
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
