/*
 * Declares paired realmGet$/realmSet$ accessors for the seven fields of an inquiry message:
 * content, media, kind, user, uuid, id and createAt.
 */
package io.realm;

public interface com_meltatec_teflylife_data_model_InquiryMessageRealmProxyInterface {
    public String realmGet$content();
    public void realmSet$content(String value);
    /**
     * Unlike the String and Date fields, media and user are typed as other model classes, Media
     * and User.
     */
    public com.meltatec.teflylife.data.model.Media realmGet$media();
    public void realmSet$media(com.meltatec.teflylife.data.model.Media value);
    public String realmGet$kind();
    public void realmSet$kind(String value);
    public com.meltatec.teflylife.data.model.User realmGet$user();
    public void realmSet$user(com.meltatec.teflylife.data.model.User value);
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public java.util.Date realmGet$createAt();
    public void realmSet$createAt(java.util.Date value);
}
