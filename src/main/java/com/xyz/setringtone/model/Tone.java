/*
 * Holds one ringtone record, filled either from a JSON object by initWithJsonObject or rebuilt
 * from a Parcel so it can move between Android components. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and CREATOR is what Android calls
 * to rebuild instances. The isAd and isLoaded flags are not taken from JSON: initWithJsonObject
 * clears both, and the parcel carries them as bytes.
 */
package com.xyz.setringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Tone implements Parcelable {
    int id;
    String created;

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * isAd and isLoaded hold list state rather than server data; they survive parcelling but
     * initWithJsonObject always resets them to false.
     */
    boolean isAd;
    boolean isLoaded;
    String user;
    String title;
    String description;
    int categoryId;
    int downloads;
    String featuredRingtone;
    String ringtone;
    String tags;
    String categoryHeading;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public String getFeaturedRingtone() {
        return featuredRingtone;
    }

    public void setFeaturedRingtone(String featuredRingtone) {
        this.featuredRingtone = featuredRingtone;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCategoryHeading() {
        return categoryHeading;
    }

    public void setCategoryHeading(String category_heading) {
        this.categoryHeading = category_heading;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String category_name) {
        this.categoryName = category_name;
    }

    /**
     * Declared after its accessors, but in the parcel it sits between categoryHeading and isAd.
     */
    String categoryName;

    public Tone()
    {}

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    protected Tone(Parcel in) {
        id = in.readInt();
        created = in.readString();
        title = in.readString();
        user = in.readString();
        description = in.readString();
        categoryId = in.readInt();
        downloads = in.readInt();
        featuredRingtone = in.readString();
        ringtone = in.readString();
        tags = in.readString();
        categoryHeading = in.readString();
        categoryName = in.readString();
        // Booleans travel as single bytes written as 1 or 0; any nonzero byte reads back as true.
        isAd = in.readByte() != 0;
        isLoaded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field by field; a new field has to be
        // added at the same position in both, or every later field is read into the wrong member.
        dest.writeInt(id);
        dest.writeString(created);
        dest.writeString(title);
        dest.writeString(user);
        dest.writeString(description);
        dest.writeInt(categoryId);
        dest.writeInt(downloads);
        dest.writeString(featuredRingtone);
        dest.writeString(ringtone);
        dest.writeString(tags);
        dest.writeString(categoryHeading);
        dest.writeString(categoryName);
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeByte((byte) (isLoaded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild a Tone through the Parcel constructor;
     * newArray lets it allocate typed arrays of Tones.
     */
    public static final Creator<Tone> CREATOR = new Creator<Tone>() {
        @Override
        public Tone createFromParcel(Parcel in) {
            return new Tone(in);
        }

        @Override
        public Tone[] newArray(int size) {
            return new Tone[size];
        }
    };
    /**
     * Overwrites this instance from the JSON object and returns it, so it can be chained as new
     * Tone().initWithJsonObject(obj); an id or any other integer that is missing or not numeric
     * becomes 0.
     */
    public Tone initWithJsonObject(JSONObject json)
    {
        this.setId(json.optInt("id", 0));
        // Only title and user are trimmed; the other strings are stored exactly as received.
        this.setTitle(json.optString("title").trim());
        this.setUser(json.optString("user").trim());
        this.setFeaturedRingtone(json.optString("featured_ringtone"));
        this.setRingtone(json.optString("ringtone"));
        this.setFeaturedRingtone(json.optString("nice_title"));
        this.setTags(json.optString("tags"));
        this.setDownloads(json.optInt("downloads"));
        this.setCategoryHeading(json.optString("category_heading"));
        this.setCategoryName(json.optString("category_name"));
        this.setCategoryId(json.optInt("category_id"));
        this.setCreated(json.optString("created"));
        // Clearing both flags keeps a reused Tone from carrying an earlier ad or loaded state.
        this.setAd(false);
        this.setLoaded(false);
        return this;
    }
}
