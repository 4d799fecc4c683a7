/*
 * Backs the ForumPost model with a stored Realm row: a proxy instance reads and writes each field
 * straight through that row, using column indices held in ForumPostColumnInfo and a ProxyState
 * taken from BaseRealm's object context. Static helpers move data the other way: JSON objects and
 * streams become stored posts, unmanaged posts are copied in or merged by their uuid primary key,
 * posts are bulk-inserted as raw rows, and stored posts are copied back out to unmanaged objects
 * up to a chosen depth. The three link lists, photos, voteItems and videos, are handed element by
 * element to the matching proxy class with the same cache map, so an object reached twice maps to
 * one row. Code that builds a proxy first loads the realm, row and column info into the object
 * context, constructs, and then clears the context.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.meltatec.teflylife.data.model.ForumPost;
import com.meltatec.teflylife.data.model.ForumVoteItem;
import com.meltatec.teflylife.data.model.NashImage;
import com.meltatec.teflylife.ui.video.bean.NashVideo;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class com_meltatec_teflylife_data_model_ForumPostRealmProxy extends ForumPost
    implements RealmObjectProxy, com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface {

    /**
     * Keeps the column index of every ForumPost field for one schema, so accessors find a column
     * by a stored long instead of by name; an instance is either resolved from a schema or copied
     * from another ColumnInfo.
     */
    static final class ForumPostColumnInfo extends ColumnInfo {
        long uuidIndex;
        long idIndex;
        long contentIndex;
        long topicIdIndex;
        long photosIndex;
        long voteItemsIndex;
        long createAtIndex;
        long kindIndex;
        long uploadFromIndex;
        long syncStatusIndex;
        long videosIndex;
        /**
         * Highest column index the schema reports; copy and update pass it to OsObjectBuilder when
         * they collect a row's values.
         */
        long maxColumnIndexValue;

        /**
         * Resolves every column of the stored ForumPost class in the given schema and keeps the
         * resulting indices in the fields above.
         */
        ForumPostColumnInfo(OsSchemaInfo schemaInfo) {
            // Reserves room for the eleven columns registered below, one for each persisted field.
            super(11);
            // The class name looked up here must match the one used in
            // createExpectedObjectSchemaInfo and getSimpleClassName, or there is no stored class
            // to resolve the columns against.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ForumPost");
            // Each call passes the field name twice, as the Java name and as the stored column
            // name, and returns the column index that the accessors use afterwards.
            this.uuidIndex = addColumnDetails("uuid", "uuid", objectSchemaInfo);
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.contentIndex = addColumnDetails("content", "content", objectSchemaInfo);
            this.topicIdIndex = addColumnDetails("topicId", "topicId", objectSchemaInfo);
            this.photosIndex = addColumnDetails("photos", "photos", objectSchemaInfo);
            this.voteItemsIndex = addColumnDetails("voteItems", "voteItems", objectSchemaInfo);
            this.createAtIndex = addColumnDetails("createAt", "createAt", objectSchemaInfo);
            this.kindIndex = addColumnDetails("kind", "kind", objectSchemaInfo);
            this.uploadFromIndex = addColumnDetails("uploadFrom", "uploadFrom", objectSchemaInfo);
            this.syncStatusIndex = addColumnDetails("syncStatus", "syncStatus", objectSchemaInfo);
            this.videosIndex = addColumnDetails("videos", "videos", objectSchemaInfo);
            // Read last, after all columns are registered, from the same object schema the indices
            // came from.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor: the base constructor takes over the shared state of src, then
         * copy(src, this) fills the eleven index fields and maxColumnIndexValue.
         */
        ForumPostColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a new instance holding the same indices, built through the copy constructor, so
         * later changes to one instance do not reach the other.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ForumPostColumnInfo(this, mutable);
        }

        /**
         * Copies each index field from src to dst; both arguments must really be
         * ForumPostColumnInfo or the casts throw ClassCastException. A field added to this class
         * also needs a line here, otherwise copies keep the default 0 for it.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ForumPostColumnInfo src = (ForumPostColumnInfo) rawSrc;
            final ForumPostColumnInfo dst = (ForumPostColumnInfo) rawDst;
            dst.uuidIndex = src.uuidIndex;
            dst.idIndex = src.idIndex;
            dst.contentIndex = src.contentIndex;
            dst.topicIdIndex = src.topicIdIndex;
            dst.photosIndex = src.photosIndex;
            dst.voteItemsIndex = src.voteItemsIndex;
            dst.createAtIndex = src.createAtIndex;
            dst.kindIndex = src.kindIndex;
            dst.uploadFromIndex = src.uploadFromIndex;
            dst.syncStatusIndex = src.syncStatusIndex;
            dst.videosIndex = src.videosIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Column indices for this proxy's row; filled in realm$injectObjectContext from the context,
     * never by the constructor itself.
     */
    private ForumPostColumnInfo columnInfo;
    /**
     * Realm, row and construction flags of this proxy; null until realm$injectObjectContext runs,
     * and every accessor dereferences it.
     */
    private ProxyState<ForumPost> proxyState;
    /**
     * Cached wrapper around the photos link list, built on the first realmGet$photos call and
     * handed back unchanged on later calls.
     */
    private RealmList<NashImage> photosRealmList;
    /**
     * Cached wrapper around the voteItems link list, built lazily by realmGet$voteItems.
     */
    private RealmList<ForumVoteItem> voteItemsRealmList;
    /**
     * Cached wrapper around the videos link list, built lazily by realmGet$videos.
     */
    private RealmList<NashVideo> videosRealmList;

    /**
     * The helpers in this class load the realm, row and column info into BaseRealm.objectContext
     * right before calling new, and proxyState is expected to hold them by the time this body
     * runs; marking construction finished makes every setter stop taking its under-construction
     * branch.
     */
    com_meltatec_teflylife_data_model_ForumPostRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Reads the realm, row, column info and construction flags from the context the caller filled
     * just before construction. The null check turns a second call into a no-op, so the first row
     * bound to this proxy stays bound.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ForumPostColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ForumPost>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // These two values steer the setters while construction is still open: acceptDefaultValue
        // decides whether writes made then reach the row at all, and the exclude list names link
        // fields that those writes must leave alone.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Calls checkIfValid before reading, which throws when the realm can no longer be used; every
     * accessor below starts with the same check before it touches the row.
     */
    @SuppressWarnings("cast")
    public String realmGet$uuid() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uuidIndex);
    }

    /**
     * The uuid is written once, when the row is created by createObjectInternal or
     * OsObject.createRowWithPrimaryKey, so a value set during construction is dropped, and any
     * later call throws RealmException after the validity check even if the new value equals the
     * stored one.
     */
    public void realmSet$uuid(String value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // This is the primary key of the object which is not allowed to update.
        proxyState.getRealm$realm().checkIfValid();
        throw new io.realm.exceptions.RealmException("Primary key field 'uuid' cannot be changed after object was created.");
    }

    /**
     * Reads the id column as a string from the bound row.
     */
    @SuppressWarnings("cast")
    public String realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    /**
     * Two write paths: during construction a value is written only if the context accepts default
     * values, and then through the row's Table with the row index and a trailing true flag; after
     * construction it checks validity and writes through the Row. A null value stores a null in
     * the column on both paths.
     */
    public void realmSet$id(String value) {
        if (proxyState.isUnderConstruction()) {
            // With defaults not accepted, a value assigned while the object is still being built
            // is discarded and the row keeps whatever it already held.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.idIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.idIndex, row$realm.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.idIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.idIndex, value);
        }
    }

    /**
     * Reads the content column as a string from the bound row.
     */
    @SuppressWarnings("cast")
    public String realmGet$content() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.contentIndex);
    }

    /**
     * Same two-path write as realmSet$id, aimed at the content column; null stores a null.
     */
    public void realmSet$content(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.contentIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.contentIndex, row$realm.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.contentIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.contentIndex, value);
        }
    }

    /**
     * Reads the topicId column as a string from the bound row.
     */
    @SuppressWarnings("cast")
    public String realmGet$topicId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topicIdIndex);
    }

    /**
     * Same two-path write as realmSet$id, aimed at the topicId column; null stores a null.
     */
    public void realmSet$topicId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.topicIdIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.topicIdIndex, row$realm.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topicIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topicIdIndex, value);
        }
    }

    /**
     * Wraps the row's link list only once; later calls return the same RealmList object, so
     * changes made through any returned reference are seen by all of them. The validity check
     * still runs on every call, cache hits included.
     */
    public RealmList<NashImage> realmGet$photos() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (photosRealmList != null) {
            return photosRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.photosIndex);
            photosRealmList = new RealmList<NashImage>(NashImage.class, osList, proxyState.getRealm$realm());
            return photosRealmList;
        }
    }

    /**
     * Replaces the stored photos links with the given list. During construction it first honours
     * acceptDefaultValue and the exclude list, then swaps an unmanaged list for one whose items
     * all have rows, copying each unmanaged NashImage in with copyToRealm and keeping managed
     * items and null entries as they are.
     */
    public void realmSet$photos(RealmList<NashImage> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject puts "photos" on this list whenever its JSON carries
            // the key, so a list assigned during construction is not written before the JSON
            // values are applied.
            if (proxyState.getExcludeFields$realm().contains("photos")) {
                return;
            }
            // A managed list already refers to stored rows, so only an unmanaged list needs its
            // items copied into the realm.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<NashImage> original = value;
                value = new RealmList<NashImage>();
                for (NashImage item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // From here both paths store links by row index, so each element must be a managed object;
        // checkValidObject runs on every element before its row index is read.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.photosIndex);
        // Lists of equal length are updated element by element.
        if (value != null && value.size() == osList.size()) {
            // Example: a stored list of 3 and a new list of 3 overwrite slots 0 to 2 in place; a
            // new list of 2 takes the else branch, which empties the stored list and appends two
            // links.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                NashImage linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // The list is emptied before the null test, so passing null leaves an empty link list
            // rather than the old links.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                NashImage linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Same lazy wrapping and caching as realmGet$photos, for the voteItems link list.
     */
    public RealmList<ForumVoteItem> realmGet$voteItems() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (voteItemsRealmList != null) {
            return voteItemsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.voteItemsIndex);
            voteItemsRealmList = new RealmList<ForumVoteItem>(ForumVoteItem.class, osList, proxyState.getRealm$realm());
            return voteItemsRealmList;
        }
    }

    /**
     * Same steps as realmSet$photos for ForumVoteItem links: construction-time defaults are
     * checked against the "voteItems" exclude entry, unmanaged items are copied in, then links are
     * overwritten in place or the list is rebuilt.
     */
    public void realmSet$voteItems(RealmList<ForumVoteItem> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("voteItems")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ForumVoteItem> original = value;
                value = new RealmList<ForumVoteItem>();
                for (ForumVoteItem item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.voteItemsIndex);
        // Lists of equal length are updated element by element.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ForumVoteItem linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ForumVoteItem linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Checks isNull first so an unset column comes back as null instead of asking getDate for a
     * value.
     */
    public Date realmGet$createAt() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.createAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.createAtIndex);
    }

    /**
     * Same two-path write as realmSet$id, storing a Date; null stores a null in the column.
     */
    public void realmSet$createAt(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.createAtIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setDate(columnInfo.createAtIndex, row$realm.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.createAtIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.createAtIndex, value);
        }
    }

    /**
     * Reads the kind column as a string from the bound row.
     */
    @SuppressWarnings("cast")
    public String realmGet$kind() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.kindIndex);
    }

    /**
     * Same two-path write as realmSet$id, aimed at the kind column; null stores a null.
     */
    public void realmSet$kind(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.kindIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.kindIndex, row$realm.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.kindIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.kindIndex, value);
        }
    }

    /**
     * getLong returns a primitive, so null has to be detected with isNull before reading. The
     * narrowing cast back to int keeps the value, because every writer in this class stores the
     * value of an Integer.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$uploadFrom() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.uploadFromIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.uploadFromIndex);
    }

    /**
     * Stores the Integer's int value in the integer column; null stores a null rather than 0,
     * which the getter then returns as null.
     */
    public void realmSet$uploadFrom(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.uploadFromIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setLong(columnInfo.uploadFromIndex, row$realm.getIndex(), value.intValue(), true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.uploadFromIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.uploadFromIndex, value.intValue());
        }
    }

    /**
     * Reads the syncStatus column as a string from the bound row.
     */
    @SuppressWarnings("cast")
    public String realmGet$syncStatus() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.syncStatusIndex);
    }

    /**
     * Same two-path write as realmSet$id, aimed at the syncStatus column; null stores a null.
     */
    public void realmSet$syncStatus(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.syncStatusIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.syncStatusIndex, row$realm.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.syncStatusIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.syncStatusIndex, value);
        }
    }

    /**
     * Same lazy wrapping and caching as realmGet$photos, for the videos link list.
     */
    public RealmList<NashVideo> realmGet$videos() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (videosRealmList != null) {
            return videosRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.videosIndex);
            videosRealmList = new RealmList<NashVideo>(NashVideo.class, osList, proxyState.getRealm$realm());
            return videosRealmList;
        }
    }

    /**
     * Same steps as realmSet$photos for NashVideo links, with "videos" as the exclude entry
     * checked during construction.
     */
    public void realmSet$videos(RealmList<NashVideo> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("videos")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<NashVideo> original = value;
                value = new RealmList<NashVideo>();
                for (NashVideo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.videosIndex);
        // Lists of equal length are updated element by element.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                NashVideo linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                NashVideo linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Returns the schema built once in the static initializer; every call returns that same
     * instance.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a new ForumPostColumnInfo by resolving every field's column in the given schema.
     */
    public static ForumPostColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ForumPostColumnInfo(schemaInfo);
    }

    /**
     * Stored class name; ClassNameHelper, the column lookup and the schema builder all use the
     * same literal and must stay equal to it.
     */
    public static String getSimpleClassName() {
        return "ForumPost";
    }

    /**
     * Exposes the stored class name as a compile-time constant.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "ForumPost";
    }

    /**
     * Writes one JSON object into the realm and returns the managed post. With update true it
     * first looks for a row with the same uuid and reuses it; otherwise, or when nothing matches,
     * it creates a new row keyed by the JSON uuid. Then every key present in the JSON is applied
     * through the setters, while absent keys leave their columns untouched.
     */
    @SuppressWarnings("cast")
    public static ForumPost createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 3 matches the three link-list fields that may be put on the exclude list below.
        final List<String> excludeFields = new ArrayList<String>(3);
        com_meltatec_teflylife_data_model_ForumPostRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(ForumPost.class);
            long pkColumnIndex = ((ForumPostColumnInfo) realm.getSchema().getColumnInfo(ForumPost.class)).uuidIndex;
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is true for an explicit null and also for a missing key, so JSON
            // without "uuid" searches for a row whose uuid is null; if none is found, the create
            // step below rejects the object for lacking the key.
            if (json.isNull("uuid")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is filled only for the constructor call and cleared in finally, so a
                // failure during construction does not leave this row in the context for the next
                // proxy.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(ForumPost.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_meltatec_teflylife_data_model_ForumPostRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched. Link lists present in the JSON go on the
        // exclude list so construction-time defaults leave them alone; they are filled from the
        // JSON further down.
        if (obj == null) {
            if (json.has("photos")) {
                excludeFields.add("photos");
            }
            if (json.has("voteItems")) {
                excludeFields.add("voteItems");
            }
            if (json.has("videos")) {
                excludeFields.add("videos");
            }
            // The new row receives its uuid at creation, which is why realmSet$uuid never has to
            // write it; an explicit null uuid creates the row with a null key.
            if (json.has("uuid")) {
                if (json.isNull("uuid")) {
                    obj = (io.realm.com_meltatec_teflylife_data_model_ForumPostRealmProxy) realm.createObjectInternal(ForumPost.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_meltatec_teflylife_data_model_ForumPostRealmProxy) realm.createObjectInternal(ForumPost.class, json.getString("uuid"), true, excludeFields);
                }
            } else {
                // A missing key fails here, after any update lookup and before any field has been
                // written.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uuid'.");
            }
        }
        // From here the steps are the same for a reused or a new row: has() selects which keys to
        // touch, and isNull() chooses a null write over a typed read.
        if (json.has("id")) {
            if (json.isNull("id")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$id(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$id((String) json.getString("id"));
            }
        }
        if (json.has("content")) {
            if (json.isNull("content")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$content(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$content((String) json.getString("content"));
            }
        }
        if (json.has("topicId")) {
            if (json.isNull("topicId")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$topicId(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$topicId((String) json.getString("topicId"));
            }
        }
        // A present non-null array replaces the list contents: the list is cleared, then each
        // element is created or updated by the NashImage proxy with the same update flag and
        // appended in array order, so an array of two objects leaves exactly two links.
        if (json.has("photos")) {
            if (json.isNull("photos")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$photos(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$photos().clear();
                JSONArray array = json.getJSONArray("photos");
                for (int i = 0; i < array.length(); i++) {
                    NashImage item = com_meltatec_teflylife_data_model_NashImageRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$photos().add(item);
                }
            }
        }
        // Same replacement as photos, with elements built by the ForumVoteItem proxy using the
        // same update flag.
        if (json.has("voteItems")) {
            if (json.isNull("voteItems")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$voteItems(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$voteItems().clear();
                JSONArray array = json.getJSONArray("voteItems");
                for (int i = 0; i < array.length(); i++) {
                    ForumVoteItem item = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$voteItems().add(item);
                }
            }
        }
        if (json.has("createAt")) {
            if (json.isNull("createAt")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$createAt(null);
            } else {
                // A string value is parsed by JsonUtils.stringToDate; any other value is read with
                // getLong as milliseconds since the epoch, so 1000 becomes one second after the
                // epoch.
                Object timestamp = json.get("createAt");
                if (timestamp instanceof String) {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$createAt(JsonUtils.stringToDate((String) timestamp));
                } else {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$createAt(new Date(json.getLong("createAt")));
                }
            }
        }
        if (json.has("kind")) {
            if (json.isNull("kind")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$kind(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$kind((String) json.getString("kind"));
            }
        }
        // getInt reads the number, which then goes through realmSet$uploadFrom boxed as an
        // Integer.
        if (json.has("uploadFrom")) {
            if (json.isNull("uploadFrom")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$uploadFrom(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$uploadFrom((int) json.getInt("uploadFrom"));
            }
        }
        if (json.has("syncStatus")) {
            if (json.isNull("syncStatus")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$syncStatus(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$syncStatus((String) json.getString("syncStatus"));
            }
        }
        // Same replacement as photos, with elements built by the NashVideo proxy using the same
        // update flag.
        if (json.has("videos")) {
            if (json.isNull("videos")) {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$videos(null);
            } else {
                ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$videos().clear();
                JSONArray array = json.getJSONArray("videos");
                for (int i = 0; i < array.length(); i++) {
                    NashVideo item = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$videos().add(item);
                }
            }
        }
        // Returns the proxy itself, so later changes made through it write straight to the row.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new unmanaged ForumPost, then copies it into
     * the realm in one step at the end. Keys may arrive in any order, and unknown keys are skipped
     * with skipValue so the reader stays positioned on the next name.
     */
    @TargetApi(11)
    public static ForumPost createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final ForumPost obj = new ForumPost();
        reader.beginObject();
        // Records whether the key was seen at all; an explicit null still counts, so only an
        // absent key is rejected once the object ends.
        boolean hasUuid = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uuid")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$uuid((String) reader.nextString());
                } else {
                    // A null token still has to be consumed before the next nextName call, which
                    // is why skipValue comes before every null write in this loop.
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$uuid(null);
                }
                hasUuid = true;
            } else if (name.equals("id")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$id((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$id(null);
                }
            } else if (name.equals("content")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$content((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$content(null);
                }
            } else if (name.equals("topicId")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$topicId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$topicId(null);
                }
            } else if (name.equals("photos")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$photos(null);
                } else {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$photos(new RealmList<NashImage>());
                    // The list is set first so the appends that follow have a target; each array
                    // element is read by the NashImage proxy's own stream reader and appended in
                    // order until the array ends.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        NashImage item = com_meltatec_teflylife_data_model_NashImageRealmProxy.createUsingJsonStream(realm, reader);
                        ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$photos().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("voteItems")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$voteItems(null);
                } else {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$voteItems(new RealmList<ForumVoteItem>());
                    // Same array handling as photos, with elements read by the ForumVoteItem
                    // proxy's stream reader.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ForumVoteItem item = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.createUsingJsonStream(realm, reader);
                        ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$voteItems().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("createAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$createAt(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Only timestamps of 0 or more are stored: 1000 becomes one second after the
                    // epoch, while -5 is read and dropped, leaving createAt as the new ForumPost
                    // holds it.
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$createAt(new Date(timestamp));
                    }
                } else {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$createAt(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("kind")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$kind((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$kind(null);
                }
            } else if (name.equals("uploadFrom")) {
                // nextInt reads the number; a null token instead stores null through
                // realmSet$uploadFrom.
                if (reader.peek() != JsonToken.NULL) {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$uploadFrom((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$uploadFrom(null);
                }
            } else if (name.equals("syncStatus")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$syncStatus((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$syncStatus(null);
                }
            } else if (name.equals("videos")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$videos(null);
                } else {
                    ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmSet$videos(new RealmList<NashVideo>());
                    // Same array handling as photos, with elements read by the NashVideo proxy's
                    // stream reader.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        NashVideo item = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.createUsingJsonStream(realm, reader);
                        ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) obj).realmGet$videos().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown keys are skipped as whole values, nested objects and arrays included.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked after endObject, so the whole object has been consumed from the stream before
        // the error is raised.
        if (!hasUuid) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uuid'.");
        }
        // copyToRealm stores the post with its uuid and the result is the managed copy, not obj.
        return realm.copyToRealm(obj);
    }

    /**
     * Wraps an existing row in a new proxy: the context carries the realm, row and this class's
     * column info into the constructor and is cleared straight after, so it serves only this one
     * construction.
     */
    private static com_meltatec_teflylife_data_model_ForumPostRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(ForumPost.class), false, Collections.<String>emptyList());
        com_meltatec_teflylife_data_model_ForumPostRealmProxy proxyObject = new com_meltatec_teflylife_data_model_ForumPostRealmProxy();
        objectContext.clear();
        return proxyObject;
    }

    /**
     * Returns the managed counterpart of object. An object already managed by a realm at the same
     * path is returned unchanged, and one from a realm on another thread is rejected. Otherwise
     * the cache is consulted, and with update true an existing row with the same uuid is reused
     * and overwritten by update(); every other case goes to copy(), which creates a new row.
     */
    public static ForumPost copyOrUpdate(Realm realm, ForumPostColumnInfo columnInfo, ForumPost object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Same thread but a different path means the object belongs to another realm file, so
            // it falls through and is copied like an unmanaged object.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to proxies already produced during this copy, so an object
        // reached twice, for example through two lists, ends up as one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ForumPost) cachedRealmObject;
        }

        io.realm.com_meltatec_teflylife_data_model_ForumPostRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ForumPost.class);
            long pkColumnIndex = columnInfo.uuidIndex;
            String value = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uuid();
            long rowIndex = Table.NO_MATCH;
            // A null uuid is searched as a null key, matching how the row would have been created
            // with a null primary key.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (rowIndex != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_meltatec_teflylife_data_model_ForumPostRealmProxy();
                    // Cached before update() runs, so any reference back to this source during the
                    // nested copies resolves to the same proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                // No row with this uuid yet, so the object is created instead; copy() still
                // receives the caller's update flag for the nested items.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, (ForumPost) object, cache, flags);
        } else {
            return copy(realm, columnInfo, (ForumPost) object, update, cache, flags);
        }
    }

    /**
     * Creates a new row for newObject: the scalar fields go through OsObjectBuilder in a single
     * createNewObject call, then the three link lists are filled on the new proxy. Nested items
     * already in the cache are linked directly, and the rest go through their own copyOrUpdate
     * with this call's update flag.
     */
    public static ForumPost copy(Realm realm, ForumPostColumnInfo columnInfo, ForumPost newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ForumPost) cachedRealmObject;
        }

        com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface realmObjectSource = (com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) newObject;

        Table table = realm.getTable(ForumPost.class);
        // The builder is sized by maxColumnIndexValue, and the import flags are passed on to it
        // unchanged.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        builder.addString(columnInfo.uuidIndex, realmObjectSource.realmGet$uuid());
        builder.addString(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addString(columnInfo.contentIndex, realmObjectSource.realmGet$content());
        builder.addString(columnInfo.topicIdIndex, realmObjectSource.realmGet$topicId());
        builder.addDate(columnInfo.createAtIndex, realmObjectSource.realmGet$createAt());
        builder.addString(columnInfo.kindIndex, realmObjectSource.realmGet$kind());
        builder.addInteger(columnInfo.uploadFromIndex, realmObjectSource.realmGet$uploadFrom());
        builder.addString(columnInfo.syncStatusIndex, realmObjectSource.realmGet$syncStatus());

        // The row is created from the scalar values alone; the link lists are written afterwards
        // through the new proxy's list getters.
        com_meltatec_teflylife_data_model_ForumPostRealmProxy realmObjectCopy = newProxyInstance(realm, builder.createNewObject());
        // Cached before the lists are filled, so a nested item that links back to this source
        // finds the copy instead of producing a second row.
        cache.put(newObject, realmObjectCopy);

        RealmList<NashImage> photosList = realmObjectSource.realmGet$photos();
        // A null source list leaves the new row's list as created; otherwise it is emptied and the
        // source items are appended in order.
        if (photosList != null) {
            RealmList<NashImage> photosRealmList = realmObjectCopy.realmGet$photos();
            photosRealmList.clear();
            for (int i = 0; i < photosList.size(); i++) {
                NashImage photosItem = photosList.get(i);
                NashImage cachephotos = (NashImage) cache.get(photosItem);
                if (cachephotos != null) {
                    photosRealmList.add(cachephotos);
                } else {
                    photosRealmList.add(com_meltatec_teflylife_data_model_NashImageRealmProxy.copyOrUpdate(realm, (com_meltatec_teflylife_data_model_NashImageRealmProxy.NashImageColumnInfo) realm.getSchema().getColumnInfo(NashImage.class), photosItem, update, cache, flags));
                }
            }
        }

        RealmList<ForumVoteItem> voteItemsList = realmObjectSource.realmGet$voteItems();
        if (voteItemsList != null) {
            RealmList<ForumVoteItem> voteItemsRealmList = realmObjectCopy.realmGet$voteItems();
            voteItemsRealmList.clear();
            for (int i = 0; i < voteItemsList.size(); i++) {
                ForumVoteItem voteItemsItem = voteItemsList.get(i);
                ForumVoteItem cachevoteItems = (ForumVoteItem) cache.get(voteItemsItem);
                if (cachevoteItems != null) {
                    voteItemsRealmList.add(cachevoteItems);
                } else {
                    voteItemsRealmList.add(com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.copyOrUpdate(realm, (com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.ForumVoteItemColumnInfo) realm.getSchema().getColumnInfo(ForumVoteItem.class), voteItemsItem, update, cache, flags));
                }
            }
        }

        RealmList<NashVideo> videosList = realmObjectSource.realmGet$videos();
        if (videosList != null) {
            RealmList<NashVideo> videosRealmList = realmObjectCopy.realmGet$videos();
            videosRealmList.clear();
            for (int i = 0; i < videosList.size(); i++) {
                NashVideo videosItem = videosList.get(i);
                NashVideo cachevideos = (NashVideo) cache.get(videosItem);
                if (cachevideos != null) {
                    videosRealmList.add(cachevideos);
                } else {
                    videosRealmList.add(com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.copyOrUpdate(realm, (com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.NashVideoColumnInfo) realm.getSchema().getColumnInfo(NashVideo.class), videosItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Adds one post as a new row and returns its row index, working on the table's native pointer
     * and row indices rather than on proxy objects. A post already managed in this realm file just
     * returns its row index, and a uuid that already has a row throws through
     * throwDuplicatePrimaryKeyException, so insert never overwrites a row.
     */
    public static long insert(Realm realm, ForumPost object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(ForumPost.class);
        long tableNativePtr = table.getNativePtr();
        ForumPostColumnInfo columnInfo = (ForumPostColumnInfo) realm.getSchema().getColumnInfo(ForumPost.class);
        long pkColumnIndex = columnInfo.uuidIndex;
        String primaryKeyValue = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uuid();
        long rowIndex = Table.NO_MATCH;
        // A null uuid is looked up as a null key, so a second post with a null uuid also counts as
        // a duplicate.
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // The row is created with its uuid already set, so the key column needs no later
            // write.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before the nested inserts, so an item linking back to this post reuses this row
        // index instead of inserting again.
        cache.put(object, rowIndex);
        // Only non-null values are written here; for a null value the column keeps what the
        // freshly created row holds.
        String realmGet$id = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$id();
        if (realmGet$id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.idIndex, rowIndex, realmGet$id, false);
        }
        String realmGet$content = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$content();
        if (realmGet$content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.contentIndex, rowIndex, realmGet$content, false);
        }
        String realmGet$topicId = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$topicId();
        if (realmGet$topicId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topicIdIndex, rowIndex, realmGet$topicId, false);
        }

        // Each item's row index comes from the cache or from the NashImage insert, then is
        // appended to the row's link list; a null list writes nothing.
        RealmList<NashImage> photosList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$photos();
        if (photosList != null) {
            OsList photosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photosIndex);
            for (NashImage photosItem : photosList) {
                Long cacheItemIndexphotos = cache.get(photosItem);
                if (cacheItemIndexphotos == null) {
                    cacheItemIndexphotos = com_meltatec_teflylife_data_model_NashImageRealmProxy.insert(realm, photosItem, cache);
                }
                photosOsList.addRow(cacheItemIndexphotos);
            }
        }

        // Same as photos, with ForumVoteItem items inserted through their own proxy when they are
        // not yet cached.
        RealmList<ForumVoteItem> voteItemsList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$voteItems();
        if (voteItemsList != null) {
            OsList voteItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.voteItemsIndex);
            for (ForumVoteItem voteItemsItem : voteItemsList) {
                Long cacheItemIndexvoteItems = cache.get(voteItemsItem);
                if (cacheItemIndexvoteItems == null) {
                    cacheItemIndexvoteItems = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.insert(realm, voteItemsItem, cache);
                }
                voteItemsOsList.addRow(cacheItemIndexvoteItems);
            }
        }

        // Dates are stored as getTime(), milliseconds since the epoch, so new Date(1000) is stored
        // as 1000.
        java.util.Date realmGet$createAt = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$createAt();
        if (realmGet$createAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.createAtIndex, rowIndex, realmGet$createAt.getTime(), false);
        }
        String realmGet$kind = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$kind();
        if (realmGet$kind != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.kindIndex, rowIndex, realmGet$kind, false);
        }
        Integer realmGet$uploadFrom = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uploadFrom();
        if (realmGet$uploadFrom != null) {
            // The Integer is widened to long for the native integer column.
            Table.nativeSetLong(tableNativePtr, columnInfo.uploadFromIndex, rowIndex, realmGet$uploadFrom.longValue(), false);
        }
        String realmGet$syncStatus = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$syncStatus();
        if (realmGet$syncStatus != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.syncStatusIndex, rowIndex, realmGet$syncStatus, false);
        }

        // Same as photos, with NashVideo items inserted through their own proxy when they are not
        // yet cached.
        RealmList<NashVideo> videosList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$videos();
        if (videosList != null) {
            OsList videosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.videosIndex);
            for (NashVideo videosItem : videosList) {
                Long cacheItemIndexvideos = cache.get(videosItem);
                if (cacheItemIndexvideos == null) {
                    cacheItemIndexvideos = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.insert(realm, videosItem, cache);
                }
                videosOsList.addRow(cacheItemIndexvideos);
            }
        }

        return rowIndex;
    }

    /**
     * Bulk form of insert: the table, its pointer and the column info are fetched once, and the
     * same steps then run for each post. Posts already in the cache are skipped, so a post listed
     * twice, or already inserted as a nested item, gets only one row.
     */
    @SuppressWarnings("unchecked")
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(ForumPost.class);
        long tableNativePtr = table.getNativePtr();
        ForumPostColumnInfo columnInfo = (ForumPostColumnInfo) realm.getSchema().getColumnInfo(ForumPost.class);
        long pkColumnIndex = columnInfo.uuidIndex;
        com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface object = null;
        while (objects.hasNext()) {
            object = (ForumPost) objects.next();
            if(!cache.containsKey(object)) {
                // Already managed in this realm file: its existing row index is cached and no
                // fields are written.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    ((Map) cache).put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uuid();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // A uuid already present in the table stops the bulk insert with the
                    // duplicate-key error; rows inserted before it in this loop stay as written.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                ((Map) cache).put(object, rowIndex);
                String realmGet$id = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$id();
                if (realmGet$id != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.idIndex, rowIndex, realmGet$id, false);
                }
                String realmGet$content = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$content();
                if (realmGet$content != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.contentIndex, rowIndex, realmGet$content, false);
                }
                String realmGet$topicId = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$topicId();
                if (realmGet$topicId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topicIdIndex, rowIndex, realmGet$topicId, false);
                }

                RealmList<NashImage> photosList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$photos();
                if (photosList != null) {
                    OsList photosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photosIndex);
                    for (NashImage photosItem : photosList) {
                        Long cacheItemIndexphotos = cache.get(photosItem);
                        if (cacheItemIndexphotos == null) {
                            cacheItemIndexphotos = com_meltatec_teflylife_data_model_NashImageRealmProxy.insert(realm, photosItem, cache);
                        }
                        photosOsList.addRow(cacheItemIndexphotos);
                    }
                }

                RealmList<ForumVoteItem> voteItemsList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$voteItems();
                if (voteItemsList != null) {
                    OsList voteItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.voteItemsIndex);
                    for (ForumVoteItem voteItemsItem : voteItemsList) {
                        Long cacheItemIndexvoteItems = cache.get(voteItemsItem);
                        if (cacheItemIndexvoteItems == null) {
                            cacheItemIndexvoteItems = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.insert(realm, voteItemsItem, cache);
                        }
                        voteItemsOsList.addRow(cacheItemIndexvoteItems);
                    }
                }

                java.util.Date realmGet$createAt = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$createAt();
                if (realmGet$createAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.createAtIndex, rowIndex, realmGet$createAt.getTime(), false);
                }
                String realmGet$kind = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$kind();
                if (realmGet$kind != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.kindIndex, rowIndex, realmGet$kind, false);
                }
                Integer realmGet$uploadFrom = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uploadFrom();
                if (realmGet$uploadFrom != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.uploadFromIndex, rowIndex, realmGet$uploadFrom.longValue(), false);
                }
                String realmGet$syncStatus = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$syncStatus();
                if (realmGet$syncStatus != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.syncStatusIndex, rowIndex, realmGet$syncStatus, false);
                }

                RealmList<NashVideo> videosList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$videos();
                if (videosList != null) {
                    OsList videosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.videosIndex);
                    for (NashVideo videosItem : videosList) {
                        Long cacheItemIndexvideos = cache.get(videosItem);
                        if (cacheItemIndexvideos == null) {
                            cacheItemIndexvideos = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.insert(realm, videosItem, cache);
                        }
                        videosOsList.addRow(cacheItemIndexvideos);
                    }
                }

            }
        }
    }

    /**
     * Like insert, but a uuid that already has a row overwrites that row instead of failing.
     * Because the row may hold earlier values, every scalar column is written, with an explicit
     * null for null fields, and each link list is rewritten to match the object.
     */
    public static long insertOrUpdate(Realm realm, ForumPost object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(ForumPost.class);
        long tableNativePtr = table.getNativePtr();
        ForumPostColumnInfo columnInfo = (ForumPostColumnInfo) realm.getSchema().getColumnInfo(ForumPost.class);
        long pkColumnIndex = columnInfo.uuidIndex;
        String primaryKeyValue = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uuid();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Only a missing key creates a row; otherwise rowIndex already points at the existing one.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$id = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$id();
        if (realmGet$id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.idIndex, rowIndex, realmGet$id, false);
        } else {
            // The explicit null clears any value left from an earlier write of the same uuid.
            Table.nativeSetNull(tableNativePtr, columnInfo.idIndex, rowIndex, false);
        }
        String realmGet$content = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$content();
        if (realmGet$content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.contentIndex, rowIndex, realmGet$content, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.contentIndex, rowIndex, false);
        }
        String realmGet$topicId = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$topicId();
        if (realmGet$topicId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topicIdIndex, rowIndex, realmGet$topicId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topicIdIndex, rowIndex, false);
        }

        // The stored list is opened first so its length can be compared: equal length overwrites
        // slots in place, any other length empties and refills it, and a null source list leaves
        // it empty. Example: 3 stored links and 3 source items give three setRow calls, while a
        // null source gives just removeAll.
        OsList photosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photosIndex);
        RealmList<NashImage> photosList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$photos();
        if (photosList != null && photosList.size() == photosOsList.size()) {
            // Lists of equal length are updated element by element.
            int objects = photosList.size();
            for (int i = 0; i < objects; i++) {
                NashImage photosItem = photosList.get(i);
                Long cacheItemIndexphotos = cache.get(photosItem);
                if (cacheItemIndexphotos == null) {
                    // Nested items go through insertOrUpdate as well, so they are merged by their
                    // own keys rather than rejected as duplicates.
                    cacheItemIndexphotos = com_meltatec_teflylife_data_model_NashImageRealmProxy.insertOrUpdate(realm, photosItem, cache);
                }
                photosOsList.setRow(i, cacheItemIndexphotos);
            }
        } else {
            photosOsList.removeAll();
            if (photosList != null) {
                for (NashImage photosItem : photosList) {
                    Long cacheItemIndexphotos = cache.get(photosItem);
                    if (cacheItemIndexphotos == null) {
                        cacheItemIndexphotos = com_meltatec_teflylife_data_model_NashImageRealmProxy.insertOrUpdate(realm, photosItem, cache);
                    }
                    photosOsList.addRow(cacheItemIndexphotos);
                }
            }
        }

        // Same length test and rewrite as photos, for the voteItems links.
        OsList voteItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.voteItemsIndex);
        RealmList<ForumVoteItem> voteItemsList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$voteItems();
        if (voteItemsList != null && voteItemsList.size() == voteItemsOsList.size()) {
            // Lists of equal length are updated element by element.
            int objects = voteItemsList.size();
            for (int i = 0; i < objects; i++) {
                ForumVoteItem voteItemsItem = voteItemsList.get(i);
                Long cacheItemIndexvoteItems = cache.get(voteItemsItem);
                if (cacheItemIndexvoteItems == null) {
                    cacheItemIndexvoteItems = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.insertOrUpdate(realm, voteItemsItem, cache);
                }
                voteItemsOsList.setRow(i, cacheItemIndexvoteItems);
            }
        } else {
            voteItemsOsList.removeAll();
            if (voteItemsList != null) {
                for (ForumVoteItem voteItemsItem : voteItemsList) {
                    Long cacheItemIndexvoteItems = cache.get(voteItemsItem);
                    if (cacheItemIndexvoteItems == null) {
                        cacheItemIndexvoteItems = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.insertOrUpdate(realm, voteItemsItem, cache);
                    }
                    voteItemsOsList.addRow(cacheItemIndexvoteItems);
                }
            }
        }

        // Stored as milliseconds since the epoch, or cleared to null when the object has no date.
        java.util.Date realmGet$createAt = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$createAt();
        if (realmGet$createAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.createAtIndex, rowIndex, realmGet$createAt.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.createAtIndex, rowIndex, false);
        }
        String realmGet$kind = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$kind();
        if (realmGet$kind != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.kindIndex, rowIndex, realmGet$kind, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.kindIndex, rowIndex, false);
        }
        Integer realmGet$uploadFrom = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uploadFrom();
        if (realmGet$uploadFrom != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.uploadFromIndex, rowIndex, realmGet$uploadFrom.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uploadFromIndex, rowIndex, false);
        }
        String realmGet$syncStatus = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$syncStatus();
        if (realmGet$syncStatus != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.syncStatusIndex, rowIndex, realmGet$syncStatus, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.syncStatusIndex, rowIndex, false);
        }

        // Same length test and rewrite as photos, for the videos links.
        OsList videosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.videosIndex);
        RealmList<NashVideo> videosList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$videos();
        if (videosList != null && videosList.size() == videosOsList.size()) {
            // Lists of equal length are updated element by element.
            int objects = videosList.size();
            for (int i = 0; i < objects; i++) {
                NashVideo videosItem = videosList.get(i);
                Long cacheItemIndexvideos = cache.get(videosItem);
                if (cacheItemIndexvideos == null) {
                    cacheItemIndexvideos = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.insertOrUpdate(realm, videosItem, cache);
                }
                videosOsList.setRow(i, cacheItemIndexvideos);
            }
        } else {
            videosOsList.removeAll();
            if (videosList != null) {
                for (NashVideo videosItem : videosList) {
                    Long cacheItemIndexvideos = cache.get(videosItem);
                    if (cacheItemIndexvideos == null) {
                        cacheItemIndexvideos = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.insertOrUpdate(realm, videosItem, cache);
                    }
                    videosOsList.addRow(cacheItemIndexvideos);
                }
            }
        }

        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate with the same per-post steps; the table lookups happen once, and
     * posts already in the cache are skipped.
     */
    @SuppressWarnings("unchecked")
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(ForumPost.class);
        long tableNativePtr = table.getNativePtr();
        ForumPostColumnInfo columnInfo = (ForumPostColumnInfo) realm.getSchema().getColumnInfo(ForumPost.class);
        long pkColumnIndex = columnInfo.uuidIndex;
        com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface object = null;
        while (objects.hasNext()) {
            object = (ForumPost) objects.next();
            if(!cache.containsKey(object)) {
                // Already managed in this realm file: only its row index is cached and none of its
                // fields are rewritten.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    ((Map) cache).put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uuid();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                ((Map) cache).put(object, rowIndex);
                String realmGet$id = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$id();
                if (realmGet$id != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.idIndex, rowIndex, realmGet$id, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.idIndex, rowIndex, false);
                }
                String realmGet$content = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$content();
                if (realmGet$content != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.contentIndex, rowIndex, realmGet$content, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.contentIndex, rowIndex, false);
                }
                String realmGet$topicId = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$topicId();
                if (realmGet$topicId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topicIdIndex, rowIndex, realmGet$topicId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topicIdIndex, rowIndex, false);
                }

                OsList photosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photosIndex);
                RealmList<NashImage> photosList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$photos();
                if (photosList != null && photosList.size() == photosOsList.size()) {
                    // Lists of equal length are updated element by element.
                    int objectsCount = photosList.size();
                    // The count is named objectsCount because objects is already this method's
                    // iterator parameter.
                    for (int i = 0; i < objectsCount; i++) {
                        NashImage photosItem = photosList.get(i);
                        Long cacheItemIndexphotos = cache.get(photosItem);
                        if (cacheItemIndexphotos == null) {
                            cacheItemIndexphotos = com_meltatec_teflylife_data_model_NashImageRealmProxy.insertOrUpdate(realm, photosItem, cache);
                        }
                        photosOsList.setRow(i, cacheItemIndexphotos);
                    }
                } else {
                    photosOsList.removeAll();
                    if (photosList != null) {
                        for (NashImage photosItem : photosList) {
                            Long cacheItemIndexphotos = cache.get(photosItem);
                            if (cacheItemIndexphotos == null) {
                                cacheItemIndexphotos = com_meltatec_teflylife_data_model_NashImageRealmProxy.insertOrUpdate(realm, photosItem, cache);
                            }
                            photosOsList.addRow(cacheItemIndexphotos);
                        }
                    }
                }

                OsList voteItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.voteItemsIndex);
                RealmList<ForumVoteItem> voteItemsList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$voteItems();
                if (voteItemsList != null && voteItemsList.size() == voteItemsOsList.size()) {
                    // Lists of equal length are updated element by element.
                    int objectsCount = voteItemsList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        ForumVoteItem voteItemsItem = voteItemsList.get(i);
                        Long cacheItemIndexvoteItems = cache.get(voteItemsItem);
                        if (cacheItemIndexvoteItems == null) {
                            cacheItemIndexvoteItems = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.insertOrUpdate(realm, voteItemsItem, cache);
                        }
                        voteItemsOsList.setRow(i, cacheItemIndexvoteItems);
                    }
                } else {
                    voteItemsOsList.removeAll();
                    if (voteItemsList != null) {
                        for (ForumVoteItem voteItemsItem : voteItemsList) {
                            Long cacheItemIndexvoteItems = cache.get(voteItemsItem);
                            if (cacheItemIndexvoteItems == null) {
                                cacheItemIndexvoteItems = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.insertOrUpdate(realm, voteItemsItem, cache);
                            }
                            voteItemsOsList.addRow(cacheItemIndexvoteItems);
                        }
                    }
                }

                java.util.Date realmGet$createAt = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$createAt();
                if (realmGet$createAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.createAtIndex, rowIndex, realmGet$createAt.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.createAtIndex, rowIndex, false);
                }
                String realmGet$kind = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$kind();
                if (realmGet$kind != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.kindIndex, rowIndex, realmGet$kind, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.kindIndex, rowIndex, false);
                }
                Integer realmGet$uploadFrom = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$uploadFrom();
                if (realmGet$uploadFrom != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.uploadFromIndex, rowIndex, realmGet$uploadFrom.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.uploadFromIndex, rowIndex, false);
                }
                String realmGet$syncStatus = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$syncStatus();
                if (realmGet$syncStatus != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.syncStatusIndex, rowIndex, realmGet$syncStatus, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.syncStatusIndex, rowIndex, false);
                }

                OsList videosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.videosIndex);
                RealmList<NashVideo> videosList = ((com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) object).realmGet$videos();
                if (videosList != null && videosList.size() == videosOsList.size()) {
                    // Lists of equal length are updated element by element.
                    int objectsCount = videosList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        NashVideo videosItem = videosList.get(i);
                        Long cacheItemIndexvideos = cache.get(videosItem);
                        if (cacheItemIndexvideos == null) {
                            cacheItemIndexvideos = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.insertOrUpdate(realm, videosItem, cache);
                        }
                        videosOsList.setRow(i, cacheItemIndexvideos);
                    }
                } else {
                    videosOsList.removeAll();
                    if (videosList != null) {
                        for (NashVideo videosItem : videosList) {
                            Long cacheItemIndexvideos = cache.get(videosItem);
                            if (cacheItemIndexvideos == null) {
                                cacheItemIndexvideos = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.insertOrUpdate(realm, videosItem, cache);
                            }
                            videosOsList.addRow(cacheItemIndexvideos);
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds an unmanaged copy of a stored post, following link lists down to maxDepth. The cache
     * keeps each copy with the smallest depth it was filled at: meeting it again at that depth or
     * deeper returns the existing copy, while meeting it at a shallower depth refills the same
     * object so it reaches further.
     */
    public static ForumPost createDetachedCopy(ForumPost realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past maxDepth, or for a null source, the result is null; nested calls then add that null
        // to their list.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        ForumPost unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (ForumPost)cachedObject.object;
            } else {
                unmanagedObject = (ForumPost)cachedObject.object;
                // Example: with maxDepth 2, a post first copied at depth 2 has null lists; met
                // again at depth 1 it keeps the same object, records depth 1, and its lists are
                // filled below.
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new ForumPost();
            // Cached before any field or list is copied, so a cycle back to this post returns this
            // object instead of recursing without end.
            cache.put(realmObject, new RealmObjectProxy.CacheData(currentDepth, unmanagedObject));
        }
        com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface unmanagedCopy = (com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) unmanagedObject;
        com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface realmSource = (com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$uuid(realmSource.realmGet$uuid());
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());
        unmanagedCopy.realmSet$content(realmSource.realmGet$content());
        unmanagedCopy.realmSet$topicId(realmSource.realmGet$topicId());

        // Deep copy of photos
        if (currentDepth == maxDepth) {
            // At the depth limit links are not followed, and the list is left null rather than
            // empty.
            unmanagedCopy.realmSet$photos(null);
        } else {
            RealmList<NashImage> managedphotosList = realmSource.realmGet$photos();
            RealmList<NashImage> unmanagedphotosList = new RealmList<NashImage>();
            unmanagedCopy.realmSet$photos(unmanagedphotosList);
            // Items are copied at depth plus one, which is at most maxDepth because this branch
            // runs only below the limit.
            int nextDepth = currentDepth + 1;
            int size = managedphotosList.size();
            for (int i = 0; i < size; i++) {
                NashImage item = com_meltatec_teflylife_data_model_NashImageRealmProxy.createDetachedCopy(managedphotosList.get(i), nextDepth, maxDepth, cache);
                unmanagedphotosList.add(item);
            }
        }

        // Deep copy of voteItems
        if (currentDepth == maxDepth) {
            // Same depth rule as photos: null at the limit, otherwise each ForumVoteItem is copied
            // one level deeper.
            unmanagedCopy.realmSet$voteItems(null);
        } else {
            RealmList<ForumVoteItem> managedvoteItemsList = realmSource.realmGet$voteItems();
            RealmList<ForumVoteItem> unmanagedvoteItemsList = new RealmList<ForumVoteItem>();
            unmanagedCopy.realmSet$voteItems(unmanagedvoteItemsList);
            int nextDepth = currentDepth + 1;
            int size = managedvoteItemsList.size();
            for (int i = 0; i < size; i++) {
                ForumVoteItem item = com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.createDetachedCopy(managedvoteItemsList.get(i), nextDepth, maxDepth, cache);
                unmanagedvoteItemsList.add(item);
            }
        }
        unmanagedCopy.realmSet$createAt(realmSource.realmGet$createAt());
        unmanagedCopy.realmSet$kind(realmSource.realmGet$kind());
        unmanagedCopy.realmSet$uploadFrom(realmSource.realmGet$uploadFrom());
        unmanagedCopy.realmSet$syncStatus(realmSource.realmGet$syncStatus());

        // Deep copy of videos
        if (currentDepth == maxDepth) {
            // Same depth rule as photos: null at the limit, otherwise each NashVideo is copied one
            // level deeper.
            unmanagedCopy.realmSet$videos(null);
        } else {
            RealmList<NashVideo> managedvideosList = realmSource.realmGet$videos();
            RealmList<NashVideo> unmanagedvideosList = new RealmList<NashVideo>();
            unmanagedCopy.realmSet$videos(unmanagedvideosList);
            int nextDepth = currentDepth + 1;
            int size = managedvideosList.size();
            for (int i = 0; i < size; i++) {
                NashVideo item = com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.createDetachedCopy(managedvideosList.get(i), nextDepth, maxDepth, cache);
                unmanagedvideosList.add(item);
            }
        }

        return unmanagedObject;
    }

    /**
     * Overwrites the stored row wrapped by realmObject with every field of newObject, links
     * included, and returns realmObject. Each link list is rebuilt from the source: cached items
     * are reused and the rest are merged with copyOrUpdate using update true; a null source list
     * stores an empty one.
     */
    static ForumPost update(Realm realm, ForumPostColumnInfo columnInfo, ForumPost realmObject, ForumPost newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface realmObjectSource = (com_meltatec_teflylife_data_model_ForumPostRealmProxyInterface) newObject;
        Table table = realm.getTable(ForumPost.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // The key goes in with the other values; when called from copyOrUpdate it equals the
        // stored key, since the row was found by it.
        builder.addString(columnInfo.uuidIndex, realmObjectSource.realmGet$uuid());
        builder.addString(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addString(columnInfo.contentIndex, realmObjectSource.realmGet$content());
        builder.addString(columnInfo.topicIdIndex, realmObjectSource.realmGet$topicId());

        RealmList<NashImage> photosList = realmObjectSource.realmGet$photos();
        if (photosList != null) {
            RealmList<NashImage> photosRealmList = new RealmList<NashImage>();
            for (int i = 0; i < photosList.size(); i++) {
                NashImage photosItem = photosList.get(i);
                NashImage cachephotos = (NashImage) cache.get(photosItem);
                if (cachephotos != null) {
                    photosRealmList.add(cachephotos);
                } else {
                    photosRealmList.add(com_meltatec_teflylife_data_model_NashImageRealmProxy.copyOrUpdate(realm, (com_meltatec_teflylife_data_model_NashImageRealmProxy.NashImageColumnInfo) realm.getSchema().getColumnInfo(NashImage.class), photosItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.photosIndex, photosRealmList);
        } else {
            // A null source list is written as an empty list, so the stored links are removed
            // rather than kept.
            builder.addObjectList(columnInfo.photosIndex, new RealmList<NashImage>());
        }

        RealmList<ForumVoteItem> voteItemsList = realmObjectSource.realmGet$voteItems();
        if (voteItemsList != null) {
            RealmList<ForumVoteItem> voteItemsRealmList = new RealmList<ForumVoteItem>();
            for (int i = 0; i < voteItemsList.size(); i++) {
                ForumVoteItem voteItemsItem = voteItemsList.get(i);
                ForumVoteItem cachevoteItems = (ForumVoteItem) cache.get(voteItemsItem);
                if (cachevoteItems != null) {
                    voteItemsRealmList.add(cachevoteItems);
                } else {
                    voteItemsRealmList.add(com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.copyOrUpdate(realm, (com_meltatec_teflylife_data_model_ForumVoteItemRealmProxy.ForumVoteItemColumnInfo) realm.getSchema().getColumnInfo(ForumVoteItem.class), voteItemsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.voteItemsIndex, voteItemsRealmList);
        } else {
            builder.addObjectList(columnInfo.voteItemsIndex, new RealmList<ForumVoteItem>());
        }

        builder.addDate(columnInfo.createAtIndex, realmObjectSource.realmGet$createAt());
        builder.addString(columnInfo.kindIndex, realmObjectSource.realmGet$kind());
        builder.addInteger(columnInfo.uploadFromIndex, realmObjectSource.realmGet$uploadFrom());
        builder.addString(columnInfo.syncStatusIndex, realmObjectSource.realmGet$syncStatus());

        RealmList<NashVideo> videosList = realmObjectSource.realmGet$videos();
        if (videosList != null) {
            RealmList<NashVideo> videosRealmList = new RealmList<NashVideo>();
            for (int i = 0; i < videosList.size(); i++) {
                NashVideo videosItem = videosList.get(i);
                NashVideo cachevideos = (NashVideo) cache.get(videosItem);
                if (cachevideos != null) {
                    videosRealmList.add(cachevideos);
                } else {
                    videosRealmList.add(com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.copyOrUpdate(realm, (com_meltatec_teflylife_ui_video_bean_NashVideoRealmProxy.NashVideoColumnInfo) realm.getSchema().getColumnInfo(NashVideo.class), videosItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.videosIndex, videosRealmList);
        } else {
            builder.addObjectList(columnInfo.videosIndex, new RealmList<NashVideo>());
        }

        // All collected values are applied in one call at the end; realmObject already wraps the
        // row, so it is returned without building a new proxy.
        builder.updateExistingObject();
        return realmObject;
    }

    /**
     * Formats the fields as {name:value} pairs inside "ForumPost = proxy[...]", showing each link
     * list only by its element count, for example {photos:RealmList<NashImage>[2]}; an invalid
     * object yields "Invalid object" without touching the row.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ForumPost = proxy[");
        stringBuilder.append("{uuid:");
        // A null field prints as the text null; each getter is called twice, once for the test and
        // once for the value.
        stringBuilder.append(realmGet$uuid() != null ? realmGet$uuid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{content:");
        stringBuilder.append(realmGet$content() != null ? realmGet$content() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topicId:");
        stringBuilder.append(realmGet$topicId() != null ? realmGet$topicId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{photos:");
        stringBuilder.append("RealmList<NashImage>[").append(realmGet$photos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{voteItems:");
        stringBuilder.append("RealmList<ForumVoteItem>[").append(realmGet$voteItems().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createAt:");
        stringBuilder.append(realmGet$createAt() != null ? realmGet$createAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{kind:");
        stringBuilder.append(realmGet$kind() != null ? realmGet$kind() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uploadFrom:");
        stringBuilder.append(realmGet$uploadFrom() != null ? realmGet$uploadFrom() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{syncStatus:");
        stringBuilder.append(realmGet$syncStatus() != null ? realmGet$syncStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videos:");
        stringBuilder.append("RealmList<NashVideo>[").append(realmGet$videos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes this proxy's realm and row to library code; it is null until
     * realm$injectObjectContext has run.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Identity comes from where the row lives, the realm path, the table name and the row index,
     * not from field values, which keeps it consistent with equals. It starts at 17 and folds each
     * part in as 31 * result + part; the row index is a long, so its high 32 bits are XORed onto
     * the low ones before the int cast.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only with the same class, realm path, table name and row index; two
     * rows with identical field values are still unequal. A null path or table name equals only
     * another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_meltatec_teflylife_data_model_ForumPostRealmProxy aForumPost = (com_meltatec_teflylife_data_model_ForumPostRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aForumPost.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aForumPost.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aForumPost.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Built once when the class is initialised and returned by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Declares the eleven persisted properties in the same order ForumPostColumnInfo registers
     * them. The two true flags on uuid mark it as primary key and indexed, and the other scalar
     * fields pass false for all three flags; uploadFrom is an INTEGER column, which the Integer
     * accessors read and write as long. The three link lists name their target classes by stored
     * name, so "NashImage", "ForumVoteItem" and "NashVideo" must match the names those classes
     * register.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ForumPost", 11, 0);
        builder.addPersistedProperty("uuid", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("id", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("content", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("topicId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("photos", RealmFieldType.LIST, "NashImage");
        builder.addPersistedLinkProperty("voteItems", RealmFieldType.LIST, "ForumVoteItem");
        builder.addPersistedProperty("createAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("kind", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("uploadFrom", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("syncStatus", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("videos", RealmFieldType.LIST, "NashVideo");
        return builder.build();
    }
}
