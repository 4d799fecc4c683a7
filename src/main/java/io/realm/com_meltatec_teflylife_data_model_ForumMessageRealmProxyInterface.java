/*
 * Declares the accessor pairs through which a forum message's stored properties are read and
 * written. Every property, from its ids and text fields to its timestamp, read flag and two linked
 * users, has one realmGet$ method and one realmSet$ method of the same type.
 */
package io.realm;

import com.meltatec.teflylife.data.model.MessageUser;

import java.util.Date;

public interface com_meltatec_teflylife_data_model_ForumMessageRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$commentId();
    public void realmSet$commentId(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$kind();
    public void realmSet$kind(String value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public String realmGet$postFirstPhotoUrl();
    public void realmSet$postFirstPhotoUrl(String value);
    public String realmGet$postVideoThumb();
    public void realmSet$postVideoThumb(String value);
    public String realmGet$postContent();
    public void realmSet$postContent(String value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public String realmGet$reply();
    public void realmSet$reply(String value);
    /**
     * isRead is a primitive boolean, so unlike the String, Date and MessageUser properties it can
     * never hold null.
     */
    public boolean realmGet$isRead();
    public void realmSet$isRead(boolean value);
    public MessageUser realmGet$user();
    public void realmSet$user(MessageUser value);
    public MessageUser realmGet$targetUser();
    public void realmSet$targetUser(MessageUser value);
}
