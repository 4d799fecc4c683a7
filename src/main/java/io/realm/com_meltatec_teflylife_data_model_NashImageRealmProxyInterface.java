/*
 * Declares Realm getter and setter pairs for a stored image record, covering remote URLs, local
 * file paths, pixel size, an md5 string and a deletion flag.
 */
package io.realm;

public interface com_meltatec_teflylife_data_model_NashImageRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$kind();
    public void realmSet$kind(String value);
    public String realmGet$localPath();
    public void realmSet$localPath(String value);
    public String realmGet$thumb();
    public void realmSet$thumb(String value);
    /**
     * Width and height are ints, while every other field apart from isDeleted is a String.
     */
    public int realmGet$width();
    public void realmSet$width(int value);
    public int realmGet$height();
    public void realmSet$height(int value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$localThumbnailPath();
    public void realmSet$localThumbnailPath(String value);
    /**
     * isDeleted is the only boolean, read and written through its own accessor pair.
     */
    public boolean realmGet$isDeleted();
    public void realmSet$isDeleted(boolean value);
    public String realmGet$md5();
    public void realmSet$md5(String value);
    public String realmGet$originalPath();
    public void realmSet$originalPath(String value);
}
