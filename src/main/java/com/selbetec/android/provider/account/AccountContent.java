/*
 * Holds one content row of an account, described by type, key, name, parent folder key, privacy,
 * flags, owner, dates, revision and sync status, and converts it between four forms. A Cursor row
 * is read by column name with defaults for missing columns, a Builder fills it from parsed values,
 * a Parcel carries it between components, and getContentValues turns it back into column values
 * for writing. Every field but id is final; equals and hashCode ignore syncStatus.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The getters below are overrides of the contract's column interface.
 */
public class AccountContent implements AccountContentContract.CommonAccountColumns, Parcelable {
    private final String parentFolderKey;
    private final String privacy;
    private final int flags;
    private final String ownerName;
    private final String createdDate;
    private final String description;
    private final long revision;
    private final String createdUtc;
    /**
     * Not final and never set by the Builder constructor, so a built instance keeps the Java
     * default 0, while a cursor lacking _id yields -1.
     */
    private long id;
    private final String contentType;
    private final String contentName;
    private final String contentKey;
    /**
     * Kept in rows and parcels but left out of equals, hashCode and toString, so two items
     * differing only in sync status compare equal.
     */
    private final int syncStatus;


    public AccountContent(final Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor's projection lacks; each field below
        // then takes a default instead of failing, so a partial projection still builds an object.
        final int idColumnIndex = cursor.getColumnIndex("_id");
        final int parentFolderKeyColumnIndex = cursor.getColumnIndex("parent_folder_key");
        final int privacyColumnIndex = cursor.getColumnIndex("privacy");
        final int flagsColumnIndex = cursor.getColumnIndex("flag");
        final int ownerNameColumnIndex = cursor.getColumnIndex("owner_name");
        final int createdDateColumnIndex = cursor.getColumnIndex("created_datetime");
        final int descriptionColumnIndex = cursor.getColumnIndex("description");
        final int revisionColumnIndex = cursor.getColumnIndex("revision");
        final int createdUtcColumnIndex = cursor.getColumnIndex("created_utc");
        final int contentTypeColumnIndex = cursor.getColumnIndex("content_type");
        final int contentNameColumnIndex = cursor.getColumnIndex("content_name");
        final int contentKeyColumnIndex = cursor.getColumnIndex("content_key");
        final int syncStatusColumnIndex = cursor.getColumnIndex("sync_status");

        id = idColumnIndex == -1 ? -1 : cursor.getLong(idColumnIndex);
        parentFolderKey = parentFolderKeyColumnIndex == -1 ? null : cursor.getString(parentFolderKeyColumnIndex);
        // Missing privacy becomes "public", unlike the Builder, which leaves privacy null until
        // setPrivacy is called.
        privacy = privacyColumnIndex == -1 ? "public" : cursor.getString(privacyColumnIndex);
        // flags and syncStatus fall back to 0, and every string column other than privacy falls
        // back to null.
        flags = flagsColumnIndex == -1 ? 0 : cursor.getInt(flagsColumnIndex);
        ownerName = ownerNameColumnIndex == -1 ? null : cursor.getString(ownerNameColumnIndex);
        createdDate = createdDateColumnIndex == -1 ? null : cursor.getString(createdDateColumnIndex);
        description = descriptionColumnIndex == -1 ? null : cursor.getString(descriptionColumnIndex);
        // -1 marks an unknown revision here, whereas a built instance that never calls setRevision
        // has 0.
        revision = revisionColumnIndex == -1 ? -1 : cursor.getLong(revisionColumnIndex);
        createdUtc = createdUtcColumnIndex == -1 ? null : cursor.getString(createdUtcColumnIndex);
        contentType = contentTypeColumnIndex == -1 ? null : cursor.getString(contentTypeColumnIndex);
        contentName = contentNameColumnIndex == -1 ? null : cursor.getString(contentNameColumnIndex);
        contentKey = contentKeyColumnIndex == -1 ? null : cursor.getString(contentKeyColumnIndex);
        syncStatus = syncStatusColumnIndex == -1 ? 0 : cursor.getInt(syncStatusColumnIndex);
    }

    /**
     * Copies the builder's values; sync status always starts at 0 and id is left unassigned.
     */
    protected AccountContent(final Builder builder) {
        parentFolderKey = builder.parentFolderKey;
        privacy = builder.privacy;
        flags = builder.flags;
        ownerName = builder.ownerName;
        createdDate = builder.createdDate;
        description = builder.description;
        revision = builder.revision;
        createdUtc = builder.createdUtc;
        contentType = builder.contentType;
        contentName = builder.contentName;
        contentKey = builder.contentKey;
        syncStatus = 0;
    }

    /**
     * Reads the thirteen values in exactly the order writeToParcel writes them; adding, removing
     * or reordering a field on one side only shifts every later read and corrupts the object.
     */
    protected AccountContent(final Parcel in) {
        parentFolderKey = in.readString();
        privacy = in.readString();
        flags = in.readInt();
        ownerName = in.readString();
        createdDate = in.readString();
        description = in.readString();
        revision = in.readLong();
        createdUtc = in.readString();
        id = in.readLong();
        contentType = in.readString();
        contentName = in.readString();
        contentKey = in.readString();
        syncStatus = in.readInt();
    }

