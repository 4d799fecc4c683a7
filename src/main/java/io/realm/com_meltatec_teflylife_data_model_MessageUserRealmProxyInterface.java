/*
 * Declares paired getters and setters for a stored message user's id, name and avatar strings.
 */
package io.realm;

public interface com_meltatec_teflylife_data_model_MessageUserRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
}
