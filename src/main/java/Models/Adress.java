/*
 * Mutable holder for one address: text parts such as street, number, locality, region and country,
 * a free Text field, and a latitude/longitude pair. The accessors only read and write fields;
 * nothing validates or links them.
 */
package Models;

public class Adress {
    String Number;
    String Region;
    String Country;
    String FeatureName;
    String Locality;
    String Street;
    String Text;

    /**
     * Coordinates are doubles that default to 0.0, so an unset position reads as 0.0, 0.0 and
     * cannot be told apart from a real point there.
     */
    double Lat;
    double Lng;

    public String getFeatureName() {
        return FeatureName;
    }

    public void setFeatureName(String featureName) {
        FeatureName = featureName;
    }

    public String getLocality() {
        return Locality;
    }

    public void setLocality(String locality) {
        Locality = locality;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getRegion() {
        return Region;
    }

    public void setRegion(String region) {
        Region = region;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }
}
