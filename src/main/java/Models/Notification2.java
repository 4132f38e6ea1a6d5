/*
 * Notification record carried in SendReciveData2.Notification2List. Besides its ids, ObjectGuid,
 * UserGuid, type and message, it carries request and provider details: RequestGuid,
 * RequestDescription, ServiceTypeName, ProfName, LogoProf, Price, Durata and Rating.
 */
package Models;

import java.util.Date;

public class Notification2 {
    String Guid;
    Date AddingModifyingDate;
    String ObjectGuid;
    String UserGuid;
    String NotificationType;
    String NotificationMessage;

    String ProfName;
    /**
     * Noua and Trimisa are Boolean objects. Each is null when unset or absent from the JSON, and
     * Gson omits it from output while null. Unboxing a null into a boolean throws
     * NullPointerException.
     */
    Boolean Noua;
    Boolean Trimisa;

    String RequestGuid;
    String RequestDescription;
    String LogoProf;
    String ServiceTypeName;
    /**
     * Price and Rating are floats, so missing values read as 0.0 and are always serialized. A real
     * zero price cannot be told apart from an absent one.
     */
    float Price;
    /**
     * Durata is kept as free text, not as a number.
     */
    String Durata;
    float Rating;

    public String getDurata() {
        return Durata;
    }

    public void setDurata(String durata) {
        Durata = durata;
    }

    public String getRequestGuid() {
        return RequestGuid;
    }

    public void setRequestGuid(String requestGuid) {
        RequestGuid = requestGuid;
    }

    public String getNotificationMessage() {
        return NotificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        NotificationMessage = notificationMessage;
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

    public String getLogoProf() {
        return LogoProf;
    }

    public void setLogoProf(String logoProf) {
        LogoProf = logoProf;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    public float getRating() {
        return Rating;
    }

    public void setRating(float rating) {
        Rating = rating;
    }

    public String getProfName() {
        return ProfName;
    }

    public void setProfName(String profName) {
        ProfName = profName;
    }

    public Boolean getNoua() {
        return Noua;
    }

    public void setNoua(Boolean noua) {
        Noua = noua;
    }

    public Boolean getTrimisa() {
        return Trimisa;
    }

    public void setTrimisa(Boolean trimisa) {
        Trimisa = trimisa;
    }

    public String getNotificationType() {
        return NotificationType;
    }

    public void setNotificationType(String notificationType) {
        NotificationType = notificationType;
    }

    public String getUserGuid() {
        return UserGuid;
    }

    public void setUserGuid(String userGuid) {
        UserGuid = userGuid;
    }

    public String getObjectGuid() {
        return ObjectGuid;
    }

    public void setObjectGuid(String objectGuid) {
        ObjectGuid = objectGuid;
    }

    public Date getAddingModifyingDate() {
        return AddingModifyingDate;
    }
    public void setAddingModifyingDate(Date addingModifyingDate) {
        AddingModifyingDate = addingModifyingDate;
    }

    /**
     * Guid has only a getter here. It is filled by Gson's reflection or by code in the Models
     * package, which can reach the package-private field directly.
     */
    public String getGuid() {
        return Guid;
    }

}
