/*
 * Declares a Realm accessor contract for a user record, in which each of its 21 fields has a
 * realmGet$ reader and a realmSet$ writer of the same type. Nine fields are strings, five are ints
 * and four are booleans. One is a Date, and two hold Baby and LoginBindings objects from the data
 * model package.
 */
package io.realm;

import com.meltatec.teflylife.data.model.Baby;
import com.meltatec.teflylife.data.model.LoginBindings;

import java.util.Date;

public interface com_meltatec_teflylife_data_model_MySelfRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$token();
    public void realmSet$token(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    /**
     * Birthday is kept as a String, unlike createAt below, which is a Date.
     */
    public String realmGet$birthday();
    public void realmSet$birthday(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public String realmGet$avatarLocalPath();
    public void realmSet$avatarLocalPath(String value);
    public int realmGet$gender();
    public void realmSet$gender(int value);
    public String realmGet$roleGroup();
    public void realmSet$roleGroup(String value);
    public String realmGet$roleName();
    public void realmSet$roleName(String value);
    public int realmGet$followedCount();
    public void realmSet$followedCount(int value);
    public int realmGet$followCount();
    public void realmSet$followCount(int value);
    /**
     * These are two independent flags, so the avatar sync state can be set apart from isNeedSync.
     */
    public boolean realmGet$isNeedSync();
    public void realmSet$isNeedSync(boolean value);
    public boolean realmGet$isNeedSyncAvatar();
    public void realmSet$isNeedSyncAvatar(boolean value);
    public Baby realmGet$baby();
    public void realmSet$baby(Baby value);
    public boolean realmGet$isAnonymous();
    public void realmSet$isAnonymous(boolean value);
    public boolean realmGet$pushEnabled();
    public void realmSet$pushEnabled(boolean value);
    public int realmGet$forumPostCount();
    public void realmSet$forumPostCount(int value);
    public Date realmGet$createAt();
    public void realmSet$createAt(Date value);
    public LoginBindings realmGet$loginBindings();
    public void realmSet$loginBindings(LoginBindings value);
    /**
     * The uuid here is an int, whereas NashImage declares its uuid as a String.
     */
    public int realmGet$uuid();
    public void realmSet$uuid(int value);
}
