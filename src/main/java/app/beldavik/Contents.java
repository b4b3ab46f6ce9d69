/*
 * Holds one contents entry as four nullable strings: the content itself, its number, its id and
 * its type. The fields are public and mutable, readable through two getter families that return
 * the same fields and writable through setters. Equality, hashing and toString cover the four
 * fields in constructor order (content, number, id, type), which differs from the order of the
 * field declarations. copy$default builds a new instance where each set mask bit takes the
 * existing field instead of the supplied argument.
 */
package app.beldavik;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class Contents {

    @Nullable
    public String content;

    @Nullable
    public String contentId;

    @Nullable
    public String contentNumber;

    @Nullable
    public String contentType;

    /**
     * The JSON conversion reads these get...Value getters; the plain getters further down return
     * the very same fields.
     */
    @Nullable
    public final String getContentValue() {
        return this.content;
    }

    @Nullable
    public final String getContentIdValue() {
        return this.contentId;
    }

    @Nullable
    public final String getContentNumberValue() {
        return this.contentNumber;
    }

    @Nullable
    public final String getContentTypeValue() {
        return this.contentType;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    public final void setContentId(@Nullable String contentId) {
        this.contentId = contentId;
    }

    public final void setContentNumber(@Nullable String contentNumber) {
        this.contentNumber = contentNumber;
    }

    public final void setContentType(@Nullable String contentType) {
        this.contentType = contentType;
    }

    /**
     * No argument is checked, so an instance with all four fields null is valid and serializes as
     * four "None" values.
     */
    public Contents(@Nullable String content, @Nullable String contentNumber, @Nullable String contentId, @Nullable String contentType) {
        this.content = content;
        this.contentNumber = contentNumber;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    @Nullable
    public final String getContent() {
        return this.content;
    }

    @Nullable
    public final String getContentNumber() {
        return this.contentNumber;
    }

    @Nullable
    public final String getContentId() {
        return this.contentId;
    }

    @Nullable
    public final String getContentType() {
        return this.contentType;
    }

    /**
     * Takes every value from the arguments and reads nothing from this object; unlike the
     * BookInfo2 copy, it null-checks nothing.
     */
    @NotNull
    public final Contents copy(@Nullable String content, @Nullable String contentNumber, @Nullable String contentId, @Nullable String contentType) {
        return new Contents(content, contentNumber, contentId, contentType);
    }

    /**
     * Bits 1, 2, 4 and 8 stand for content, contentNumber, contentId and contentType; for example,
     * i = 6 keeps the number and id from contents and takes content and type from the arguments.
     */
    public static Contents copy$default(Contents contents, String content, String contentNumber, String contentId, String contentType, int i, Object obj) {
        if ((i & 1) != 0) {
            content = contents.content;
        }
        if ((i & 2) != 0) {
            contentNumber = contents.contentNumber;
        }
        if ((i & 4) != 0) {
            contentId = contents.contentId;
        }
        if ((i & 8) != 0) {
            contentType = contents.contentType;
        }
        return contents.copy(content, contentNumber, contentId, contentType);
    }

    @Override
    @NotNull
    public String toString() {
        // Labels are printed in snake_case, matching the JSON keys rather than the camelCase field
        // names.
        return "Contents(content=" + this.content + ", content_number=" + this.contentNumber + ", content_id=" + this.contentId + ", content_type=" + this.contentType + ")";
    }

    @Override
    public int hashCode() {
        // Fold with multiplier 31 and 0 for null fields; for example, content "a" (hash 97) alone
        // gives 97 × 31^3 = 2889727.
        int result = (this.content != null ? this.content.hashCode() : 0) * 31;
        result = (result + (this.contentNumber != null ? this.contentNumber.hashCode() : 0)) * 31;
        result = (result + (this.contentId != null ? this.contentId.hashCode() : 0)) * 31;
        return result + (this.contentType != null ? this.contentType.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Contents)) {
            return false;
        }
        Contents other = (Contents) obj;
        // Each field is compared with null-safe equality, so matching nulls count as equal.
        if (!Intrinsics.areEqual(this.content, other.content) || !Intrinsics.areEqual(this.contentNumber, other.contentNumber) || !Intrinsics.areEqual(this.contentId, other.contentId) || !Intrinsics.areEqual(this.contentType, other.contentType)) {
            return false;
        }
        return true;
    }
}
