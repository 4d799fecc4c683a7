/*
 * Declares getter and setter pairs for a media record's string id, kind, uuid and two cover URLs,
 * and its integer width and height.
 */
package io.realm;

public interface com_meltatec_teflylife_data_model_MediaRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$kind();
    public int realmGet$width();
    public int realmGet$height();
    /**
     * Here uuid is a String, not an int as in the login bindings.
     */
    public String realmGet$uuid();
    public String realmGet$coverBigUrl();
    public String realmGet$coverOriginUrl();
    public void realmSet$id(String value);
    public void realmSet$kind(String value);
    public void realmSet$width(int value);
    public void realmSet$height(int value);
    public void realmSet$uuid(String value);
    public void realmSet$coverBigUrl(String value);
    public void realmSet$coverOriginUrl(String value);
}
