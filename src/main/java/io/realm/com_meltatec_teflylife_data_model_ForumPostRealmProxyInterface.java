/*
 * Declares the accessor pairs for a forum post's stored properties, each read by a realmGet$
 * method and written by a realmSet$ method of the same type, covering ids, text, creation time,
 * attached media, vote items and sync fields.
 */
package io.realm;

import com.meltatec.teflylife.data.model.ForumVoteItem;
import com.meltatec.teflylife.data.model.NashImage;
import com.meltatec.teflylife.ui.video.bean.NashVideo;

import java.util.Date;

public interface com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$topicId();
    public void realmSet$topicId(String value);
    public String realmGet$kind();
    public void realmSet$kind(String value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public Date realmGet$createAt();
    public void realmSet$createAt(Date value);
    /**
     * photos, videos and voteItems are RealmList collections, so one post can hold any number of
     * each.
     */
    public RealmList<NashImage> realmGet$photos();
    public void realmSet$photos(RealmList<NashImage> value);
    public RealmList<NashVideo> realmGet$videos();
    public void realmSet$videos(RealmList<NashVideo> value);
    public RealmList<ForumVoteItem> realmGet$voteItems();
    public void realmSet$voteItems(RealmList<ForumVoteItem> value);
    public String realmGet$syncStatus();
    public void realmSet$syncStatus(String value);
    /**
     * uploadFrom is a boxed Integer, so unlike a primitive int it may be null.
     */
    public Integer realmGet$uploadFrom();
    public void realmSet$uploadFrom(Integer value);
}