    public static final Creator<AccountContent> CREATOR = new Creator<AccountContent>() {
        @Override
        public AccountContent createFromParcel(final Parcel in) {
            return new AccountContent(in);
        }

        @Override
        public AccountContent[] newArray(final int size) {
            return new AccountContent[size];
        }
    };

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(parentFolderKey);
        dest.writeString(privacy);
        // The parameter named flags shadows the field, so the field must be reached through
        // this.flags.
        dest.writeInt(this.flags);
        dest.writeString(ownerName);
        dest.writeString(createdDate);
        dest.writeString(description);
        dest.writeLong(revision);
        dest.writeString(createdUtc);
        dest.writeLong(id);
        dest.writeString(contentType);
        dest.writeString(contentName);
        dest.writeString(contentKey);
        dest.writeInt(syncStatus);
    }

    @Override
    public String getParentFolderKey() {
        return parentFolderKey;
    }

    @Override
    public String getContentName() {
        return contentName;
    }

    @Override
    public String getContentKey() {
        return contentKey;
    }

    @Override
    public String getPrivacy() {
        return privacy;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public String getCreatedDate() {
        return createdDate;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getRevision() {
        return revision;
    }

    @Override
    public String getCreatedUtc() {
        return createdUtc;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public int getSyncStatus() {
        return syncStatus;
    }

    /**
     * Returns -1 or 0 when no row id was read, depending on which constructor ran.
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();

        contentValues.put("content_type", contentType);
        contentValues.put("content_name", contentName);
        contentValues.put("content_key", contentKey);
        contentValues.put("parent_folder_key", parentFolderKey);
        contentValues.put("privacy", privacy);
        contentValues.put("flag", flags);
        contentValues.put("owner_name", ownerName);
        contentValues.put("created_datetime", createdDate);
        contentValues.put("description", description);
        contentValues.put("revision", revision);
        contentValues.put("created_utc", createdUtc);
        contentValues.put("sync_status", syncStatus);

        return contentValues;
    }

    @Override
    public boolean equals(final Object o) {
        boolean isEqual;

        if (this == o) {
            isEqual = true;
        } else if (o == null || getClass() != o.getClass()) {
            isEqual = false;
        } else {
            final AccountContent that = (AccountContent) o;

            if (flags != that.flags
                    || revision != that.revision
                    || id != that.id
                    || (parentFolderKey != null ? !parentFolderKey.equals(that.parentFolderKey) : that.parentFolderKey != null)
                    || (privacy != null ? !privacy.equals(that.privacy) : that.privacy != null)
                    || (ownerName != null ? !ownerName.equals(that.ownerName) : that.ownerName != null)
                    || (createdDate != null ? !createdDate.equals(that.createdDate) : that.createdDate != null)
                    || (description != null ? !description.equals(that.description) : that.description != null)
                    || (createdUtc != null ? !createdUtc.equals(that.createdUtc) : that.createdUtc != null)
                    || (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null)
                    || (contentName != null ? !contentName.equals(that.contentName) : that.contentName != null)) {
                isEqual = false;
            } else {
                // Reached only when all other fields matched, so the result rests on contentKey
                // alone here.
                isEqual = !(contentKey != null ? !contentKey.equals(that.contentKey) : that.contentKey != null);
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = parentFolderKey != null ? parentFolderKey.hashCode() : 0;
        result = 31 * result + (privacy != null ? privacy.hashCode() : 0);
        result = 31 * result + flags;
        result = 31 * result + (ownerName != null ? ownerName.hashCode() : 0);
        result = 31 * result + (createdDate != null ? createdDate.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // Folds 64 bits into 32 by XOR of the high and low halves; for revision 4294967297 (high
        // 1, low 1) the contribution is 0.
        result = 31 * result + (int) (revision ^ (revision >>> 32));
        result = 31 * result + (createdUtc != null ? createdUtc.hashCode() : 0);
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (contentName != null ? contentName.hashCode() : 0);
        result = 31 * result + (contentKey != null ? contentKey.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AccountContent{" +
                "parentFolderKey='" + parentFolderKey + '\'' +
                ", privacy='" + privacy + '\'' +
                ", flags=" + flags +
                ", ownerName='" + ownerName + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", description='" + description + '\'' +
                ", revision=" + revision +
                ", createdUtc='" + createdUtc + '\'' +
                ", id=" + id +
                ", contentType='" + contentType + '\'' +
                ", contentName='" + contentName + '\'' +
                ", contentKey='" + contentKey + '\'' +
                '}';
    }

    /**
     * Collects values for an item whose type, key and name are fixed at construction; setters
     * return the builder for chaining, and unset fields keep Java defaults, null strings and 0 for
     * flags and revision.
     */
    protected static class Builder {
        private String parentFolderKey;
        private String privacy;
        private int flags;
        private String ownerName;
        private String createdDate;
        private String description;
        private long revision;
        private String createdUtc;
        public final String contentType;
        public final String contentKey;
        public final String contentName;

        protected Builder(final String contentType, final String contentKey, final String contentName) {
            this.contentType = contentType;
            this.contentKey = contentKey;
            this.contentName = contentName;
        }

        public Builder setParentFolderKey(final String parentFolderKey) {
            // the service names the root "myfiles"; rows keep the root as a null parent key
            this.parentFolderKey = "myfiles".equals(parentFolderKey) ? null : parentFolderKey;
            return this;
        }

        public Builder setPrivacy(final String privacy) {
            this.privacy = privacy;
            return this;
        }

        public Builder setFlags(final int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setOwnerName(final String ownerName) {
            this.ownerName = ownerName;
            return this;
        }

        public Builder setCreatedDate(final String createdDate) {
            this.createdDate = createdDate;
            return this;
        }

        public Builder setDescription(final String description) {
            this.description = description;
            return this;
        }

        public Builder setRevision(final long revision) {
            this.revision = revision;
            return this;
        }

        public Builder setCreatedUtc(final String createdUtc) {
            this.createdUtc = createdUtc;
            return this;
        }

        public AccountContent build() {
            // Each call makes a new instance from the current builder state, so the builder can be
            // reused after further setter calls.
            return new AccountContent(this);
        }
    }
}
