/*
 * Record tying a UserGuid, UserName and Email to a Date and the int PorniriAplicatie, with its own
 * Guid and modification date. It is sent singly as SendReciveData2.PorniriApp2 or in
 * PorniriAppList.
 */
package Models;

import java.util.Date;

public class PorniriApp2 {
    String Guid;
    Date AddingModifyingDate;

    String UserGuid;
    String UserName;
    String Email;
    Date Date;
    /**
     * PorniriAplicatie is a primitive int, so it defaults to 0 and Gson always writes it. The
     * field named Date still resolves as the java.util.Date type in the accessors' signatures.
     */
    int PorniriAplicatie;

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

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }

    public int getPorniriAplicatie() {
        return PorniriAplicatie;
    }

    public void setPorniriAplicatie(int porniriAplicatie) {
        PorniriAplicatie = porniriAplicatie;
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
