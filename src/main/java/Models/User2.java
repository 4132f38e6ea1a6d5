/*
 * User record used across the models: sent as SendReciveData2.User, inside UsersList and
 * User2List, and nested in Conversation2.Users. It mixes identity and contact data, profile text
 * and images, a location, notification settings and counters, ban dates and a GCMToken. Gson reads
 * and writes all of them under their exact field names.
 */
package Models;

import java.util.Date;

public class User2 {
    String Guid;
    Date AddingModifyingDate;

    String Email;
    /**
     * Password is held as a String and is serialized with the rest of the object whenever a User2
     * is sent.
     */
    String Password;
    String Phone;
    String LastName;
    String FirstName;
    String UserType;
    String PhoneCountryNumber;
    String UserDescription;
    String LogoImage;
    /**
     * TermsCheck and Online are Boolean objects, so each can be null as well as true or false.
     * Gson omits a null on output, and unboxing a null throws NullPointerException.
     */
    Boolean TermsCheck;
    float Rating;
    Date CreationDate;
    /**
     * Location is stored as two floats, while Adress uses doubles for Lat and Lng. Copying from
     * Adress needs a cast and loses precision beyond a float's roughly seven significant digits:
     * 44.4267674, for example, becomes about 44.42677.
     */
    float LocationLat;
    float LocationLng;
    String BuletinImage;
    /**
     * KmNotificari, NewNotificationClient and NewNotificationMessagesClient are ints that default
     * to 0 and are always serialized.
     */
    int KmNotificari;
    Boolean Online;
    String AboutYou;

    int NewNotificationClient;
    int NewNotificationMessagesClient;

    String ExperientaProfesionala;
    /**
     * Adress here is a plain String, not the Adress class from this package.
     */
    String Adress;
    /**
     * ToDateBan and FromDateBan are separate Dates; nothing in this class compares them or derives
     * any state from them.
     */
    Date ToDateBan;
    Date FromDateBan;


    String GCMToken;

    public String getGCMToken() {
        return GCMToken;
    }

    public void setGCMToken(String GCMToken) {
        // The parameter has the same name as the field, so this. is needed; without it the
        // assignment would set the parameter to itself.
        this.GCMToken = GCMToken;
    }

    public Date getFromDateBan() {
        return FromDateBan;
    }

    public void setFromDateBan(Date fromDateBan) {
        FromDateBan = fromDateBan;
    }

    public Date getToDateBan() {
        return ToDateBan;
    }

    public void setToDateBan(Date toDateBan) {
        ToDateBan = toDateBan;
    }

    public String getAdress() {
        return Adress;
    }

    public void setAdress(String adress) {
        Adress = adress;
    }

    public String getExperientaProfesionala() {
        return ExperientaProfesionala;
    }

    public void setExperientaProfesionala(String experientaProfesionala) {
        ExperientaProfesionala = experientaProfesionala;
    }

    public int getNewNotificationMessagesClient() {
        return NewNotificationMessagesClient;
    }

    public void setNewNotificationMessagesClient(int newNotificationMessagesClient) {
        NewNotificationMessagesClient = newNotificationMessagesClient;
    }

    public int getNewNotificationClient() {
        return NewNotificationClient;
    }

    public void setNewNotificationClient(int newNotificationClient) {
        NewNotificationClient = newNotificationClient;
    }

    public String getAboutYou() {
        return AboutYou;
    }

    public void setAboutYou(String aboutYou) {
        AboutYou = aboutYou;
    }

    public Boolean getOnline() {
        return Online;
    }

    public void setOnline(Boolean online) {
        Online = online;
    }

    public int getKmNotificari() {
        return KmNotificari;
    }

    public void setKmNotificari(int kmNotificari) {
        KmNotificari = kmNotificari;
    }

    public String getBuletinImage() {
        return BuletinImage;
    }

    public void setBuletinImage(String buletinImage) {
        BuletinImage = buletinImage;
    }

    public float getLocationLng() {
        return LocationLng;
    }

    public void setLocationLng(float locationLng) {
        LocationLng = locationLng;
    }

    public float getLocationLat() {
        return LocationLat;
    }

    public void setLocationLat(float locationLat) {
        LocationLat = locationLat;
    }

    public Date getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(Date creationDate) {
        CreationDate = creationDate;
    }

    public float getRating() {
        return Rating;
    }

    public void setRating(float rating) {
        Rating = rating;
    }

    public Boolean getTermsCheck() {
        return TermsCheck;
    }

    public void setTermsCheck(Boolean termsCheck) {
        TermsCheck = termsCheck;
    }

    public String getLogoImage() {
        return LogoImage;
    }

    public void setLogoImage(String logoImage) {
        LogoImage = logoImage;
    }

    public String getUserDescription() {
        return UserDescription;
    }

    public void setUserDescription(String userDescription) {
        UserDescription = userDescription;
    }

    public String getPhoneCountryNumber() {
        return PhoneCountryNumber;
    }

    public void setPhoneCountryNumber(String phoneCountryNumber) {
        PhoneCountryNumber = phoneCountryNumber;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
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
