/*
 * Declares getter and setter pairs for an integer uuid and two boolean flags, google and facebook.
 */
package io.realm;

public interface com_meltatec_teflylife_data_model_LoginBindingsRealmProxyInterface {
    public int realmGet$uuid();
    public boolean realmGet$google();
    public boolean realmGet$facebook();
    public void realmSet$uuid(int value);
    public void realmSet$google(boolean value);
    public void realmSet$facebook(boolean value);
}
